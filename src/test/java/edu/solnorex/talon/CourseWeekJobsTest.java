/*
 * Robolectric tests for the course week pager, the course Cafe, assignment detail pages and
 * courses with no units. Each test resets the server in the @Before method, loads the student's
 * course through JobTestSupport.course, and starts the screen with start(), which puts the course
 * and an optional unit in the intent. The pager's pages are found by the tag FragmentPagerAdapter
 * gives its fragments, so page() returns null until a page's fragment exists. Most tests wait for
 * async loads with waitUntil, assert on the visible texts, follow taps through the recorded
 * intents, and end with settle so no background work spills into the next test.
 */
package edu.solnorex.talon;

import static edu.solnorex.talon.JobTestSupport.STUDENT;
import static edu.solnorex.talon.JobTestSupport.STUDENT_PASSWORD;
import static edu.solnorex.talon.JobTestSupport.findText;
import static edu.solnorex.talon.JobTestSupport.message;
import static edu.solnorex.talon.JobTestSupport.settle;
import static edu.solnorex.talon.JobTestSupport.text;
import static edu.solnorex.talon.JobTestSupport.texts;
import static edu.solnorex.talon.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseHierarchyUnit;
import edu.solnorex.talon.contracts.Exam;

/** A course week by week, the course Cafe, assignment and guidance details. */
@RunWith(RobolectricTestRunner.class)
public class CourseWeekJobsTest {
	/**
	 * Course lms id for ENG 122, the course most of these tests open.
	 */
	private static final long ENG122 = 7401;

	/**
	 * Runs before every test so each starts from the same server data.
	 */
	@Before
	public void freshServer() {
		JobTestSupport.freshServer();
	}

