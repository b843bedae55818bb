/*
 * Starts activities by class, action, data URI or a ready intent, attaching extras queued through
 * putExtra.
 */
package edu.solnorex.talon.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

public interface IActivityStarter {
    void putExtra(String key, Serializable value);
    
    void startActivity(Class<? extends Activity> activity);

    void startActivity(Class<? extends Activity> activity, Uri uri);
    
    void startActivity(String action, Uri uri);
    
    void startActivity(String action);
    
    void startActivity(Intent intent);
    
    void startActivity();
}
