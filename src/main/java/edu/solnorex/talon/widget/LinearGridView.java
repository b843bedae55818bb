/*
 * Lays out adapter views as a table with a set number of columns. All child views are rebuilt from
 * scratch when the adapter reports a change, when the adapter is swapped and when the column count
 * is set. The inner observer does the building: it fills rows left to right, pads the last row
 * with empty cells, and marks the columns to stretch and shrink so cells share the width.
 */
package edu.solnorex.talon.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

public class LinearGridView extends LinearLayout {
	Observer observer = new Observer(this);
	Adapter adapter;
	Context context;
	private int numColumns = 2;

	public LinearGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public LinearGridView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The old adapter is unregistered first so its later changes stop rebuilding this view, then
	 * the grid is built at once.
	 */
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		observer.onChanged();
	}

	public int getNumColumns() {
		return numColumns;
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
		observer.onChanged();
	}

	private class Observer extends DataSetObserver {
		LinearGridView gridView;

		public Observer(LinearGridView gridView) {
			this.gridView = gridView;
		}

		@Override
		public void onChanged() {
			gridView.removeAllViews();
			if (gridView.adapter == null || gridView.adapter.getCount() == 0)
				return;
			TableLayout tableLayout = new TableLayout(context);
			TableRow tableRow = new TableRow(context);
			for (int i = 0; i < gridView.adapter.getCount(); i++) {
				// No recycled view is passed, so each rebuild asks the adapter for new views.
				tableRow.addView(gridView.adapter.getView(i, null, tableRow));
				if ((i + 1) % getNumColumns() == 0) {
					tableLayout.addView(tableRow);
					tableRow = new TableRow(context);
				}
			}
			// For example, 5 items in 2 columns give (2 - 5 % 2) % 2 = 1 filler cell, while 4
			// items give (2 - 0) % 2 = 0; the outer modulo keeps a full last row from getting a
			// whole row of fillers.
			int fill = (getNumColumns() - gridView.adapter.getCount() % getNumColumns())
					% getNumColumns();
			for (int i = 0; i < fill; i++) {
				tableRow.addView(new LinearLayout(context),
						new TableRow.LayoutParams(1, 1));
			}
			tableLayout.addView(tableRow);
			for (int i = 0; i < getNumColumns() + fill; i++) {
				tableLayout.setColumnShrinkable(i, true);
				tableLayout.setColumnStretchable(i, true);
			}
			gridView.addView(tableLayout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			super.onChanged();
		}

		@Override
		public void onInvalidated() {
			gridView.removeAllViews();
			super.onInvalidated();
		}
	}
}
