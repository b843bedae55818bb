/*
 * Starts Android activities from intents built by an injected IIntentProxy, adding extras that
 * callers queue beforehand. Each typed startActivity overload builds an intent and keeps it in a
 * field. It then calls the bare startActivity, which copies the queued extras onto that intent,
 * clears the queue and starts it through the context taken at construction.
 */
package edu.solnorex.talon.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ActivityStarter implements IActivityStarter {
    protected @Inject IIntentProxy intentProxy;
    private Context context;
    private Intent intent;
    /**
     * Queued extras. A repeated key keeps only its last value, and each extra replaces one of the
     * same key already on the intent.
     */
    private HashMap<String, Serializable> extras;
    
    @Inject
    public ActivityStarter(Provider<Context> contextProvider) {
        context = contextProvider.get();
        extras = new HashMap<String, Serializable>();
    }

    public void putExtra(String key, Serializable value) {
        extras.put(key, value);
    }
    
    public void startActivity(Class<? extends Activity> activity) {
        intent = intentProxy.getIntent(activity);
        startActivity();
    }

    public void startActivity(Class<? extends Activity> activity, Uri uri) {
        intent = intentProxy.getIntent(activity, uri);
        startActivity();
    }
    
    public void startActivity(String action, Uri uri) {
        intent = intentProxy.getIntent(action, uri);
        startActivity();
    }
    
    public void startActivity(String action) {
        intent = intentProxy.getIntent(action);
        startActivity();
    }
    
    public void startActivity(Intent intent) {
        this.intent = intent;
        startActivity();
    }
    
    public void startActivity() {
        // With no intent set yet, nothing starts and the queued extras wait for the next call.
        // Otherwise the intent stays in its field, so a later bare call starts it again.
        if (intent != null) {
            for (Map.Entry<String, Serializable> extra : extras.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
            extras.clear();
            context.startActivity(intent);
        }
    }
}
