package app.dispatch;

import java.util.concurrent.Executor;

public final class DispatcherFactory {

	private DispatcherFactory() {
	}

	public static Dispatcher create(final Executor executor) {
		return new Dispatcher() {
			@Override
			public void execute(Runnable command) {
				executor.execute(command);
			}
		};
	}
}
