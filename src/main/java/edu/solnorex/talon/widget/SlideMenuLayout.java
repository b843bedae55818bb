package edu.solnorex.talon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import edu.solnorex.talon.R;

public class SlideMenuLayout extends LinearLayout {

	public SlideMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideMenuLayout(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		// Reorganize the views
		LinearLayout childLayout = new LinearLayout(getContext());
		childLayout.setOrientation(LinearLayout.VERTICAL);
		// Read once, because getChildCount shrinks as children are removed below.
		int count = getChildCount();
		View[] child = new View[count];
		ViewGroup.LayoutParams[] lp = new ViewGroup.LayoutParams[count];

		// Read and remove all children from this layout
		for (int i = 0; i < count; i++) {
			// Always index 0, since each removal shifts the remaining children down.
			View v = getChildAt(0);
			removeViewAt(0);
			child[i] = v;
			// Layout params are kept so the moved children keep their XML sizing.
			lp[i] = v.getLayoutParams();
		}

		// Inflate slide menu with dock behaviour
		RelativeLayout dock = new RelativeLayout(getContext());
		// The slide menu is inflated first, so the main view added after it draws above it in the
		// RelativeLayout.
		inflate(getContext(), R.layout.slide_menu, dock);

		// Add the main view to the menu layout
		View mainView = inflate(getContext(), R.layout.main_view, dock);
		// Inflating with a root returns the root, so this lookup searches the whole dock.
		LinearLayout content = (LinearLayout) mainView
				.findViewById(R.id.content);
		for (int i = 0; i < count; i++) {
			content.addView(child[i], lp[i]);
		}

		// Add the content (slide out menu) to this surrounding layout
		addView(dock, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// Called only after the children have been moved into the content view.
		super.onFinishInflate();
	}
}
