/*
 * Collects extras and launch flags, then starts an activity from the host Activity with them. Each
 * startActivity overload stores an intent in the intent field and funnels into the no-argument
 * startActivity. That method merges the pending extras, clears them and adds the flags. Pending
 * extras are consumed by the next start that has an intent, while flags stay until setFlags
 * changes them.
 */
package com.telritia.ui.talon.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.google.inject.Inject;
import com.google.inject.Provider;

import edu.solnorex.talon.helpers.IIntentProxy;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ActivityStarter implements IActivityStarter
{
	private Activity context;
	private Intent intent;
	private HashMap<String, Serializable> extras = new HashMap<String, Serializable>();
	private int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;

	@Inject protected IIntentProxy intentProxy;

	@Inject
	public ActivityStarter(Provider<Activity> context)
	{
		// The provider is read once here, so every start goes through the Activity current at
		// construction.
		this.context = context.get();
	}

	@Override
	public void putExtra(String key, Serializable value)
	{
		// A null value is kept as a marker: startActivity removes that key from the intent instead
		// of putting it.
		this.extras.put(key, value);
	}

	@Override
	public void setFlags(int value)
	{
		// Replaces the default rather than combining with it, and stays for all later starts of
		// this instance.
		this.flags = value;
	}

	@Override
	public void startActivity(Class<? extends Activity> activity)
	{
		intent = intentProxy.getIntent(activity);
		startActivity();
	}

	@Override
	public void startActivity(Class<? extends Activity> activity, Uri uri)
	{
		intent = intentProxy.getIntent(activity, uri);
		startActivity();
	}

	@Override
	public void startActivity(String action, Uri uri)
	{
		intent = intentProxy.getIntent(action, uri);
		startActivity();
	}

	@Override
	public void startActivity(String action)
	{
		intent = intentProxy.getIntent(action);
		startActivity();
	}

	@Override
	public void startActivity(Intent intent)
	{
		this.intent = intent;
		startActivity();
	}

	@Override
	public void startActivity() throws ActivityNotFoundException
	{
		// With no intent stored, nothing happens and the pending extras are kept for a later
		// start.
		if (intent != null)
		{
			for (Map.Entry<String, Serializable> extra : extras.entrySet())
			{
				if (extra.getValue() == null)
				{
					intent.removeExtra(extra.getKey());
				}
				else
				{
					intent.putExtra(extra.getKey(), extra.getValue());					
				}
			}
			extras.clear();

			// The flags given to setFlags (new task and clear top until then) are added to those
			// the caller set on the intent.
			intent.addFlags(flags);
			context.startActivity(intent);
		}
	}

	@Override
	public void startActivityForResult(Intent intent)
	{
		this.intent = intent;
		startActivityForResult(0);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		this.intent = intent;
		startActivityForResult(requestCode);
	}

	@Override
	public void startActivityForResult(int requestCode) throws ActivityNotFoundException
	{
		// Here null values are put as they are and the stored flags are not added.
		if (intent != null)
		{
			for (Map.Entry<String, Serializable> extra : extras.entrySet())
			{
				intent.putExtra(extra.getKey(), extra.getValue());
			}
			extras.clear();

			context.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void startActivityWithDelay(Intent intent)
	{
		this.intent = intent;
		// After 200 ms this starts whatever the intent field holds by then, including extras added
		// in the meantime.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				startActivity();
			}
		}, 200);
	}
}
