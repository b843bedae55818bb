/*
 * Builds intents: empty, by action with an optional data URI, or aimed at an activity class, with
 * the package taken from that class or from a context.
 */
package edu.solnorex.talon.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public interface IIntentProxy {
    Intent getIntent();
    Intent getIntent(String action);
    Intent getIntent(String action, Uri data);
    Intent getIntent(Class<? extends Activity> activity, Uri data);
    Intent getIntent(Class<? extends Activity> activity);
    Intent getIntent(Context packageContext, Class<? extends Activity> activity);
}
