package app.concurrent;

final class ExecutorHelper {

	private ExecutorHelper() {
	}

	/**
	 * Runs the runnable on the executors' main (UI) thread executor.
	 */
	static void post(TaskExecutors executors, Runnable runnable) {
		executors.getMainExecutor().execute(runnable);
	}
}
