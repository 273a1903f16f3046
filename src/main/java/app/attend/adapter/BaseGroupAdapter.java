/*
 * Base for expandable lists whose data is a list of groups, each group itself an ArrayList of
 * children. Group and child ids are simply their positions. Subclasses supply create and bind
 * steps: getGroupView and getChildView create a view only when none is passed for reuse, and
 * always bind it afterwards. Whenever the last group's view is requested, the listener receives
 * the key set through setSelectedKey; child views never trigger this.
 */
package app.attend.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

import listener.OnLastItemListener;

public abstract class BaseGroupAdapter extends BaseExpandableListAdapter {
	private OnLastItemListener listener;
	private ArrayList groups;
	private String selectedKey;

	public BaseGroupAdapter(ArrayList groups, OnLastItemListener listener) {
		this.groups = groups;
		this.listener = listener;
	}

	@Override
	public ArrayList getGroup(int groupPosition) {
		// The cast is unchecked, so every element of groups must be an ArrayList.
		return (ArrayList) groups.get(groupPosition);
	}

	public void setSelectedKey(String key) {
		selectedKey = key;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((ArrayList) groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup group) {
		if (v == null)
			v = createChildView(groupPosition, childPosition, isLastChild, v, group);
		bindChildView(groupPosition, childPosition, isLastChild, v);
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((ArrayList) groups.get(groupPosition)).size();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup group) {
		if (v == null)
			v = createGroupView(groupPosition, isExpanded, v, group);
		bindGroupView(groupPosition, isExpanded, v);

		// This runs on every request for the last group's view, redraws included. The same
		// listener can therefore be told several times about the same end of the list.
		if (groupPosition >= getGroupCount() - 1) {
			if (listener != null)
				listener.onLastItem(selectedKey);
		}

		return v;
	}

	protected abstract View createGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup group);

	protected abstract void bindGroupView(int groupPosition, boolean isExpanded, View v);

	protected abstract View createChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup group);

	protected abstract void bindChildView(int groupPosition, int childPosition, boolean isLastChild, View v);
}
