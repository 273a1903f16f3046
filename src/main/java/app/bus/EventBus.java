/*
 * Contract for tying an event class to a Subscriber, optionally delivered through an Executor.
 */
package app.bus;

import java.util.concurrent.Executor;

public interface EventBus {
	void register(Class clazz, Subscriber subscriber);

	void registerWithExecutor(Class clazz, Executor executor, Subscriber subscriber);
}
