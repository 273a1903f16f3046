/*
 * Base for vertical tables with a title, a header and one row view per item of type T. Subclasses
 * supply the header, row creation and row binding. Items are queued with addItem and shown only
 * after refresh. refresh makes the child count match the item count, rebinds every row, and hides
 * the table when it is empty. Item and view updates happen under the table's own lock.
 */
package kr.ac.welvonix.attend.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.ac.welvonix.attend.R;

public abstract class AttendBaseTable<T> extends LinearLayout {


	/**
	 * Set in initViews before createHeader runs, because subclasses inflate their headers with it.
	 */
	protected Context context;
	protected TextView titleView;
	protected LinearLayout container;
	protected ArrayList<T> items;
	
	public AttendBaseTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Created before initViews so the list exists before any subclass hook is called.
		this.items = new ArrayList<T>();

		initViews(context);
	}

	@SuppressWarnings("unchecked")
	public void addItem(Object item) {
		synchronized(this) {
			items.add((T)item);
		}
	}

	/**
	 * Reuses existing rows. Example: 5 rows and 3 items remove indices 4 and 3, then bind rows 0
	 * to 2. 2 rows and 4 items add two rows from getView before binding.
	 */
	public void refresh() {
		synchronized(this) {
			int itemCount = items.size();
			int numOfView = container.getChildCount();
				
			if(itemCount > numOfView) {
				for(int index = numOfView; index < itemCount; index++) {
					container.addView(getView());
				}
			} else if(itemCount < numOfView) {
				for(int index = numOfView - 1; index >= itemCount; index--) {
					container.removeViewAt(index);
				}
			}
		
			// Update all views.
			for(int index = 0; index < itemCount; index++) {
				T item = items.get(index);
				View row = container.getChildAt(index);
				bindRow(row, item);
			}

			this.setVisibility(itemCount > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Leaves the rows in place until the next refresh removes them.
	 */
	public void clearItems() {
		synchronized(this) {
			items.clear();
		}
	}
	

	protected void initViews(Context context) {
		this.context = context;
		
		LayoutInflater.from(context).inflate(R.layout.attend_table, this);
		setOrientation(LinearLayout.VERTICAL);
		// Subclass hook called from the super constructor, before the subclass's own constructor
		// body runs.
		createHeader(findViewById(R.id.ATTEND_TABLE_HEADER));
		
		titleView = findViewById(R.id.ATTEND_TABLE_TITLE);
		
		container = findViewById(R.id.ATTEND_TABLE_CONTAINER);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	public void setTitle(int resId) {
		titleView.setText(resId);
	}
	
	protected abstract void createHeader(ViewGroup parent);
	protected abstract View getView();
	protected abstract void bindRow(View row, T item);
}
