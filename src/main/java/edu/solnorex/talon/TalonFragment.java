/*
 * A fragment that keeps its background AsyncTasks in an injected helper and forwards add, remove,
 * count and stop calls to it.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;

import edu.solnorex.talon.helpers.AsyncTaskHelper;
import com.google.inject.Inject;

import edu.solnorex.talon.helpers.IAsyncTaskManager;

public class TalonFragment extends TrackingFragment implements IAsyncTaskManager{
	
	@Inject private AsyncTaskHelper asyncTaskHelper;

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
	
	@Override
	public void onDestroy() {
		// Registered tasks are stopped on every destroy, not only when finishing as in
		// TrackingActivity, and before the superclass is destroyed.
		this.asyncTaskHelper.stopAllTasks();
    	super.onDestroy();
	}
}
