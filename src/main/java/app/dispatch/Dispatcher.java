package app.dispatch;

import java.util.concurrent.Executor;

/**
 * Runs work handed to it on the executor it was made from.
 */
public interface Dispatcher extends Executor {
}