	/** The pager's page at the position, once its fragment has a view. */
	private static View page(FragmentActivity screen, int position) {
		// FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>", which
		// is the only handle the test has on a page. A page that has not been created yet has no
		// fragment, and one whose view is not built yet has no view; both give null.
		Fragment fragment = screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.weekViewPager + ":" + position);
		return fragment == null ? null : fragment.getView();
	}

	/**
	 * Builds and sets up the screen directly from an intent, as the app's own navigation would
	 * start it.
	 */
	private static <T extends Activity> T start(Class<T> screen, Course course, CourseHierarchyUnit unit) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("course", course);
		// The unit extra is left out entirely when none is given, so the screen sees it as absent
		// and not as a null value.
		if (unit != null) {
			intent.putExtra("unit", unit);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}


	/** The sub-menu's week view opens at the current unit (Week 3), with its work and its topic's counts. */
	@Test
	public void weekViewOpensAtTheCurrentUnitWithItsWorkAndTopics() {
		Course course = JobTestSupport.course(STUDENT, STUDENT_PASSWORD, ENG122);
		final WeekViewActivity week = start(WeekViewActivity.class, course, null);
		// The pager reaches page 3 before the topic counts arrive, so the test waits for both the
		// position and the "2 Unread" count.
		waitUntil(() -> week.viewPager.getCurrentItem() == 3 && texts(page(week, 3)).contains("2 Unread"));

		// Page 0 is the course home, so the five weeks sit at indexes 1 to 5 and Week 3 is index
		// 3.
		assertEquals(6, week.viewPager.getAdapter().getCount()); // the course home and five weeks
		assertEquals("Week 3", text(week, R.id.viewTitle));
		List<String> shown = texts(page(week, 3));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Thesis Statement Worksheet", "Writing Basics Quiz",
				"Thesis Practice Quiz", "Week Overview", "Instructor Guidance", "WEEK 3 DISCUSSION", "Crafting a Thesis", "2")));
		// Only the suffix is checked, so the assertion does not depend on the date part of the due
		// time.
		assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.endsWith(" 12:30 pm"))); // the worksheet, due at 12:30

		((View) findText(page(week, 3), "Crafting a Thesis").getParent()).performClick();
		// The tap goes to the text's parent, the whole cell, which holds the click listener.
		Intent topic = shadowOf(week).getNextStartedActivity();
		assertEquals(DiscussionTopicActivity.class.getName(), topic.getComponent().getClassName());
		// The intent passes the topic id for the "Crafting a Thesis" topic.
		assertEquals(6131L, topic.getLongExtra("topicId", 0));

		((View) findText(page(week, 3), "Writing Basics Quiz").getParent()).performClick();
		Intent quiz = shadowOf(week).getNextStartedActivity();
		assertEquals(QuizInstructionsActivity.class.getName(), quiz.getComponent().getClassName());
		assertEquals("Writing Basics Quiz", ((Exam) quiz.getSerializableExtra("exam")).getTitle());
		// Lets the topic counts and any other pending work finish before the next test resets the
		// server.
		settle(week);
	}

	/** The sub-menu's Cafe opens on the course's common unit, the course home with the Cafe topic. */
	@Test
	public void cafeOpensOnTheCourseHome() {
		Course course = JobTestSupport.course(STUDENT, STUDENT_PASSWORD, ENG122);
		WeekViewActivity week = start(WeekViewActivity.class, course, null);
		// Shows the course sub-menu directly, so the Cafe button can be tapped without going
		// through the menu gesture.
		week.showSubMenu(course, false);
		week.findViewById(R.id.subMenuCafeButton).performClick();
		Intent intent = shadowOf(week).getNextStartedActivity();
		assertEquals(CourseQuestionsActivity.class.getName(), intent.getComponent().getClassName());
		// assertEquals on the whole flag set also proves no flag other than
		// FLAG_ACTIVITY_CLEAR_TOP was added.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags()); // the flags the sub-menu sets
		final CourseQuestionsActivity cafe = Robolectric.buildActivity(CourseQuestionsActivity.class, intent).setup().get();
		// The Cafe opens on the same six-page pager; it waits for all pages and for the home
		// page's unread count.
		waitUntil(() -> cafe.viewPager.getAdapter().getCount() == 6 && texts(page(cafe, 0)).contains("1 Unread"));

		// The Cafe opens on page 0, the course home, not on the current week.
		assertEquals(0, cafe.viewPager.getCurrentItem());
		assertEquals("Course Home", text(cafe, R.id.viewTitle));
		assertTrue(texts(page(cafe, 0)).containsAll(Arrays.asList("Week Overview", "Instructor Guidance", "COURSE CAFE",
				"Questions for the Instructor", "2")));
		// Settles both the week view and the Cafe screen, since both started loads.
		settle(week, cafe);
	}

	/** A tapped assignment opens its detail page; a page that fails to load shows the error, and Cancel closes. */
	@Test
	public void tappedAssignmentOpensItsDetailAndALoadErrorCloses() {
		Course course = JobTestSupport.course(STUDENT, STUDENT_PASSWORD, ENG122);
		final WeekViewActivity week = start(WeekViewActivity.class, course, null);
		// The page appears only after the load, so the worksheet's text is the sign that the page
		// can be tapped.
		waitUntil(() -> findText(page(week, 3), "Thesis Statement Worksheet") != null);
		((View) findText(page(week, 3), "Thesis Statement Worksheet").getParent()).performClick();
		Intent intent = shadowOf(week).getNextStartedActivity();
		assertEquals(DetailViewActivity.class.getName(), intent.getComponent().getClassName());

		DetailViewActivity detail = Robolectric.buildActivity(DetailViewActivity.class, intent).setup().get();
		assertEquals("Assignment", text(detail, R.id.viewTitle));
		// The assignment's HTML is loaded as data with a base URL, so the test reads it back from
		// the shadow web view.
		assertTrue(shadowOf(detail.webView).getLastLoadDataWithBaseURL().data.contains("thesis statement"));

		// Calls the web view client's error callback by hand to act out a failed page load (-2 is
		// WebViewClient.ERROR_HOST_LOOKUP).
		shadowOf(detail.webView).getWebViewClient().onReceivedError(detail.webView, -2, "host lookup", "http://x/");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(alert).getTitle().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.webExceptionMessage), message(alert));
		// The positive button ends the screen; finishing happens after the click, so the test
		// waits for it.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(detail::isFinishing);
		settle(week, detail);
	}

	/** A course with no units has only the course home page; a page without topics shows the placeholder; no LMS id fetches nothing. */
	@Test
	public void courseWithoutUnitsShowsTheCourseHomeWithoutDiscussions() {
		// Course 7403 has no units, so only the course home page can be built.
		Course course = JobTestSupport.course(STUDENT, STUDENT_PASSWORD, 7403);
		final WeekViewActivity week = start(WeekViewActivity.class, course, null);
		// A page with no topics shows this placeholder instead of a topic list.
		waitUntil(() -> texts(page(week, 0)).contains("No Discussions For This Week"));
		settle(week);
		assertEquals(1, week.viewPager.getAdapter().getCount());
		assertEquals(View.VISIBLE, week.viewPager.getVisibility());
		// No unit list must not be taken as a load failure, so no error dialog may be showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// With lms id 0 the screen has nothing to fetch by, so it never builds a pager adapter.
		course.setLmsId(0);
		WeekViewActivity none = start(WeekViewActivity.class, course, null);
		settle(none);
		assertNull(none.viewPager.getAdapter());
	}
}
