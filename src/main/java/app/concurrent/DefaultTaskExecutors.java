package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.Dispatcher;
import app.dispatch.DispatcherFactory;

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
	private final Dispatcher dispatcher;

	public DefaultTaskExecutors(Executor workerExecutor) {
		this.serialExecutor = new ExecutorDispatcher(workerExecutor);
		this.dispatcher = DispatcherFactory.create(serialExecutor);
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
	public Dispatcher getDispatcher() {
		return dispatcher;
	}

	@Override
	public ExecutorDispatcher getSerialExecutor() {
		return serialExecutor;
	}
}
