package edu.solnorex.talon.custom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NavUtils;

import java.util.ArrayList;

/**
 * A synthesized back stack, like the support library's TaskStackBuilder, whose intents can also be
 * replaced in place (setIntent).
 */
public class TaskStackBuilder
{
	private final ArrayList<Intent> intents = new ArrayList<Intent>();
	private final Context sourceContext;

	private TaskStackBuilder(Context context)
	{
		sourceContext = context;
	}

	public static TaskStackBuilder from(Context context)
	{
		return new TaskStackBuilder(context);
	}

	/**
	 * Adds the declared parents of sourceActivity, the root first, but not sourceActivity itself:
	 * the last intent is its immediate parent.
	 */
	public TaskStackBuilder addParentStack(Activity sourceActivity)
	{
		int insertAt = intents.size();
		ComponentName target = sourceActivity.getComponentName();
		try
		{
			Intent parent = NavUtils.getParentActivityIntent(sourceContext, target);
			while (parent != null)
			{
				intents.add(insertAt, parent);
				parent = NavUtils.getParentActivityIntent(sourceContext, parent.getComponent());
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	public int getIntentCount()
	{
		return intents.size();
	}

	public Intent getIntent(int index)
	{
		return intents.get(index);
	}

	public void setIntent(int index, Intent intent)
	{
		intents.set(index, intent);
	}

	/**
	 * Starts the stack as a new task; the first intent is its root.
	 */
	public void startActivities()
	{
		Intent[] array = intents.toArray(new Intent[intents.size()]);
		array[0] = new Intent(array[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		sourceContext.startActivities(array);
	}
}
