/*
 * Draws a row of page-indicator dots, one image per page, with the dot at the selected index in
 * the selected style. Each setter clears the dots and rebuilds them all, using side padding
 * computed once from the selected dot's width.
 */
package edu.solnorex.talon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.inject.Inject;

import edu.solnorex.talon.R;

public class PagerDots extends LinearLayout {

	private int totalDots = 1;
	private int selected = 0;
	private int padding = 0;
	protected Context context;

	
	@Inject
	public PagerDots(Context context) {
		super(context);
		this.context = context;
		// The constructor only computes the padding, and no dots appear until a setter is called.
		configure();
	}
	
	public PagerDots(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		configure();
	}
	
	public int getTotalDots() {
		return totalDots;
	}

	public void setTotalDots(int totalDots) {
		this.totalDots = totalDots;
		redraw();
	}

	/**
	 * The index is not range-checked, and an index outside the dots leaves every dot unselected.
	 */
	public void setSelected(int index) {
		this.selected = index;
		redraw();
	}
	
	private void redraw() {
		this.removeAllViews();
		
		for (int i = 0; i < totalDots; i++) {
			ImageView iv = new ImageView(context);
			iv.setAdjustViewBounds(true);
			iv.setPadding(padding, 0, padding, 0);
			iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));

			if (i == this.selected)
				iv.setImageResource(R.drawable.dot_selected);
			else
				iv.setImageResource(R.drawable.dot_notselected);

			addView(iv);
		}
	}
	
	private void configure(){
		// The width is halved by integer division before rounding, so a 15-pixel dot gives 7
		// pixels on each side.
		padding =  Math.round(getResources().getDrawable(R.drawable.dot_selected).getIntrinsicWidth() / 2);
	}
}
