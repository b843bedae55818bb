/*
 * A base fragment that offers trackCreate and trackClick over the injected tracker; the int form
 * of trackCreate looks up a string resource first.
 */
package edu.solnorex.talon;

import edu.solnorex.talon.helpers.IConfig;
import edu.solnorex.talon.helpers.ITracker;
import com.google.inject.Inject;
import com.google.inject.Provider;

import roboguice.fragment.RoboFragment;

public class TrackingFragment extends RoboFragment {
	@Inject protected ITracker tracker;	
	@Inject protected IConfig config;
	 
	protected Provider<TalonApplication> applicationProvider;

	public void trackCreate(int view){
		this.trackCreate(this.getResources().getString(view));
	}

	public void trackCreate(String view){
		this.tracker.trackPageView(view);
	}
	public void trackClick(String category, String action, String label, int value){
		this.tracker.trackEvent(category, action, label, value);
	}
}
