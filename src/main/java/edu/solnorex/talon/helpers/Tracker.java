/*
 * Sends analytics events and page views through a shared tracker and tags every hit with device,
 * campus, modality and user-role custom variables. One instance is injected, and its constructor
 * starts the session with the configured account. Screens report coming and going through the
 * activity counter, and the session is dispatched and stopped when the counter reaches zero.
 */
package edu.solnorex.talon.helpers;

import android.util.Log;

import edu.solnorex.talon.helpers.IConfig;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.helpers.ITracker;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.TalonApplication;

import org.springframework.util.StringUtils;

import roboguice.inject.RoboApplicationProvider;

@Singleton
public class Tracker implements ITracker {

	protected static Tracker INSTANCE;
	@Inject
	protected ISessionHandler sessionHandler;
	/**
	 * Starts at 1, so a single decrement without a matching increment stops the session.
	 */
	protected int activityCount = 1;
	protected GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	protected String analyticsAccount;
	protected String campusName;
	protected RoboApplicationProvider<TalonApplication> applicationProvider;

	@Inject
	public Tracker(IConfig config, RoboApplicationProvider<TalonApplication> applicationProvider) {
		this.analyticsAccount = config.getAnalyticsAccount();
		this.campusName = config.getCampusName();
		this.applicationProvider = applicationProvider;
		start();
	}

	@Override
	public void trackEvent(String category, String action, String label, int value) {
		try {
			// Custom variables are set before every hit so the role reflects the current profile.
			// Any exception, including one from reading the profile, is caught along with the hit.
			setCustomVars();
			Log.i("GA", "GA--- Category: " + category + " Action: " + action + " Label: " + label + " Value: " + value);
			tracker.trackEvent(category, action, label, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void trackPageView(String pageName) {
		try {
			setCustomVars();
			Log.i("GA", "GA--- PageName: " + pageName);
			tracker.trackPageView(pageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void start() {
		try {
			// The second argument is the library's dispatch period; errors here are only printed,
			// so construction still succeeds.
			tracker.startNewSession(this.analyticsAccount, 5, applicationProvider.get());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stop() {
		try {
			GoogleAnalyticsTracker.getInstance().dispatch();
			tracker.stopSession();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setCustomVar(int index, String name, String value, int scope) {
		tracker.setCustomVar(index, name, value, scope);
	}

	public void setCustomVars() {
		this.setCustomVar(1, "Device", "Android", 3);
		this.setCustomVar(2, "University", StringUtils.capitalize(this.campusName), 3);
		this.setCustomVar(3, "Modality", "Phone", 3);
		// An empty role is reported as "unknown", and the value is then capitalized like the
		// campus name.
		this.setCustomVar(4, "UserType", StringUtils.capitalize(!"".equals(sessionHandler.getProfile().getRole()) ? sessionHandler.getProfile().getRole() : "unknown"), 3);
	}

	@Override
	public void incrementActivityCount() {
		activityCount++;
	};

	@Override
	public void decrementActivityCount() {
		// Clamped at zero. For example, a count of 1 decremented gives 0 and stops the session;
		// further decrements stay at 0 and call stop again, and incrementing afterwards does not
		// restart the session.
		activityCount = java.lang.Math.max(activityCount - 1, 0);
		if (activityCount == 0) {
			stop();
		}
	};
}
