package app.network;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import kr.ac.welvonix.attend.service.BaseTask;
import kr.ac.welvonix.attend.service.FileDeleteTask;
import kr.ac.welvonix.attend.service.FileReadTask;
import kr.ac.welvonix.attend.service.FileWriteTask;
import kr.ac.welvonix.attend.vo.OnStatusListener;

/**
 * The encrypted token file token.dat (the login id), read, written and deleted by the file tasks.
 * The tasks run one after another on an executor of their own, so a read after a write sees the
 * new token and no other AsyncTask (such as the intro's progress task) holds them back.
 */
public class FileStorage {

	private static final Executor FILE_EXECUTOR = Executors.newSingleThreadExecutor();

	private final Context context;
	private final ArrayList<BaseTask> tasks = new ArrayList<>();

	public FileStorage(Context context) {
		this.context = context.getApplicationContext();
	}

	public static String getTokenDirPath(Context context) {
		return context.getFilesDir().getPath();
	}

	public static String getTokenFilePath(Context context) {
		return new File(getTokenDirPath(context), "token.dat").getPath();
	}

	/** The file deleted on logout: the token file. */
	public static String getFilePath(Context context) {
		return getTokenFilePath(context);
	}

	public void readToken(OnStatusListener listener) {
		run(new FileReadTask(context, listener));
	}

	public void saveToken(String token, OnStatusListener listener) {
		run(new FileWriteTask(context, listener), token);
	}

	public void logout(OnStatusListener listener) {
		run(new FileDeleteTask(context, listener));
	}

	/** Cancels the unfinished tasks of this listener. */
	public void cancel(OnStatusListener listener) {
		for (BaseTask task : tasks) {
			if (!task.isDone() && task.isListenedBy(listener)) {
				task.cancelTask(true);
			}
		}
	}

	private void run(BaseTask task, String... params) {
		Iterator<BaseTask> it = tasks.iterator();
		while (it.hasNext()) {
			if (it.next().isDone()) {
				it.remove();
			}
		}
		tasks.add(task);
		task.executeOnExecutor(FILE_EXECUTOR, params);
	}
}
