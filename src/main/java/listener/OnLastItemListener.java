/*
 * Paging callback that carries the key for loading the list's next page.
 */
package listener;

/**
 * Called by the list adapters when the last row is shown, with the key of the next page.
 */
public interface OnLastItemListener {
	void onLastItem(String nextKey);
}
