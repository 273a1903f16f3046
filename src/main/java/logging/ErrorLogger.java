package logging;

import android.util.Log;

public final class ErrorLogger {

	private ErrorLogger() {
	}

	public static void log(Throwable e) {
		Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
	}
}
