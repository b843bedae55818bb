/*
 * Base for the app's list adapters, built on ArrayAdapter. getView reuses the recycled row or
 * inflates the subclass's layout, stores it in the shared row field, and hands it to populateView
 * with the item at that position. setTextViewsText and setViewVisibility look up views in that
 * stored row, so they are meant to be called from inside populateView. The Context comes from a
 * static injected provider, which has to be set before any adapter is constructed.
 */
package edu.solnorex.talon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;

public abstract class TalonBaseAdapter<T> extends ArrayAdapter<T> {

	/**
	 * Static, so it is filled by static injection; the constructor reads it, so it has to be set
	 * before the first adapter is created.
	 */
	@Inject
	protected static Provider<Context> contextProvider;
	protected int layout;
	protected View row;
	public TalonBaseAdapter(int layoutToUse) {
		// The text-view resource id 0 is unused because getView is overridden; the adapter starts
		// with an empty list.
		super(contextProvider.get(), 0, new ArrayList<T>());
		this.layout = layoutToUse;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stored in a field so the helper methods can reach the row populateView is working on.
		this.row = convertView;
		LayoutInflater inflater = (LayoutInflater)contextProvider.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (this.row == null)
		{
			this.row = inflater.inflate(layout, null);
		}
		T data = getItem(position);
		populateView(row, data);
		return this.row;
	}

	public abstract void populateView(View row, T viewData);

	public void setTextViewsText(int textViewId, String text)
	{
		TextView textView = (TextView)this.row.findViewById(textViewId);
		textView.setText(text);
	}

	public void setViewVisibility(int viewId, int visibility)
	{
		View view = this.row.findViewById(viewId);
		view.setVisibility(visibility);
	}

	/**
	 * Items are inserted at indexes 0, 1, 2 and so on, so the new list lands in its own order
	 * ahead of existing items: existing [X] plus added [A, B] gives [A, B, X].
	 */
	public void addData(List<T> data)
	{
		int index = 0;
		for (T dataItem : data)
		{
			this.insert(dataItem, index++);
		}
	}

	public void setData(List<T> data)
	{
		// Clearing first makes this a full replacement of the adapter's contents.
		this.clear();
		this.addData(data);
	}
}
