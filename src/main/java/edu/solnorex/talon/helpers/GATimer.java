/*
 * Measures the whole seconds between startTimer and dispatchTime and reports them through the
 * inherited trackClick.
 */
package edu.solnorex.talon.helpers;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.ActionBarActivity;

import java.util.Date;

@Singleton
public class GATimer extends ActionBarActivity {

    protected Date startTime = new Date();
    protected Date endTime = new Date();
    protected int topicDurationInSec;

    @Inject
    public GATimer() {

    }

    public void startTimer(){
        startTime = new Date();
    }

    public void dispatchTime(){
        endTime = new Date();
        // Integer division truncates, e.g. 2999 ms gives 2 seconds.
        topicDurationInSec = (int)((endTime.getTime() - startTime.getTime())/1000);
        trackClick("Discussions", "Topic View", "Duration", topicDurationInSec);
    }
}
