/*
 * Shows alerts and news as tabs chosen by the signed-in profile. Students get an alerts tab and a
 * news tab; everyone else gets a single news tab with the tab strip and its shadow hidden. Back
 * leaves this screen and returns to the landing page.
 */
package edu.solnorex.talon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.helpers.ISessionHandler;
import com.google.inject.Inject;

import edu.solnorex.talon.helpers.TabManager;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class AlertsActivity extends SlideMenuTrackingActivity
{
	private Authenticate profile;
	
	@Inject protected ISessionHandler sessionHandler;
	@Inject protected LayoutInflater layoutInflater;
	@Inject protected Context context;
	
	@InjectResource(R.string.newsLabel) protected String newsLabel;
	@InjectResource(R.string.alertsLabel) protected String alertsLabel;
	@InjectView(R.id.tabShadow) protected View tabShadow;
	@InjectView(android.R.id.tabhost) private TabHost tabHost;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alerts);
		
		profile = sessionHandler.getProfile();

		// A TabHost found by id must be set up before tabs are added to it.
		tabHost.setup();
		TabManager tabManager = new TabManager(this, tabHost, R.id.realtabcontent);
		
		if (profile.isStudent())
		{
			setTopTitle("Alerts");
			tabManager.addTab(tabHost.newTabSpec("alerts").setIndicator(
					setupTabView(alertsLabel.toUpperCase())),
					AlertsFragment.class, null);
			tabManager.addTab(tabHost.newTabSpec("news").setIndicator(
					setupTabView(newsLabel.toUpperCase())),
					NewsFragment.class, null);
		}
		else
		{
			setTopTitle("News");
			tabManager.addTab(
					tabHost.newTabSpec(newsLabel).setIndicator(
							setupTabView(newsLabel)), NewsFragment.class,
					null);
			tabHost.getTabWidget().setVisibility(View.GONE);
			tabShadow.setVisibility(View.GONE);
		}

		// Tab 0 is alerts for students and news for everyone else.
		tabHost.setCurrentTab(0);
	}

	private View setupTabView(String label)
	{
		View tabview = layoutInflater.inflate(R.layout.tab_background, null);
		TextView textView = (TextView) tabview.findViewById(R.id.tab_text);
		textView.setText(label);
		// The comparison ignores case, so the upper-cased student news label matches too; the news
		// tab shows no separator.
		if (label.equalsIgnoreCase(newsLabel))
		{
			tabview.findViewById(R.id.tab_separator).setVisibility(View.GONE);
		}
		return tabview;
	}
	
	@Override 
	public void onBackPressed()
	{
		// super finishes this activity first; the landing page is then started as a new task that
		// clears activities above it.
		super.onBackPressed();
		
		Intent intent = intentProxy.getIntent(LandingPageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		activityStarter.startActivity(intent);
	}
}
