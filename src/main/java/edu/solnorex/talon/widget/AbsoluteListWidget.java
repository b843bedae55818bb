/*
 * Makes a ListView measure to the full height of its rows by replacing the parent's height limit
 * in onMeasure, while the given width spec is kept.
 */
package edu.solnorex.talon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that is as tall as all its rows, for a list inside another list's row or a
 * ScrollView, where it could not scroll by itself.
 */
public class AbsoluteListWidget extends ListView {

	public AbsoluteListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsoluteListWidget(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest height a spec can carry, so every row is measured and shown.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The shift by two keeps the size within a MeasureSpec's size bits, because the two top
		// bits hold the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
