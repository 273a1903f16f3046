/*
 * Base for flat lists. getView inflates through createView only when no recycled view is passed,
 * then binds with bindView. Each time the last position is shown, it hands the key from
 * setSelectedKey to the OnLastItemListener. Item ids are the positions.
 */
package app.attend.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import listener.OnLastItemListener;

public abstract class BaseListAdapter extends BaseAdapter {
	private OnLastItemListener listener;
	private ArrayList items;
	private String selectedKey;

	/**
	 * With this constructor no listener is set, so reaching the last row notifies nobody.
	 */
	public BaseListAdapter(ArrayList items) {
		this.items = items;
	}

	public BaseListAdapter(ArrayList items, OnLastItemListener listener) {
		this.items = items;
		this.listener = listener;
	}

	public void setSelectedKey(String key) {
		selectedKey = key;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup group) {
		if (v == null)
			v = createView(position, v, group);
		bindView(position, v);

		if (position >= getCount() - 1) {
			if (listener != null)
				listener.onLastItem(selectedKey);
		}

		return v;
	}

	protected abstract View createView(int position, View v, ViewGroup group);

  protected abstract void bindView(int position, View v);
}
