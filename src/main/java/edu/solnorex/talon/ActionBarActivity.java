/*
 * Base activity that builds a custom top bar and handles up navigation. TopBar bit values combined
 * in topType decide which bar views show. updateTopType applies them on every onStart and whenever
 * setTopOptions runs, so button text and accessory layout stored beforehand take effect only at
 * that point. Up clicks on the app icon go to loadUp, which calls a registered UpButtonListener or
 * else onUpClicked. onUpClicked opens the declared parent activity and passes on only the extras
 * that the parent's InjectExtra fields name.
 */
package edu.solnorex.talon;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import edu.solnorex.talon.custom.TaskStackBuilder;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import roboguice.inject.InjectExtra;

public abstract class ActionBarActivity extends TrackingActivity
{
	public static class TopBar
	{
		/**
		 * Single-bit values so they can be ORed, e.g. UP with BUTTON is 0x01 | 0x04 = 0x05.
		 */
		public static final int TOP_TYPE_UP = 0x01;
		public static final int TOP_TYPE_MENU = 0x02;
		public static final int TOP_TYPE_BUTTON = 0x04;
		public static final int TOP_TYPE_VIEW = 0x08;
	}
	
	public abstract class UpButtonListener
	{
		public abstract void onUpButtonClicked();
	}
	protected String buttonText = "";
	
