/*
 * A ListView without fading edges that does not take over move gestures landing on a layout or
 * adapter view inside it, so that inner view can handle the drag.
 */
package edu.solnorex.talon.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ListWidget extends ListView {

	public ListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();

		if (action == MotionEvent.ACTION_MOVE) {
			// Only move events are tested, and down and up events go straight to the ListView's
			// own interception.
			if (isScrollableChildAtPoint((int) ev.getX(), (int) ev.getY(), this))
				return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public static boolean isScrollableChildAtPoint(int x, int y, ViewGroup viewGroup) {
		Rect rect = new Rect();
		x = x + viewGroup.getScrollX();
		y = y + viewGroup.getScrollY();
		// Children are walked from last to first, so the child drawn on top at the point is tested
		// first. A FrameLayout, LinearLayout or AdapterView there ends the search with true, and
		// any other view group is searched in turn.
		for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
			View child = viewGroup.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				if (child instanceof FrameLayout
						|| child instanceof LinearLayout
						|| child instanceof AdapterView)
					return true;
				// The point is moved into the child's own coordinates, as its children's hit rects are.
				if (child instanceof ViewGroup)
					return isScrollableChildAtPoint(x - child.getLeft(), y - child.getTop(), (ViewGroup) child);
			}
		}
		return false;
	}
}
