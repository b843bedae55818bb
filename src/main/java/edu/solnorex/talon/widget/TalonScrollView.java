package edu.solnorex.talon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Allows planned scrolling
 * 
 * onLayout must be called for planned scrolling to work. Call invalidate or
 * requestLayout
 * 
 */
public class TalonScrollView extends ScrollView {
	/**
	 * Zero offsets together with a null view and -1 positions mean no scroll is pending.
	 */
	private int onLayoutScrollByX = 0;
	private int onLayoutScrollByY = 0;
	private View view = null;
	private int listPosition = -1;
	private int itemPosition = -1;

	public TalonScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The scroll runs after layout, when child heights are known.
		this.doPlannedScroll();
	}

	/**
	 * Plans a scroll after the next onLayout. It will scroll to the bottom of
	 * the View specified in view
	 * 
	 * @param view
	 *            The container that should be rendered after the scroll
	 *            operations are complete
	 * @param offsetX
	 *            An additional x value to scroll by
	 * @param offsetY
	 *            An additional y value to scroll by
	 */
	public void planScrollByViewAndOffset(View view, int offsetX, int offsetY) {
		this.view = view;
		this.onLayoutScrollByX = offsetX;
		this.onLayoutScrollByY = offsetY;
	}

	/**
	 * Plans a scroll after the next onLayout. It will scroll to the specified item in the specified list.
	 * 
	 * @param listIndex Which list to scroll to
	 * @param itemIndex Which item, if a list, to scroll to
	 * @param offsetX
	 *            An additional x value to scroll by
	 * @param offsetY
	 *            An additional y value to scroll by
	 */
	public void planScrollToItemInList(int listIndex, int itemIndex, int offsetX, int offsetY) {
		this.listPosition = listIndex;
		this.itemPosition = itemIndex;
		this.onLayoutScrollByX = offsetX;
		this.onLayoutScrollByY = offsetY;
	}
	
	/**
	 * Plans a scroll to the given position after the next onLayout.
	 * 
	 * @param offsetX
	 *            The x value to scroll to
	 * @param offsetY
	 *            The y value to scroll to
	 */
	public void planScrollBy(int offsetX, int offsetY) {
		this.onLayoutScrollByX = offsetX;
		this.onLayoutScrollByY = offsetY;
	}

	protected void doPlannedScroll() {
		// Runs only when something is planned. A plan of (0, 0) with no view or item leaves the
		// scroll position alone.
		if (view != null || this.itemPosition != -1 || this.onLayoutScrollByX != 0 || this.onLayoutScrollByY != 0) {
			if(view != null) {
				// A view plan wins over an item plan and adds the view's height to the Y offset.
				this.onLayoutScrollByY = this.onLayoutScrollByY + this.view.getHeight();
			} else if(this.itemPosition != -1) {// this is the list item scroll
				// Assumes the single child is a ViewGroup holding the lists.
				ViewGroup parentLayout = (ViewGroup) this.getChildAt(0);

				if(this.listPosition < parentLayout.getChildCount()) {
					// Adds the heights of the children above the list. For listPosition 3 that is
					// children 0, 1 and 2.
					for(int i = 0; i < this.listPosition; i++) {
						this.onLayoutScrollByY = this.onLayoutScrollByY + parentLayout.getChildAt(i).getHeight();
					}
				}
				ViewGroup listView = (ViewGroup) parentLayout.getChildAt(this.listPosition);
				// An item index out of range adds no height.
				if(this.itemPosition < listView.getChildCount() && this.itemPosition >= 0) {
					// For itemPosition 2, the heights of items 0 and 1 are added.
					for (int i = 0; i < this.itemPosition; i++) {
						this.onLayoutScrollByY = this.onLayoutScrollByY + listView.getChildAt(i).getHeight();
					}
				}
			}
			// Scrolls to an absolute position; the offsets are targets, not deltas. ScrollView
			// limits the result to its content.
			this.scrollTo(this.onLayoutScrollByX, this.onLayoutScrollByY);
			// Clearing the plan keeps the next layout from scrolling again.
			this.onLayoutScrollByX = 0;
			this.onLayoutScrollByY = 0;
			this.listPosition = -1;
			this.itemPosition = -1;
			this.view = null;
		}
	}
}
