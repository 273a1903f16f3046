/*
 * Shows absence rows of three text columns in the shared attend-table layout. addAbsence wraps the
 * strings in an AbsenceItem and queues it. The base refresh then creates rows through getView and
 * fills them through bindRow.
 */
package kr.ac.welvonix.attend.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import model.AbsenceItem;

import kr.ac.welvonix.attend.R;

public class AbsenceTable extends AttendBaseTable<AbsenceItem> {

	/**
	 * Caches the three column views so bindRow needs no repeated lookups.
	 */
	private class AbsenceRowHolder {
		TextView subtitle1;
		TextView subtitle2;
		TextView subtitle3;
	}

	public AbsenceTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void createHeader(ViewGroup parent) {
		// Attaches the header layout directly into the header container supplied by the base
		// class.
		LayoutInflater.from(context).inflate(R.layout.absence_table_header, parent, true);
	}
	
	/**
	 * Only stores the item; nothing appears until refresh is called.
	 */
	public void addAbsence(String subtitle1, String subtitle2, String subtitle3) {
		AbsenceItem item = new AbsenceItem();
		
		item.subtitle1 = subtitle1;
		item.subtitle2 = subtitle2;
		item.subtitle3 = subtitle3;
		
		addItem(item);
	}

	@Override
	protected View getView() {
		// attachToRoot is false because the base refresh adds the row to the container itself.
		View row = LayoutInflater.from(context).inflate(R.layout.absence_table_row, container, false);

		//Hold
		AbsenceRowHolder holder = new AbsenceRowHolder();
		holder.subtitle1 = row.findViewById(R.id.ROW_SUBTITLE1);
		holder.subtitle2 = row.findViewById(R.id.ROW_SUBTITLE2);
		holder.subtitle3 = row.findViewById(R.id.ROW_SUBTITLE3);

		row.setTag(R.id.holder, holder);
		return row;
	}

	@Override
	protected void bindRow(View row, AbsenceItem item) {
		// Reads the holder stored by getView; rows must come from getView for this cast to work.
		AbsenceRowHolder holder = (AbsenceRowHolder)row.getTag(R.id.holder);

		holder.subtitle1.setText(item.subtitle1);
		holder.subtitle2.setText(item.subtitle2);
		holder.subtitle3.setText(item.subtitle3);
	}
}
