package edu.solnorex.talon;

import static edu.solnorex.talon.JobTestSupport.FACULTY;
import static edu.solnorex.talon.JobTestSupport.FACULTY_PASSWORD;
import static edu.solnorex.talon.JobTestSupport.STUDENT;
import static edu.solnorex.talon.JobTestSupport.STUDENT_PASSWORD;
import static edu.solnorex.talon.JobTestSupport.message;
import static edu.solnorex.talon.JobTestSupport.settle;
import static edu.solnorex.talon.JobTestSupport.shownAlert;
import static edu.solnorex.talon.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import edu.solnorex.talon.contracts.Announcement;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.models.IAnnouncementsDb;

/** A course's announcements, and a new one by the course's faculty. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementJobsTest {
	private static final long ENG122 = 7401;

	@Before
	public void freshServer() {
		JobTestSupport.freshServer();
	}

	/** The sub-menu's announcements screen, its first fetch done. */
	private static ActivityController<AnnouncementsActivity> open(Course course) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnouncementsActivity.class);
		intent.putExtra("course", course);
		// setup() runs create, start, postCreate, resume and visible in that order, so whatever
		// the screen starts in its lifecycle is under way before settle.
		ActivityController<AnnouncementsActivity> controller = Robolectric.buildActivity(AnnouncementsActivity.class, intent).setup();
		// Because the helper settles, it can't be used when a test needs the fetch still running;
		// such a test has to build the activity itself.
		settle(controller.get());
		return controller;
	}

	private static List<String> titles(AnnouncementsActivity list) {
		List<String> titles = new ArrayList<String>();
		// A list whose adapter is still null reads as empty instead of throwing. Positions are
		// read in order, so the result keeps the screen's order, which the newest-first check
		// relies on.
		for (int i = 0; list.announcementsList.getAdapter() != null && i < list.announcementsList.getAdapter().getCount(); i++) {
			titles.add(((Announcement) list.announcementsList.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	/** A student sees the course's current announcements, newest first, and a tap opens one. */
	@Test
	public void studentReadsTheAnnouncementsAndOpensOne() {
		AnnouncementsActivity list = open(JobTestSupport.course(STUDENT, STUDENT_PASSWORD, ENG122)).get();

		// layoutAnnouncement holds the new-announcement button. It stays hidden for a student, and
		// the faculty test expects it visible.
		assertEquals(View.GONE, list.layoutAnnouncement.getVisibility());
		assertEquals(Arrays.asList("Week 3 reminders", "Welcome to ENG 122"), titles(list));
		// Checks that the fetch also stored both rows locally for the course, not just displayed
		// them.
		assertEquals(2, JobTestSupport.inject(IAnnouncementsDb.class).fetchPerCourse(ENG122).size());

		// The screen answers the tap by starting an activity, which Robolectric records rather
		// than launches.
		list.announcementsList.performItemClick(list.announcementsList.getChildAt(0), 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(DetailViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Announcement", detail.getStringExtra("title"));
		assertEquals("Week 3 reminders", detail.getStringExtra("bodyTitle"));
		assertTrue(detail.getStringExtra("body").contains("Both Week 3 quizzes close on Thursday"));
		// The detail screen is built by hand from the recorded intent, since nothing launches it
		// otherwise.
		DetailViewActivity page = Robolectric.buildActivity(DetailViewActivity.class, detail).setup().get();
		assertEquals("Week 3 reminders", page.bodyTitle.getText().toString());
		assertEquals(View.VISIBLE, page.bodyTitle.getVisibility());
	}

	/** The course's faculty member posts an announcement; the stand-in keeps it and the list shows it. */
	@Test
	public void facultyCreatesAnAnnouncementAndTheListShowsIt() {
		Course course = JobTestSupport.course(FACULTY, FACULTY_PASSWORD, ENG122);
		ActivityController<AnnouncementsActivity> controller = open(course);
		final AnnouncementsActivity list = controller.get();
		// The same course opened with faculty credentials shows the create controls.
		assertEquals(View.VISIBLE, list.layoutAnnouncement.getVisibility());

		list.newAnnouncementButton.performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(AnnouncementCreateActivity.class.getName(), intent.getComponent().getClassName());
		// Pausing and stopping the list mirrors it going behind the form, so the later restart
		// drives the lifecycle the app would go through on return.
		controller.pause().stop();
		final AnnouncementCreateActivity form = Robolectric.buildActivity(AnnouncementCreateActivity.class, intent).setup().get();
		form.newAnnouncementsSubject.setText("Peer review on Friday");
		form.newAnnouncementsBody.setText("Swap drafts with your partner by Friday noon.");
		form.newAnnouncementsSubmit.performClick();
		// Submit with both fields filled asks for confirmation first; nothing is posted until Send
		// is tapped.
		AlertDialog confirm = shownAlert();
		assertEquals("Confirm Announcement", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Send
		waitUntil(form::isFinishing);

		controller.restart().start().resume();
		// The title is polled for because the list may fill after resume returns.
		waitUntil(() -> titles(list).contains("Peer review on Friday"));
		// the stand-in kept it: the next fetch from the server has it too
		controller.pause().stop().restart().start().resume();
		list.addTask(list.new AnnouncementsTask().execute());
		settle(list);
		// Three is the two seeded announcements plus the one just posted.
		assertEquals(3, titles(list).size());
		assertTrue(titles(list).contains("Peer review on Friday"));
	}

	/** Submit with an empty subject or body asks for all fields, a refused one keeps the text; Up with text asks before discarding. */
	@Test
	public void newAnnouncementNeedsBothFieldsAndUpAsksBeforeDiscarding() {
		Course course = JobTestSupport.course(FACULTY, FACULTY_PASSWORD, ENG122);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnouncementCreateActivity.class);
		intent.putExtra("course", course);
		// The form is built directly with the course extra, bypassing the list.
		AnnouncementCreateActivity form = Robolectric.buildActivity(AnnouncementCreateActivity.class, intent).setup().get();

		form.newAnnouncementsBody.setText("A body without a subject");
		// Only the body is set, so the screen's own required-fields check fires before any
		// confirmation dialog.
		form.newAnnouncementsSubmit.performClick();
		AlertDialog required = shownAlert();
		assertEquals("Announcements: All Fields Required", shadowOf(required).getTitle().toString());
		assertEquals("Verify all fields are populated and resubmit.", message(required));
		// Closing this dialog leaves the confirmation dialog as the next one shownAlert finds.
		required.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// A body of spaces passes the screen but not the server: its error shows and the text stays.
		form.newAnnouncementsSubject.setText("Office hours");
		form.newAnnouncementsBody.setText("   ");
		form.newAnnouncementsSubmit.performClick();
		shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Send
		// The post runs in the background, so this waits for the dialog with that message instead
		// of reading the latest one at once.
		AlertDialog failed = JobTestSupport.waitForAlert("Something went wrong. Please try again. (Error 1004)");
		assertFalse(form.isFinishing());
		assertEquals("Office hours", form.newAnnouncementsSubject.getText().toString());
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The app icon acts as Up. With text in the fields, it asks before discarding.
		form.findViewById(R.id.appIcon).performClick();
		AlertDialog discard = shownAlert();
		assertEquals("Discard Changes", shadowOf(discard).getTitle().toString());
		// The negative button closes the dialog and keeps the form open for editing.
		discard.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> !discard.isShowing());
		assertFalse(form.isFinishing());
		form.findViewById(R.id.appIcon).performClick();
		shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(form::isFinishing);
	}

	/** None shows the empty label; a failed fetch shows the alert and keeps the stored announcements. */
	@Test
	public void noAnnouncementsShowTheLabelAndAFailedFetchKeepsTheStoredOnes() {
		AnnouncementsActivity empty = open(JobTestSupport.course(STUDENT, STUDENT_PASSWORD, 7403)).get();
		assertEquals(View.VISIBLE, empty.noAnnouncementsLabel.getVisibility());
		assertEquals(View.GONE, empty.announcementsList.getVisibility());
		assertEquals(null, shownAlert());

		// stored on an earlier visit to a course the server no longer knows (404)
		Course gone = new Course();
		// A Course built by hand, plus an announcement stored for it, stands for a course the
		// device visited before.
		gone.setLmsId(7499);
		gone.setName("Retired course");
		Announcement stored = new Announcement();
		stored.setCourseId(7499);
		stored.setTitle("Stored before");
		JobTestSupport.inject(IAnnouncementsDb.class).addAnnouncement(stored);
		AnnouncementsActivity list = open(gone).get();
		// The failed fetch shows the unknown-error title, yet the stored announcement stays listed
		// and visible, so a failure does not clear stored rows.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unknownErrorTitle), shadowOf(shownAlert()).getTitle().toString());
		assertEquals(Arrays.asList("Stored before"), titles(list));
		assertEquals(View.VISIBLE, list.announcementsList.getVisibility());
	}
}
