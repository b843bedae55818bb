package edu.solnorex.talon;

import static edu.solnorex.talon.JobTestSupport.inject;
import static edu.solnorex.talon.JobTestSupport.message;
import static edu.solnorex.talon.JobTestSupport.open;
import static edu.solnorex.talon.JobTestSupport.settle;
import static edu.solnorex.talon.JobTestSupport.shownAlert;
import static edu.solnorex.talon.JobTestSupport.signIn;
import static edu.solnorex.talon.JobTestSupport.text;
import static edu.solnorex.talon.JobTestSupport.waitForAlert;
import static edu.solnorex.talon.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import edu.solnorex.talon.contracts.Alert;
import edu.solnorex.talon.models.IAlertsDb;
import edu.solnorex.talon.server.StandInServer;

/**
 * Read alerts, acknowledge an alert, read the news feed: from AlertsActivity, as the slide menu starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsJobsTest {

	private static AlertsActivity openAlerts() {
		return Robolectric.buildActivity(AlertsActivity.class, new Intent()).setup().get();
	}

	private static ListView listOf(Activity activity, int id, int count) {
		final ListView list = (ListView) activity.findViewById(id);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** Taps the row and starts the screen it asks for, with the extras it put. */
	private static NewsAlertDetailActivity openRow(Activity activity, ListView list, int position) {
		shadowOf(list).performItemClick(position);
		return open(NewsAlertDetailActivity.class, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void studentReadsUnreadAlertsAndAcknowledgesOne() {
		StandInServer server = JobTestSupport.freshServer();
		signIn(JobTestSupport.STUDENT, JobTestSupport.STUDENT_PASSWORD);

		AlertsActivity activity = openAlerts();
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		assertNotNull(shadowOf(tabHost).getSpecByTag("alerts"));
		assertNotNull(shadowOf(tabHost).getSpecByTag("news"));
		assertEquals("alerts", tabHost.getCurrentTabTag());
		// 9002 (newest) and 9001 are unread; 9003 was read on the server
		ListView list = listOf(activity, R.id.alertsList, 2);
		assertEquals("Registration is open", ((Alert) list.getAdapter().getItem(0)).getSubject());
		assertEquals(View.GONE, activity.findViewById(R.id.noAlertsLabel).getVisibility());

		NewsAlertDetailActivity detail = openRow(activity, list, 0);
		assertEquals("Registration is open", text(detail, R.id.title));
		assertTrue(((TextView) detail.findViewById(R.id.textView)).getText().toString().startsWith("Registration for next term"));
		TextView markRead = (TextView) detail.findViewById(R.id.topButton);
		assertEquals(View.VISIBLE, markRead.getVisibility());
		assertEquals("Mark as Read", markRead.getText().toString());
		markRead.performClick();
		assertEquals(View.GONE, markRead.getVisibility());
		waitUntil(detail::isFinishing);

		// opened again, its fetch ending before the list's view is made: the list holds the one unread alert left, once
		ActivityController<AlertsActivity> controller = Robolectric.buildActivity(AlertsActivity.class, new Intent()).create();
		settle(controller.get());
		AlertsActivity again = controller.start().postCreate(null).resume().visible().get();
		list = listOf(again, R.id.alertsList, 1);
		assertEquals(9001L, ((Alert) list.getAdapter().getItem(0)).getId());

		// read elsewhere too: none left shows the label
		((ObjectNode) server.data().get("Users").get(0).get("Alerts").get(0)).put("StatusId", 2);
		AlertsActivity none = openAlerts();
		final View noAlerts = none.findViewById(R.id.noAlertsLabel);
		waitUntil(() -> noAlerts.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.alertsList).getVisibility());
		settle(activity, detail, again, none);
	}

	@Test
	public void acknowledgingAnAlertTheServerDoesNotKnowShowsTheErrorAndKeepsTheScreen() {
		JobTestSupport.freshServer();
		signIn(JobTestSupport.STUDENT, JobTestSupport.STUDENT_PASSWORD);
		Alert gone = new Alert();
		gone.setId(4711);
		gone.setCategory("alert");
		gone.setSubject("Withdrawn");
		gone.setMessage("This alert was withdrawn.");
		gone.setStatusId(1);
		inject(IAlertsDb.class).addAlert(gone); // stored by an earlier sync

		NewsAlertDetailActivity detail = Robolectric.buildActivity(NewsAlertDetailActivity.class,
				new Intent().putExtra("alert", gone)).setup().get();
		detail.findViewById(R.id.topButton).performClick();

		assertEquals("Something went wrong. Please try again. (Error 1004)", message(waitForAlert()));
		assertFalse(detail.isFinishing());
		settle(detail);
		assertEquals(1, inject(IAlertsDb.class).fetchUnreadAlerts().size()); // still unread here too
	}

	@Test
	public void facultyReadsTheNewsFeedOnlyAndOpensAnItem() {
		JobTestSupport.freshServer();
		signIn(JobTestSupport.FACULTY, JobTestSupport.FACULTY_PASSWORD);

		AlertsActivity activity = openAlerts();
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		assertNull(shadowOf(tabHost).getSpecByTag("alerts"));
		assertEquals(View.GONE, tabHost.getTabWidget().getVisibility());
		ListView list = listOf(activity, R.id.newsList, 3);
		assertEquals(View.GONE, activity.findViewById(R.id.noNewsLabel).getVisibility());

		NewsAlertDetailActivity detail = openRow(activity, list, 0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.webView).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.textViewWrapper).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.topButton).getVisibility());
		String title = text(detail, R.id.title);
		assertTrue(title, title.equals("New scholarship for returning students") || title.equals("Spring commencement speakers announced"));
		assertTrue(shadowOf(((android.webkit.WebView) detail.findViewById(R.id.webView))).getLastLoadDataWithBaseURL().data.startsWith("<p>"));

		// opened again, each item shows once
		AlertsActivity again = openAlerts();
		listOf(again, R.id.newsList, 3);
		settle(activity, detail, again);
	}

	@Test
	public void anEmptyFeedShowsItsLabelAndAnUnreadableOneTheNewsError() {
		StandInServer server = JobTestSupport.freshServer();
		signIn(JobTestSupport.FACULTY, JobTestSupport.FACULTY_PASSWORD);

		((ObjectNode) server.data().get("News")).putArray("Items");
		// left while the feed loads (the server holds its answer), and back
		ActivityController<AlertsActivity> controller;
		synchronized (server) {
			controller = Robolectric.buildActivity(AlertsActivity.class, new Intent()).setup().pause();
		}
		AlertsActivity activity = controller.get();
		settle(activity);
		controller.resume();
		final View noNews = activity.findViewById(R.id.noNewsLabel);
		waitUntil(() -> noNews.getVisibility() == View.VISIBLE);
		assertNull(shownAlert());

		// a control character is not allowed in XML
		((ObjectNode) server.data().get("News")).put("Title", "Solnorex \u0001 News");
		AlertsActivity unreadable = openAlerts();
		AlertDialog dialog = waitForAlert();
		assertEquals("Error", shadowOf(dialog).getTitle().toString());
		assertEquals("The news could not be loaded. Please try again later.", message(dialog));
		settle(activity, unreadable);
	}
}