	private int topViewLayout = 0;
	private UpButtonListener upButtonListener;
	/**
	 * Up arrow and menu are shown by default; the top button shows only once the BUTTON bit is
	 * set.
	 */
	private int topType = TopBar.TOP_TYPE_UP | TopBar.TOP_TYPE_MENU;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		updateTopType();
		
	}

	protected void setTopTitle(String title)
	{
		TextView topTitle = (TextView) findViewById(R.id.viewTitle);
		if (topTitle != null)
		{
			topTitle.setText(title);
		}
	}

	protected void setTopOptions(int type)
	{
		this.topType  = type;
		updateTopType();
	}

	protected void setAppIcon(Drawable icon, final int iconWidth, final int iconHeight)
	{
		ImageView topImage = (ImageView) findViewById(R.id.appIcon);
		if (topImage != null)
		{
			topImage.setVisibility(View.VISIBLE);
			topImage.setImageDrawable(icon);
			// A negative width or height skips resizing, so passing -1 for either keeps the icon
			// at its layout size.
			if (iconWidth >= 0 && iconHeight >= 0)
			{
				ViewGroup.LayoutParams lp = topImage.getLayoutParams();
				lp.width = iconWidth;
				lp.height = iconHeight;
				topImage.setLayoutParams(lp);
			}
		}
	}
	
	protected void setTopButtonText(String text)
	{
		// Only stored; the button shows it at the next updateTopType, e.g. when onStart follows
		// setTopOptions.
		buttonText = text;
	}
	private void updateTopType()
	{
		// Each bar view may be absent from a given layout; missing ones are skipped.
		Button topButton = (Button) findViewById(R.id.topButton);
		if (topButton != null)
		{
			if ((topType & TopBar.TOP_TYPE_BUTTON) == TopBar.TOP_TYPE_BUTTON)
			{
				topButton.setText(buttonText);
				topButton.setVisibility(View.VISIBLE);
			}
			else
			{
				topButton.setVisibility(View.GONE);
			}
		}
		ImageView topImage = (ImageView) findViewById(R.id.upIcon);
		if (topImage != null)
		{
			if ((topType & TopBar.TOP_TYPE_UP) == TopBar.TOP_TYPE_UP)
			{
				topImage.setVisibility(View.VISIBLE);
			}
			else
			{
				topImage.setVisibility(View.GONE);
			}
		}
		ImageView menu = (ImageView) findViewById(R.id.menuButton);
		if (menu != null)
		{
			if ((topType & TopBar.TOP_TYPE_MENU) == TopBar.TOP_TYPE_MENU)
			{
				menu.setVisibility(View.VISIBLE);
			}
			else
			{
				menu.setVisibility(View.GONE);
			}
		}
		ImageView appIcon = (ImageView) findViewById(R.id.appIcon);
		if (appIcon != null)
		{
			// The app icon is always made visible; the UP bit only decides whether tapping it
			// navigates up.
			appIcon.setVisibility(View.VISIBLE);
			if ((topType & TopBar.TOP_TYPE_UP) == TopBar.TOP_TYPE_UP)
			{
				appIcon.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v) {
						loadUp(v);
					}
				});
			}
			else
			{
				appIcon.setOnClickListener(null);
			}
		}
		
		ViewGroup topTab = (ViewGroup) findViewById(R.id.topAccessoryView);
		if (topTab != null)
		{
			// The accessory layout is inflated only into an empty container, so later calls just
			// toggle visibility and a changed topViewLayout does not replace the inflated view.
			if (topViewLayout > 0)
			{
				if (topTab.getChildCount() == 0)
				{
					LayoutInflater inflater = LayoutInflater.from(this);
					inflater.inflate(topViewLayout, topTab);
				}
				topTab.setVisibility(View.VISIBLE);
			}
			else
			{
				topTab.setVisibility(View.GONE);
			}
		}
	}

	public void setTopViewLayout(int accessoryViewLayout)
	{
		// Takes effect at the next updateTopType, so set it before onStart or call setTopOptions
		// afterwards.
		this.topViewLayout = accessoryViewLayout;
	}

	public void loadUp(View v)
	{
		if (upButtonListener != null)
		{
			upButtonListener.onUpButtonClicked();
		}
		else
		{
			onUpClicked();
		}
	}

	public void onUpClicked()
	{
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		// Canceled is reported to any caller whichever branch follows.
		setResult(RESULT_CANCELED);
		// No parent is declared for this activity, so it simply closes.
		if (upIntent == null)
		{
			finish();
		}
		else
		{
			if (upIntent
					.getComponent()
					.getClassName()
					.equalsIgnoreCase(
							"edu.solnorex.talon.ProfileActivity")
					|| upIntent
							.getComponent()
							.getClassName()
							.equalsIgnoreCase(
									"edu.solnorex.talon.ProfileActivity"))
			{
				finish();
			}
			else
			{
				// Only extras named by InjectExtra fields of the parent class are passed on, read
				// from this activity's own intent.
				upIntent.putExtras(getAnnotatedExtras(upIntent.getComponent()
						.getClassName(), getIntent().getExtras()));
				if (NavUtils.shouldUpRecreateTask(this, upIntent))
				{

					// This activity is NOT part of this app's task, so create a
					// new task
					// when navigating up, with a synthesized back stack.
					TaskStackBuilder stackBuilder = TaskStackBuilder.from(this)
							// Add all of this activity's parents to the back
							// stack
							.addParentStack(this);

					// The last intent of the synthesized stack is replaced by upIntent so it
					// carries the copied extras; each earlier parent gets extras matched to its
					// own class.
					stackBuilder.setIntent(
							stackBuilder.getIntentCount() - 1, upIntent);
					for (int i = 0; i < stackBuilder.getIntentCount() - 1; i++)
					{
						Intent intent = stackBuilder.getIntent(i);
						Bundle parentExtras = getAnnotatedExtras(
								intent.getComponent().getClassName(),
								getIntent().getExtras());
						intent.putExtras(parentExtras);

						stackBuilder.setIntent(i, intent);
					}
					// Navigate up to the closest parent
					stackBuilder.startActivities();
					finish();
				}
				else
				{
					// This activity is part of this app's task, so simply
					// navigate up to the logical parent activity.
					upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// CLEAR_TOP brings an existing parent instance forward and closes the
					// activities above it.
					startActivity(upIntent);
					finish();
				}
			}
		}
	}
	public void setUpButtonListener(UpButtonListener upButtonListener) {
		this.upButtonListener = upButtonListener;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
    private Bundle getAnnotatedExtras(String targetClassName, Bundle sourceExtras)
    {
    	// Always returns a Bundle, empty when there are no source extras or the class cannot be
    	// loaded.
    	Bundle returnExtras = new Bundle();
    	
    	if (sourceExtras == null)
    	{
    		return returnExtras;
    	}
    	Class<?> targetClass = null;
		try
		{
			targetClass = Class.forName(targetClassName);
		}
		catch (ClassNotFoundException e)
		{
			//this should never happen
			e.printStackTrace();
    		return returnExtras;
		}
		// Only fields declared in the target class itself are checked, not inherited ones. For
		// example a target with an InjectExtra("course") field receives "course" only when the
		// source extras contain that key.
		Field[] fields = targetClass.getDeclaredFields();
		
		for(Field field: fields)
		{
			Annotation annotation = field.getAnnotation(InjectExtra.class);
			if (annotation != null)
			{
				String key = ((InjectExtra)annotation).value();
				if (key != null)
				{
					if (sourceExtras.containsKey(key))
					{
						Serializable item = sourceExtras.getSerializable(key);
						returnExtras.putSerializable(key, item);
					}
				}
			}
		}
    	return returnExtras;
    }
}
