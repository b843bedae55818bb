/*
 * Builds Android intents for ActivityStarter: implicit ones by action and data, or explicit ones
 * aimed at an activity class. It keeps no state, so one shared instance serves every caller, and
 * the injected context provider goes unused.
 */
package edu.solnorex.talon.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

@Singleton
public class IntentProxy implements IIntentProxy {
    @Inject
    public IntentProxy(Provider<Context> contextProvider) {
        
    }
    
    /**
     * An empty intent, for the caller to fill in.
     */
    public Intent getIntent() {
        return new Intent();
    }

    public Intent getIntent(String action) {
        return new Intent(action);
    }
    
    public Intent getIntent(String action, Uri data) {
        return new Intent(action, data);
    }
    
    public Intent getIntent(Class<? extends Activity> activity, Uri data) {
        String packageName = activity.getPackage().getName();
        String className = activity.getName();
        Intent intent = new Intent();
        // The package argument is the class's Java package, not a context's. For a class a.b.C,
        // this gives package "a.b" and class "a.b.C".
        intent.setClassName(packageName, className);
        intent.setData(data);
        return intent;
    }
    public Intent getIntent(Class<? extends Activity> activity) {
        String packageName = activity.getPackage().getName();
        String className = activity.getName();
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        return intent;
    }
    
    public Intent getIntent(Context packageContext, Class<? extends Activity> activity) {
        String className = activity.getName();
        Intent intent = new Intent();
        // Here the package comes from the context; only the class name is taken from the class.
        intent.setClassName(packageContext, className);
        return intent;
    }
}
