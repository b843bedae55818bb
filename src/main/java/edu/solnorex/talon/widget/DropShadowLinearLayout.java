package edu.solnorex.talon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import edu.solnorex.talon.R;

public class DropShadowLinearLayout extends LinearLayout {
	private Context context;
	int shadowWidth = 0;
	
	public DropShadowLinearLayout(Context context) {
		super(context);
		this.context = context;
		setup();
	}	

	public DropShadowLinearLayout(Context context, AttributeSet attributes) {
		super(context, attributes);
		this.context = context;
		setup();
	}

	private void setup() {
		// The shadow is 10dp rounded up to whole pixels. At density 1.5 that is 15px, and at 1.33
		// it is 13.3, which becomes 14.
		shadowWidth =(int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
	}

	@Override
	protected void onFinishInflate() {
		// Reorder child views: this layout becomes horizontal, holding a
		// content layout followed by the shadow.
		setOrientation(LinearLayout.HORIZONTAL);

		// Add in a linear layout that will contain all content and fill the
		// space left beside the shadow
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		// Now move the child views into the contentLayout
		while (getChildCount() > 0) {
			// Always take index 0, because each removal shifts the rest down, so the original
			// order is kept.
			View view = getChildAt(0);
			this.removeViewAt(0);
			contentLayout.addView(view);
		}

		// Add the content layout into this now horizontal linear layout
		LayoutParams clParams = new LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1);
		// Width 0 with weight 1 lets the content fill whatever the fixed-width shadow leaves.
		addView(contentLayout, clParams);

		// Build and add the drop shadow
		LinearLayout shadow = new LinearLayout(context);
		shadow.setBackgroundResource(R.drawable.menu_shadow);
		clParams = new LayoutParams(shadowWidth, LayoutParams.MATCH_PARENT,
				0);
		addView(shadow, clParams);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The parent's offered width is widened by the shadow and the height taken as offered, so
		// this view is shadowWidth wider than its spec size.
		setMeasuredDimension(width + shadowWidth, height);
	}
	
	public int getShadowWidth() {
		return shadowWidth;
	}
}
