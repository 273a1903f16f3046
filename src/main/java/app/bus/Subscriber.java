package app.bus;

/**
 * An event handler registered with EventBus.
 */
public interface Subscriber {
}
