/*
 * Marker subtype of Executor that adds no methods; getSerialExecutor returns it.
 */
package app.concurrent;

import java.util.concurrent.Executor;

public interface SerialExecutor extends Executor {
}
