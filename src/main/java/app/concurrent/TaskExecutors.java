/*
 * Contract through which callers get a UI-thread executor, a serial executor and a coroutine
 * dispatcher.
 */
package app.concurrent;

import kotlinx.coroutines.CoroutineDispatcher;

import java.util.concurrent.Executor;

/**
 * 실행기를 관리하는 클래스.
 */
public interface TaskExecutors {
    /**
     *  UI Thread 상에서 실행되는 실행기를 반환한다.
     */
    Executor getMainExecutor();

    /**
     *  순차 실행기를 반환한다.
     */
    SerialExecutor getSerialExecutor();

    void runOnMain(Runnable runnable);

    /**
     * 디스패처를 반환한다.
     */
    CoroutineDispatcher getDispatcher();
}
