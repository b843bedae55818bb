/*
 * Mirrors an Adapter into plain child views. setAdapter moves the observer onto the new adapter
 * and fills the layout at once. The observer rebuilds every child on onChanged and removes them
 * all on onInvalidated. getView always gets a null convertView, so no view is reused.
 */
package edu.solnorex.talon.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A vertical list that does not scroll by itself, for lists inside a ScrollView. Child i is the
 * adapter's view i, and the children are rebuilt whenever the adapter's data changes.
 */
public class LinearListView extends LinearLayout {
	/**
	 * One observer serves the view's whole life, so the same object is unregistered from the old
	 * adapter.
	 */
	Observer observer = new Observer(this);
	Adapter adapter;

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public LinearListView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		// Build at once from the new adapter's current data rather than waiting for a change.
		observer.onChanged();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	private class Observer extends DataSetObserver {
		LinearListView listView;

		public Observer(LinearListView listView) {
			this.listView = listView;
		}

		@Override
		public void onChanged() {
			listView.removeAllViews();
			if (listView.adapter == null)
				return;
			// getCount is read on every pass and the whole list is rebuilt, so a change to a list
			// of n items costs n getView calls.
			for (int i = 0; i < listView.adapter.getCount(); i++) {
				listView.addView(listView.adapter.getView(i, null, listView));
			}
			super.onChanged();
		}

		@Override
		public void onInvalidated() {
			listView.removeAllViews();
			super.onInvalidated();
		}
	}
}
