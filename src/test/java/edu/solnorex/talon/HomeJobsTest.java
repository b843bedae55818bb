/*
 * Drives the landing page and the course screens reached from it, each test against a fresh
 * StandInServer that is sometimes changed before sign-in. The landing helper builds the page with
 * the flags sign-in uses and waits until its content wrapper shows, so the course list and its
 * grades are present. Clicks either start intents, read back through Robolectric's
 * started-activity queue, or show toasts when nothing can handle a link. Apps the page hands off
 * to are made resolvable by JobTestSupport.install. Past and future course lists must be populated
 * by Robolectric before their rows can be read or clicked.
 */
package edu.solnorex.talon;

import static edu.solnorex.talon.JobTestSupport.FACULTY;
import static edu.solnorex.talon.JobTestSupport.FACULTY_PASSWORD;
import static edu.solnorex.talon.JobTestSupport.STUDENT;
import static edu.solnorex.talon.JobTestSupport.STUDENT_PASSWORD;
import static edu.solnorex.talon.JobTestSupport.dropEnrollments;
import static edu.solnorex.talon.JobTestSupport.freshServer;
import static edu.solnorex.talon.JobTestSupport.inject;
import static edu.solnorex.talon.JobTestSupport.install;
import static edu.solnorex.talon.JobTestSupport.message;
import static edu.solnorex.talon.JobTestSupport.settle;
import static edu.solnorex.talon.JobTestSupport.signIn;
import static edu.solnorex.talon.JobTestSupport.text;
import static edu.solnorex.talon.JobTestSupport.texts;
import static edu.solnorex.talon.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import edu.solnorex.talon.contracts.CacheMetadata;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.models.ICacheMetadataDb;
import edu.solnorex.talon.server.StandInServer;

