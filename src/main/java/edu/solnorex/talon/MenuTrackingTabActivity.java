/*
 * Base for tabbed screens: it keeps the tracker's count of visible activities and reports tab taps
 * as "Tab" events with value 0.
 */
package edu.solnorex.talon;

import android.widget.TabHost;

import com.google.inject.Inject;
import com.telritia.ui.talon.helpers.IActivityStarter;

import edu.solnorex.talon.helpers.ITracker;

import roboguice.activity.RoboTabActivity;

/**
 * Base of the tabbed screens. Like TrackingActivity it counts itself to the tracker between
 * onResume and onPause.
 */
public class MenuTrackingTabActivity extends RoboTabActivity {
	@Inject protected ITracker tracker;
	@Inject protected IActivityStarter activityStarter;

	@Override
	protected void onResume() {
		super.onResume();
		tracker.incrementActivityCount();
	}

	@Override
	protected void onPause() {
		// Decrementing before super.onPause mirrors onResume, which increments after
		// super.onResume, so every increment has a matching decrement.
		tracker.decrementActivityCount();
		super.onPause();
	}

	/**
	 * The tab tags are the tabs' labels, so the label tracked is the one of the tab now shown.
	 */
	public void trackClick(TabHost tabHost) {
		tracker.trackEvent(getString(R.string.GACategoryInteraction), "Tab", tabHost.getCurrentTabTag(), 0);
	}
}
