/*
 * A base activity that counts itself with the tracker while resumed, records page views and events
 * through the tracker, and manages background tasks through an injected AsyncTaskHelper under
 * IAsyncTaskManager.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;
import android.os.Bundle;

import edu.solnorex.talon.helpers.IConfig;
import edu.solnorex.talon.helpers.ITracker;
import edu.solnorex.talon.helpers.AsyncTaskHelper;
import edu.solnorex.talon.helpers.IIntentProxy;
import com.google.inject.Inject;

import edu.solnorex.talon.helpers.IAsyncTaskManager;

import roboguice.activity.RoboFragmentActivity;

public class TrackingActivity extends RoboFragmentActivity implements IAsyncTaskManager {
	@Inject protected ITracker tracker;
	@Inject protected AsyncTaskHelper asyncTaskHelper;
	@Inject protected IIntentProxy intentProxy;
	@Inject protected IConfig config;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The increment here and the decrement in onPause stay paired, so each activity adds one
        // to the tracker's count only while it is resumed.
        tracker.incrementActivityCount();
    }
    
    @Override
    protected void onPause() {
        tracker.decrementActivityCount();
        
        super.onPause();
    }
    
    @Override
    public void onDestroy()
    {
    	// Tasks are stopped only when the activity is really finishing; a destroy caused by a
    	// configuration change leaves them running.
    	if (this.isFinishing())
    	{
	    	this.asyncTaskHelper.stopAllTasks();
    	}
    	
    	super.onDestroy();
    }
    
    public void trackCreate(int view){
    	// Looks up the text of a string resource, for example R.string.GAPageStudentId, and
    	// records it as the page name.
    	this.trackCreate(this.getResources().getString(view));
    }
    
    public void trackCreate(String view){
    	this.tracker.trackPageView(view);
    }
    
    public void trackClick(String category, String action, String label, int value){
    	this.tracker.trackEvent(category, action, label, value);
    }
	@Override
	public void addTask(AsyncTask<?, ?, ?> value) {
		this.asyncTaskHelper.add(value);
	}

	@Override
	public void removeTask(AsyncTask<?, ?, ?> value) {
		this.asyncTaskHelper.remove(value);
	}
	@Override
	public int numberOfTasks() {
		return this.asyncTaskHelper.size();
	}
	@Override
	public void stopAllTasks() {
		this.asyncTaskHelper.stopAllTasks();
	}
}
