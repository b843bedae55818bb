/*
 * A base dialog fragment that reports page views and events to the tracker and counts itself
 * active between onStart and onStop. removePreviousAndShowByName uses one transaction to remove
 * any fragment already under the tag, add the change to the back stack and show this dialog under
 * that tag.
 */
package edu.solnorex.talon;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import edu.solnorex.talon.helpers.ITracker;
import com.google.inject.Inject;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.FragmentManagerProvider;

public class TrackingDialogFragment extends RoboDialogFragment {
	@Inject protected ITracker tracker;
	
	@Inject	protected FragmentManagerProvider fragmentManagerProvider;
	
	public void trackClick(String category, String action, String label, int value){
    	this.tracker.trackEvent(category, action, label, value);
    }
	
	public void trackCreate(String view){
    	this.tracker.trackPageView(view);
    }
	
	public void removePreviousAndShow(){
		// Throws unless a subclass overrides it.
		throw new UnsupportedOperationException();
	}

	protected void removePreviousAndShowByName(String tag){
		FragmentTransaction ft = fragmentManagerProvider.get().beginTransaction();
		Fragment prev =  fragmentManagerProvider.get().findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
	    show(ft, tag);
	 }
	
	public void cancelOnTouchOutside(){
		// getDialog is null until the dialog has been created, so call this only after that.
		getDialog().setCanceledOnTouchOutside(true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		tracker.incrementActivityCount();
	}
	
	@Override 
	public void onStop() {
		tracker.decrementActivityCount();
		super.onStop();
	}
}
