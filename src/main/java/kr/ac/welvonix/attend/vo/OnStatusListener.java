/*
 * Callback for a task's three outcomes: a typed result, an exception, or cancellation.
 */
package kr.ac.welvonix.attend.vo;

/**
 * Outcome of a BaseTask (file, BLE scan): the result, the failure, or the cancellation.
 */
public interface OnStatusListener<T> {
	void onReceived(T result);

	void onFailed(Exception e);

	void onCancelled();
}
