package app.executor;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import app.concurrent.SerialExecutor;

/**
 * Runs the given tasks one at a time, in order, on the worker executor.
 */
public class ExecutorDispatcher implements SerialExecutor {
	private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
	private final Executor executor;
	private Runnable active;

	public ExecutorDispatcher(Executor executor) {
		this.executor = executor;
	}

	@Override
	public synchronized void execute(final Runnable command) {
		tasks.add(new Runnable() {
			@Override
			public void run() {
				try {
					command.run();
				} finally {
					scheduleNext();
				}
			}
		});
		if (active == null) {
			scheduleNext();
		}
	}

	private synchronized void scheduleNext() {
		if ((active = tasks.poll()) != null) {
			executor.execute(active);
		}
	}
}
