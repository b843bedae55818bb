/*
 * A base activity for topic screens that turns on the course submenu and tracks time through two
 * flags. A pause not caused by the back key marks time as dispatched, and the next resume then
 * calls startTimer, which is empty here.
 */
package edu.solnorex.talon;

import android.os.Bundle;
import android.view.KeyEvent;

public class TopicTrackingActivity extends MenuTrackingActivity {
	
	/**
	 * Set by the back key so that the pause that follows skips dispatchTime; it is cleared on
	 * every pause and resume.
	 */
	protected boolean activitySwitchFlag = false;
	protected boolean timeDispatched;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setCourseSubMenuFlag(true);
	}
	
	@Override
	public void onResume(){
		// startTimer runs only when the previous pause dispatched time; both flags are cleared
		// before super.onResume.
		if(this.timeDispatched){
			this.startTimer();
		}
		this.timeDispatched= false;
		activitySwitchFlag = false;
		super.onResume();
	}
	
	@Override
	protected void onPause()
    {
		if(!activitySwitchFlag){
			dispatchTime();
		}	
		activitySwitchFlag = false;
		super.onPause();
    }
	
	protected void dispatchTime(){
		this.timeDispatched= true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	activitySwitchFlag = true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
	public void startTimer(){
		
	}
}
