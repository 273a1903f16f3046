/*
 * Shows department and name rows in the shared attend-table layout. addTA wraps the two strings in
 * a TAItem and queues it. The base refresh then creates rows through getView and binds them
 * through bindRow.
 */
package kr.ac.welvonix.attend.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import model.TAItem;

import kr.ac.welvonix.attend.R;

public class AttendTATable extends AttendBaseTable<TAItem> {
	/**
	 * Caches each row's two text views.
	 */
	private class TARowHolder {
		TextView departmentView;
		TextView nameView;
	}

	public AttendTATable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void createHeader(ViewGroup parent) {
		// Attaches the header into the base class's header container.
		LayoutInflater.from(context).inflate(R.layout.attend_ta_table_header, parent, true);
	}
	
	/**
	 * Only queues the item; refresh must run before it is shown.
	 */
	public void addTA(String department, String name) {
		TAItem item = new TAItem();
		
		item.department = department;
		item.name = name;
		
		addItem(item);
	}

	@Override
	protected View getView() {
		// The row is not attached here; the base refresh adds it to the container.
		View row = LayoutInflater.from(context).inflate(R.layout.attend_ta_table_row, container, false);

		//Holding
		TARowHolder holder = new TARowHolder();
		holder.departmentView = row.findViewById(R.id.ATTEND_TA_ROW_DEPARTMENT);
		holder.nameView = row.findViewById(R.id.ATTEND_TA_ROW_NAME);

		row.setTag(R.id.holder, holder);
		return row;
	}

	@Override
	protected void bindRow(View row, TAItem item) {
		// The holder was stored under R.id.holder by getView.
		TARowHolder holder = (TARowHolder)row.getTag(R.id.holder);

		holder.departmentView.setText(item.department);
		holder.nameView.setText(item.name);
	}
}