/** Dashboard, campus links, Canvas courses, past and future courses, course description. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Test
	public void dashboardListsCurrentCoursesWithGradesAndOpensTheWeekView() {
		freshServer();
		signIn(STUDENT, STUDENT_PASSWORD);
		// landing() also resets the recorded alert dialogs, so any alert read later comes from
		// this page.
		LandingPageActivity landing = landing();
		ViewGroup list = (ViewGroup) landing.findViewById(R.id.currentCoursesList);
		// The grades arrive after the course rows, so the test waits for the second course's grade
		// before counting rows.
		waitUntil(() -> texts(list).contains("92.0%"));

		assertEquals(2, list.getChildCount());
		List<String> row = texts(list.getChildAt(0));
		// The first row shows the course name, code, section, instructor and grade to date; for
		// example, ENG 122 shows "89.0%".
		for (String shown : new String[] { "English Composition I", "ENG 122", "ENG122.W1A", "Karen Whitfield", "89.0%" }) {
			assertTrue(shown + " in " + row, row.contains(shown));
		}
		// Some text in the row must be a date in number/number/number form; the exact date is not
		// compared.
		assertTrue(row.toString(), row.stream().anyMatch(t -> t.matches("\\d+/\\d+/\\d+")));
		assertEquals(View.GONE, landing.findViewById(R.id.noCurrentCoursesText).getVisibility());

		// A course that does not open in Canvas goes to the week view, with the Course passed as
		// the "course" extra.
		list.getChildAt(0).performClick();
		Intent next = shadowOf(landing).getNextStartedActivity();
		assertEquals(WeekViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ENG 122", ((Course) next.getSerializableExtra("course")).getCode());
	}

	@Test
	public void facultySeesNoGradeToDate() {
		freshServer();
		signIn(FACULTY, FACULTY_PASSWORD);
		LandingPageActivity landing = landing();
		ViewGroup list = (ViewGroup) landing.findViewById(R.id.currentCoursesList);

		assertEquals(1, list.getChildCount());
		assertTrue(texts(list).contains("English Composition I"));
		// Faculty rows hide the grade view entirely (GONE) rather than showing an empty grade.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.courseGrade).getVisibility());
	}

	@Test
	public void fetchErrorShowsTheAlertAndKeepsTheStoredCourses() {
		StandInServer server = freshServer();
		signIn(STUDENT, STUDENT_PASSWORD);
		ViewGroup stored = (ViewGroup) landing().findViewById(R.id.currentCoursesList);
		// A first visit stores the courses locally before the failing refresh is set up.
		waitUntil(() -> texts(stored).contains("92.0%"));
		// A minute later the token is gone and the password was changed elsewhere: the refresh fails.
		ICacheMetadataDb cacheMetadataDb = inject(ICacheMetadataDb.class);
		CacheMetadata schedule = cacheMetadataDb.fetchCacheMetadata("StudentService.svc/Schedule");
		// Moves the stored schedule's update time back two minutes (120000 ms), so the next
		// landing page fetches the schedule again instead of reusing it.
		schedule.setUpdated(new Date(System.currentTimeMillis() - 120000));
		cacheMetadataDb.updateCacheMetadata(schedule);
		// server.reset() and the changed stored password together make that refetch fail, as the
		// comment above describes.
		server.reset();
		inject(ISessionHandler.class).putStoredCredentials(STUDENT, "Changed2026");

		LandingPageActivity landing = landing();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		// The failure shows an alert with the 1004 error code, while the two stored courses stay
		// listed and the empty text stays hidden.
		assertEquals("Something went wrong. Please try again. (Error 1004)", message(alert));
		ViewGroup list = (ViewGroup) landing.findViewById(R.id.currentCoursesList);
		assertEquals(2, list.getChildCount());
		assertTrue(texts(list).contains("Introduction to Psychology"));
		assertEquals(View.GONE, landing.findViewById(R.id.noCurrentCoursesText).getVisibility());
	}

	@Test
	public void withoutCoursesEachListShowsItsMessage() {
		StandInServer server = freshServer();
		// Enrollments are dropped on the server before sign-in, so current, past and future lists
		// all come back empty.
		dropEnrollments(server, 1001);
		signIn(STUDENT, STUDENT_PASSWORD);

		LandingPageActivity landing = landing();
		assertEquals(View.VISIBLE, landing.findViewById(R.id.noCurrentCoursesText).getVisibility());
		assertEquals(0, ((ViewGroup) landing.findViewById(R.id.currentCoursesList)).getChildCount());

		Activity past = Robolectric.buildActivity(PastCoursesActivity.class, new Intent()).setup().get();
		// The past and future screens load their lists after setup, so each test waits for the
		// empty text to show before checking that the list is hidden.
		waitUntil(() -> past.findViewById(R.id.noPastCoursesText).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, past.findViewById(R.id.pastCoursesList).getVisibility());

		Activity future = Robolectric.buildActivity(FutureCoursesActivity.class, new Intent()).setup().get();
		waitUntil(() -> future.findViewById(R.id.noFutureCoursesText).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, future.findViewById(R.id.futureCoursesList).getVisibility());
		settle(past, future);
	}

	@Test
	public void campusButtonsStartTheirLinks() {
		freshServer();
		signIn(STUDENT, STUDENT_PASSWORD);
		LandingPageActivity landing = landing();

		// clickData clicks a button and returns the data of the intent it started; each campus
		// button opens its page as an ACTION_VIEW intent.
		assertEquals("https://www.solnorex.edu/writing-center", clickData(landing, R.id.writing_center));
		assertEquals("https://www.facebook.com/solnorex", clickData(landing, R.id.facebook));
		assertEquals("https://twitter.com/solnorex", clickData(landing, R.id.twitter));
		assertEquals("https://www.youtube.com/solnorex", clickData(landing, R.id.youtube));

		// The library address comes from the sign-in's third-party tokens; with no app for it, a message.
		String library = "https://library.solnorex.edu/login?user=jstudent";
		// No app is registered for the library link yet, so nothing is started and a toast shows
		// instead.
		landing.findViewById(R.id.library).performClick();
		assertNull(shadowOf(landing).getNextStartedActivity());
		assertEquals("No application can handle the link", ShadowToast.getTextOfLatestToast());
		// With a browser installed for that exact address, the same click now starts it.
		install(new Intent(Intent.ACTION_VIEW, Uri.parse(library)), "org.browser");
		assertEquals(library, clickData(landing, R.id.library));

		// The sibling app: its store page while it is missing, a message when nothing opens that either.
		assertEquals("market://details?id=edu.solnorex.constellation", clickData(landing, R.id.constellation));
		// checkActivities(true) makes Robolectric refuse intents that no installed activity
		// resolves, so the store page cannot open either and the error toast shows.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		landing.findViewById(R.id.constellation).performClick();
		assertEquals("Error launching!", ShadowToast.getTextOfLatestToast());
		// Drains any intent left in the queue so later reads see only the next click; activity
		// checks are then turned off again.
		shadowOf(landing).getNextStartedActivity();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		// Installed, it starts with the hand-off extras.
		install(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("edu.solnorex.constellation"),
				"edu.solnorex.constellation");
		// With a launcher entry installed for the sibling package, the click starts that app
		// directly.
		landing.findViewById(R.id.constellation).performClick();
		Intent sibling = shadowOf(landing).getNextStartedActivity();
		assertEquals("edu.solnorex.constellation", sibling.getComponent().getPackageName());
		assertEquals(STUDENT, sibling.getStringExtra("UserId"));
		// The hand-off carries the user id and an AuthorizationCredentials string of exactly 512
		// lowercase hex characters.
		assertTrue(sibling.getStringExtra("AuthorizationCredentials").matches("[0-9a-f]{512}"));
	}

	@Test
	public void canvasCoursesOpenInCanvasFromEveryList() {
		StandInServer server = freshServer();
		// COM 200's LmsTypeId is set to Canvas in the server data before sign-in, so the course is
		// already a Canvas course when the lists are built.
		for (JsonNode course : server.data().path("Courses")) {
			if ("COM 200".equals(course.path("Code").asText())) {
				((ObjectNode) course).put("LmsTypeId", "Canvas");
			}
		}
		signIn(STUDENT, STUDENT_PASSWORD);
		LandingPageActivity landing = landing();

		// From the slide menu, without the Canvas app: its store page.
		ViewGroup menuCourses = (ViewGroup) landing.findViewById(R.id.navCourseList);
		// Clicking a Canvas course in the slide menu, with no Canvas app installed, opens the
		// app's store page and leaves the course sub-menu closed.
		menuCourses.getChildAt(1).findViewById(R.id.menuCourseName).performClick();
		assertEquals("market://details?id=com.instructure.candroid", shadowOf(landing).getNextStartedActivity().getDataString());
		assertEquals(View.GONE, landing.findViewById(R.id.course_submenu).getVisibility());

		// From the landing page, with the app: the course's address in Canvas.
		String psy = "https://solnorex.instructure.com/courses/7402";
		install(new Intent(Intent.ACTION_VIEW, Uri.parse(psy)).setPackage("com.instructure.candroid"), "com.instructure.candroid");
		((ViewGroup) landing.findViewById(R.id.currentCoursesList)).getChildAt(1).performClick();
		// With the app installed, the second current course opens its course address in Canvas,
		// addressed to the app's package.
		Intent canvas = shadowOf(landing).getNextStartedActivity();
		assertEquals(psy, canvas.getDataString());
		assertEquals("com.instructure.candroid", canvas.getPackage());

		// From the past courses.
		PastCoursesActivity past = Robolectric.buildActivity(PastCoursesActivity.class, new Intent()).setup().get();
		ListView pastList = (ListView) past.findViewById(R.id.pastCoursesList);
		waitUntil(() -> pastList.getAdapter().getCount() == 1);
		// Robolectric does not lay out ListView rows by itself; populateItems creates them so
		// getChildAt(0) has a row to click.
		shadowOf(pastList).populateItems();
		pastList.getChildAt(0).performClick();
		assertEquals("market://details?id=com.instructure.candroid", shadowOf(past).getNextStartedActivity().getDataString());
		settle(landing, past);
	}

	@Test
	public void pastAndFutureCoursesListTheirsAndOpenTheDescription() {
		freshServer();
		signIn(STUDENT, STUDENT_PASSWORD);
		LandingPageActivity landing = landing();
		// The slide menu's past-courses button starts PastCoursesActivity; the test builds that
		// screen from the same intent.
		landing.findViewById(R.id.navPastCoursesButton).performClick();
		Intent toPast = shadowOf(landing).getNextStartedActivity();
		assertEquals(PastCoursesActivity.class.getName(), toPast.getComponent().getClassName());

		PastCoursesActivity past = Robolectric.buildActivity(PastCoursesActivity.class, toPast).setup().get();
		ListView pastList = (ListView) past.findViewById(R.id.pastCoursesList);
		waitUntil(() -> pastList.getAdapter().getCount() == 1);
		shadowOf(pastList).populateItems();
		// The past course row shows its name, code, section, instructor and final letter grade.
		List<String> row = texts(pastList.getChildAt(0));
		for (String shown : new String[] { "Interpersonal Communication", "COM 200", "COM200.W4B", "Karen Whitfield", "A-" }) {
			assertTrue(shown + " in " + row, row.contains(shown));
		}
		assertEquals(View.GONE, past.findViewById(R.id.noPastCoursesText).getVisibility());
		// A past course that is not a Canvas course opens its description screen, which shows the
		// title, code and description text.
		pastList.getChildAt(0).performClick();
		Intent toDescription = shadowOf(past).getNextStartedActivity();
		assertEquals(CourseDescriptionActivity.class.getName(), toDescription.getComponent().getClassName());
		Activity description = Robolectric.buildActivity(CourseDescriptionActivity.class, toDescription).setup().get();
		assertEquals("Interpersonal Communication", text(description, R.id.courseTitle));
		assertEquals("COM 200", text(description, R.id.courseCode));
		assertEquals("How people build and keep relationships through verbal and nonverbal messages.", text(description, R.id.courseDescription));

		FutureCoursesActivity future = Robolectric.buildActivity(FutureCoursesActivity.class, new Intent()).setup().get();
		ListView futureList = (ListView) future.findViewById(R.id.futureCoursesList);
		waitUntil(() -> futureList.getAdapter().getCount() == 1);
		shadowOf(futureList).populateItems();
		row = texts(futureList.getChildAt(0));
		assertTrue(row.toString(), row.contains("Introduction to Algebra") && row.contains("Elena Marsh"));
		// No final grade yet: the grade block keeps its place but shows nothing.
		assertEquals(View.INVISIBLE, futureList.getChildAt(0).findViewById(R.id.linearLayout2).getVisibility());
		futureList.getChildAt(0).performClick();
		// Tapping a future course starts a screen carrying that Course as the "course" extra.
		assertEquals("MAT 221", ((Course) shadowOf(future).getNextStartedActivity().getSerializableExtra("course")).getCode());
		settle(past, description, future);
	}

	@Test
	public void currentCourseDescriptionFromTheCourseSubMenu() {
		freshServer();
		signIn(STUDENT, STUDENT_PASSWORD);
		LandingPageActivity landing = landing();
		ViewGroup menuCourses = (ViewGroup) landing.findViewById(R.id.navCourseList);
		// Tapping a non-Canvas course name in the slide menu opens that course's sub-menu instead
		// of leaving the page.
		menuCourses.getChildAt(0).findViewById(R.id.menuCourseName).performClick();
		assertEquals(View.VISIBLE, landing.findViewById(R.id.course_submenu).getVisibility());
		landing.findViewById(R.id.subMenuCourseDescriptionButton).performClick();
		Intent toDescription = shadowOf(landing).getNextStartedActivity();
		assertEquals(CurrentCourseDescriptionActivity.class.getName(), toDescription.getComponent().getClassName());

		// The current-course description screen is built from the sub-menu's intent, so it shows
		// that same course.
		Activity description = Robolectric.buildActivity(CurrentCourseDescriptionActivity.class, toDescription).setup().get();
		assertEquals("English Composition I", text(description, R.id.courseTitle));
		assertEquals("ENG 122", text(description, R.id.courseCode));
		assertEquals("Academic writing: narrative, exposition and argument, with drafting and revision.",
				text(description, R.id.courseDescription));
		// The course's own sub-menu stays open on this screen.
		assertEquals(View.VISIBLE, description.findViewById(R.id.course_submenu).getVisibility());
		// The sub-menu stays open on this screen and shows the course code.
		assertEquals("ENG 122", text(description, R.id.subMenuCourseId));
		settle(landing, description);
	}

	/** The landing page as the sign-in starts it, once its course list is shown and its tasks are done. */
	private static LandingPageActivity landing() {
		// Clears earlier alert dialogs, so getLatestAlertDialog afterwards can only return one
		// raised by this landing page.
		ShadowAlertDialog.reset();
		// CLEAR_TOP and NEW_TASK are the flags sign-in uses to start the landing page, so the page
		// is built as the sign-in starts it.
		Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class, intent).setup().get();
		// the course task adds the gradebook tasks before it ends
		waitUntil(() -> landing.findViewById(R.id.wrapper).getVisibility() == View.VISIBLE);
		// settle runs only after the wrapper shows, so the gradebook tasks added by the course
		// task are covered too.
		settle(landing);
		return landing;
	}

	/**
	 * Returns the data of the intent the click started; a click that starts nothing makes
	 * getDataString fail on null.
	 */
	private static String clickData(Activity activity, int button) {
		activity.findViewById(button).performClick();
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

}
