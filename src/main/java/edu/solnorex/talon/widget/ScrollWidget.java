/*
 * A ScrollView without fading edges that lets move gestures go to a FrameLayout, LinearLayout or
 * AdapterView under the finger instead of scrolling itself. The hit test walks down the view tree,
 * shifting the point into each container's coordinates.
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
import android.widget.ScrollView;

public class ScrollWidget extends ScrollView {

	public ScrollWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFadingEdgeLength(0);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		
		if(action == MotionEvent.ACTION_MOVE) {
			// Returning false leaves the gesture with the child, and this view does not scroll for
			// this move.
			if(isScrollableChildAtPoint((int) ev.getX(), (int) ev.getY(), this)) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	public static boolean isScrollableChildAtPoint(int x, int y, ViewGroup viewGroup) {
	    Rect rect = new Rect();
	    // Adding the scroll offset turns the touch point, which is relative to the visible area,
	    // into content coordinates, the ones child hit rects use. If the view is scrolled down by
	    // 200, a touch at y 50 is tested at y 250.
	    x = x + viewGroup.getScrollX();
	    y = y + viewGroup.getScrollY();
	    for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
	        View child = viewGroup.getChildAt(i);
	        child.getHitRect(rect);
	        if (rect.contains(x, y)) {
	            if (child instanceof FrameLayout || 
	                child instanceof LinearLayout || 
	                child instanceof AdapterView)
	                return true;
	            // The point is moved into the child's own coordinates, as its children's hit rects are.
	            if (child instanceof ViewGroup)
	                return isScrollableChildAtPoint(x - child.getLeft(), y - child.getTop(), (ViewGroup) child);
	        }
	    }
	    return false;
	}
}
