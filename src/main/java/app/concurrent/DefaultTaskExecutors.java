/*
 * Supplies the app's executors. The main executor posts to a Handler on the main Looper, so work
 * runs later on the UI thread even when submitted from it. The serial executor wraps the injected
 * worker executor. The coroutine dispatcher is built from that same serial executor, so coroutines
 * and plain submissions run on the same executor.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import java.util.concurrent.Executor;

import app.executor.ExecutorDispatcher;

public class DefaultTaskExecutors implements TaskExecutors{
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Executor mainExecutor = new Executor() {
		@Override
		public void execute(Runnable command) {
			mainHandler.post(command);
		}
	};
	private final ExecutorDispatcher serialExecutor;
	private final CoroutineDispatcher dispatcher;

	public DefaultTaskExecutors(Executor workerExecutor) {
		this.serialExecutor = new ExecutorDispatcher(workerExecutor);
		this.dispatcher = ExecutorsKt.from(serialExecutor);
	}

	@Override
	public Executor getMainExecutor() {
		return mainExecutor;
	}

	@Override
	public void runOnMain(Runnable runnable) {
		ExecutorHelper.post(this, runnable);
	}

	@Override
	public CoroutineDispatcher getDispatcher() {
		return dispatcher;
	}

	@Override
	public ExecutorDispatcher getSerialExecutor() {
		return serialExecutor;
	}
}
