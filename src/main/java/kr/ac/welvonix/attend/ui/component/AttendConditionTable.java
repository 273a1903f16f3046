/*
 * Shows attendance-condition rows, each with condition, complete and incomplete columns, in the
 * shared attend-table layout. The base refresh creates rows through getView and fills them through
 * bindRow. Items reach the table through the inherited addItem.
 */
package kr.ac.welvonix.attend.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import model.AttendConditionItem;

import kr.ac.welvonix.attend.R;

public class AttendConditionTable extends AttendBaseTable<AttendConditionItem> {

	/**
	 * Caches each row's three column views.
	 */
	private class ConditionRowHolder {
		TextView conditionView;
		TextView completeView;
		TextView incompleteView;
	}

	public AttendConditionTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void createHeader(ViewGroup parent) {
		// Attaches the header into the base class's header container.
		LayoutInflater.from(context).inflate(R.layout.attend_condition_table_header, parent, true);
	}

	@Override
	protected View getView() {
		// Not attached here; the base refresh adds the row to the container.
		View row = LayoutInflater.from(context).inflate(R.layout.attend_condition_table_row, container, false);

		//Hold
		ConditionRowHolder holder = new ConditionRowHolder();
		holder.conditionView = row.findViewById(R.id.ATTEND_CONDITION_ROW_CONDITION);
		holder.completeView = row.findViewById(R.id.ATTEND_CONDITION_ROW_COMPELETE);
		holder.incompleteView = row.findViewById(R.id.ATTEND_CONDITION_ROW_INCOMPELETE);

		row.setTag(R.id.holder, holder);
		return row;
	}

	@Override
	protected void bindRow(View row, AttendConditionItem item) {
		// The holder was stored under R.id.holder by getView.
		ConditionRowHolder holder = (ConditionRowHolder)row.getTag(R.id.holder);

		holder.conditionView.setText(item.condition);
		holder.completeView.setText(item.complete);
		holder.incompleteView.setText(item.incomplete);
	}
}
