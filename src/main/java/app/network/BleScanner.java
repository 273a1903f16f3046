package app.network;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

import kr.ac.welvonix.attend.service.BleScanTask;
import kr.ac.welvonix.attend.vo.OnStatusListener;

/**
 * Runs BleScanTask scans; each listener receives the ArrayList of beacons found.
 */
public class BleScanner {

	private final Context context;
	private final ArrayList<BleScanTask> tasks = new ArrayList<>();

	public BleScanner(Context context) {
		this.context = context.getApplicationContext();
	}

	public void startScan(OnStatusListener listener) {
		scan(true, listener);
	}

	/**
	 * notifyResult false: the task also uploads the beacons it found (U001).
	 */
	public void scan(boolean notifyResult, OnStatusListener listener) {
		Iterator<BleScanTask> it = tasks.iterator();
		while (it.hasNext()) {
			if (it.next().isDone()) {
				it.remove();
			}
		}
		BleScanTask task = new BleScanTask(context, listener);
		task.setNotifyResult(notifyResult);
		tasks.add(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Stops the unfinished scans of this listener. */
	public void cancel(OnStatusListener listener) {
		for (BleScanTask task : tasks) {
			if (!task.isDone() && task.isListenedBy(listener)) {
				task.cancelTask(true);
			}
		}
	}

	/** Stops every scan. */
	public void cancel(boolean mayInterruptIfRunning) {
		for (BleScanTask task : tasks) {
			if (!task.isDone()) {
				task.cancelTask(mayInterruptIfRunning);
			}
		}
		tasks.clear();
	}
}
