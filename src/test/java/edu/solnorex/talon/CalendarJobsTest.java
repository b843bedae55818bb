package edu.solnorex.talon;

import static edu.solnorex.talon.JobTestSupport.STUDENT;
import static edu.solnorex.talon.JobTestSupport.STUDENT_PASSWORD;
import static edu.solnorex.talon.JobTestSupport.inject;
import static edu.solnorex.talon.JobTestSupport.message;
import static edu.solnorex.talon.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import edu.solnorex.talon.calendar.CaldroidGridAdapter;
import edu.solnorex.talon.contracts.CalendarItem;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseHierarchyUnit;
import edu.solnorex.talon.models.IAssignmentsDb;
import edu.solnorex.talon.models.ICalendarItemsDb;
import edu.solnorex.talon.models.IDiscussionsDb;
import edu.solnorex.talon.services.IAssignmentsClient;
import edu.solnorex.talon.services.IDiscussionsClient;
import edu.solnorex.talon.services.IUnitsClient;

/** The calendar of due dates (a screen nothing starts; started here as it would be, without extras). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CalendarJobsTest {
	/**
	 * Rebuilt for every test by openCalendar.
	 */
	private CalendarActivity calendar;

	@Before
	public void openCalendar() {
		JobTestSupport.freshServer();
		// the dashboard has stored the courses before any screen of the slide menu opens
		JobTestSupport.course(STUDENT, STUDENT_PASSWORD, 7401);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class);
		calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
		// numberOfTasks reaching zero is the signal used throughout that the screen's background
		// work is done.
		waitUntil(() -> calendar.numberOfTasks() == 0);
	}

	/** The stored item with that title. */
	private static CalendarItem item(String title) {
		// The range from Date(0) to Long.MAX_VALUE covers every stored date. The first item with
		// an equal title wins, and a missing title fails the test.
		for (CalendarItem item : inject(ICalendarItemsDb.class).fetchBetweenDates(new Date(0), new Date(Long.MAX_VALUE))) {
			if (title.equals(item.getTitle())) {
				return item;
			}
		}
		throw new AssertionError("no item " + title);
	}

	/** Turns the month grid to the day's month, taps the day's cell and waits for its list. */
	private void tapDay(DateMidnight day) {
		GridView grid = (GridView) calendar.findViewById(R.id.calendar_gridview);
		List<DateTime> cells = ((CaldroidGridAdapter) grid.getAdapter()).getDatetimeList();
		// Cells are matched with DateTime equality, so the day must match a cell's instant
		// exactly. It pages left when the day is before the first cell and right otherwise,
		// rereading the cells after each turn.
		while (cells.indexOf(day.toDateTime()) < 0) {
			calendar.findViewById(day.isBefore(cells.get(0)) ? R.id.calendar_left_arrow : R.id.calendar_right_arrow).performClick();
			// An arrow tap reloads the grid, so the loop waits before rereading it.
			waitUntil(() -> calendar.numberOfTasks() == 0);
			cells = ((CaldroidGridAdapter) grid.getAdapter()).getDatetimeList();
		}
		int position = cells.indexOf(day.toDateTime());
		// The view may be null because the grid's item listener is driven by position.
		grid.performItemClick(null, position, 0);
		waitUntil(() -> calendar.numberOfTasks() == 0);
	}

	private List<String> listed() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < calendar.calendarAdapter.getCount(); i++) {
			titles.add(calendar.calendarAdapter.getItem(i).getTitle());
		}
		return titles;
	}

	/** Taps the row with that title and returns the screen it opens (null when it shows an alert). */
	private Intent tapItem(String title) {
		// The position is the row's index in the adapter, which listed reads in the same order.
		int position = listed().indexOf(title);
		calendar.calendarList.performItemClick(null, position, 0);
		waitUntil(() -> calendar.numberOfTasks() == 0);
		// Null when the tap started no screen, which the tests take to mean an alert was shown
		// instead.
		return shadowOf(calendar).getNextStartedActivity();
	}

	private static DateMidnight day(CalendarItem item) {
		// Truncates the item's time to local midnight, the form the grid cells and the marked
		// dates use.
		return new DateMidnight(item.getDateUnix());
	}

	@SuppressWarnings("unchecked")
	private List<DateMidnight> marked() {
		// The cast relies on the fragment storing a List of DateMidnight under that key.
		return (List<DateMidnight>) calendar.calendarFragment.getCaldroidData().get("selectedDates");
	}

	/** The days with items are marked; a tapped day lists them; each kind of item opens its screen or alert. */
	@Test
	public void studentSeesTheDueDatesAndOpensEachKindOfItem() {
		CalendarItem worksheet = item("Thesis Statement Worksheet");
		assertTrue(marked().contains(day(worksheet)));
		assertTrue(marked().contains(day(item("Crafting a Thesis"))));

		tapDay(day(worksheet));
		// The empty view is hidden because this day has items.
		assertEquals(View.GONE, calendar.emptyView.getVisibility());
		assertTrue(listed().contains("Thesis Statement Worksheet"));
		assertTrue(listed().contains("Writing Basics Quiz"));

		Intent assignment = tapItem("Thesis Statement Worksheet");
		assertEquals(DetailViewActivity.class.getName(), assignment.getComponent().getClassName());
		assertEquals("Thesis Statement Worksheet", assignment.getStringExtra("title"));
		assertTrue(assignment.getStringExtra("body").length() > 0);
		// opened with its parent but without the parent's extras, up still opens the parent
		assignment.removeExtra("parentExtras");
		DetailViewActivity page = Robolectric.buildActivity(DetailViewActivity.class, assignment).setup().get();
		page.findViewById(R.id.appIcon).performClick();
		assertEquals(WeekViewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		JobTestSupport.settle(page);

		// An exam opens a dialog instead of a screen. Its title is the course name followed by the
		// item title.
		assertEquals(null, tapItem("Writing Basics Quiz"));
		AlertDialog exam = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ENG 122 - Writing Basics Quiz", shadowOf(exam).getTitle().toString());
		assertTrue(message(exam).startsWith("Due: "));
		exam.dismiss();

		tapDay(day(item("Crafting a Thesis")));
		Intent discussion = tapItem("Crafting a Thesis");
		assertEquals(DiscussionTopicActivity.class.getName(), discussion.getComponent().getClassName());
		assertEquals(6131L, discussion.getLongExtra("topicId", 0));
		// A discussion opens its topic under the course's common unit, with the course passed
		// along.
		assertEquals(CourseHierarchyUnit.getCommonUnit().getId(), ((CourseHierarchyUnit) discussion.getSerializableExtra("unit")).getId());
		assertEquals(7401L, ((Course) discussion.getSerializableExtra("course")).getLmsId());

		tapDay(day(item("English Composition I")));
		Intent course = tapItem("English Composition I");
		// A course item opens that course's week view.
		assertEquals(WeekViewActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(7401L, ((Course) course.getSerializableExtra("course")).getLmsId());
	}

	/** An empty day shows the empty view; Today lists all of today's items; an item that can't be resolved shows the message. */
	@Test
	public void todayAnEmptyDayAndAnItemThatCannotBeOpened() {
		// kept from an earlier sync: an assignment the course no longer has, due a minute after midnight today
		CalendarItem removed = new CalendarItem();
		removed.setCourseId(7401);
		removed.setItemType(CalendarItem.ItemType.ASSIGNMENT);
		removed.setDateType(CalendarItem.DateType.END);
		removed.setItemId(5999);
		removed.setTitle("Removed Assignment");
		// One minute after midnight keeps the item on today whatever time the test runs.
		removed.setDateUnix(new DateMidnight().getMillis() + 60000);
		inject(ICalendarItemsDb.class).addCalendarItem(removed);
		// an exam of a course this device has not stored
		CalendarItem exam = new CalendarItem();
		exam.setCourseId(7999);
		exam.setItemType(CalendarItem.ItemType.EXAM);
		exam.setDateType(CalendarItem.DateType.END);
		exam.setTitle("Placement Exam");
		exam.setDateUnix(new DateMidnight().getMillis() + 60000);
		inject(ICalendarItemsDb.class).addCalendarItem(exam);

		DateMidnight empty = new DateMidnight().plusDays(1);
		// Steps forward from tomorrow to the first day without a mark, so the tapped day surely
		// has no items.
		while (marked().contains(empty)) {
			empty = empty.plusDays(1);
		}
		tapDay(empty);
		assertEquals(0, listed().size());
		assertEquals(View.VISIBLE, calendar.emptyView.getVisibility());

		// Today returns the grid and the list to the current day.
		calendar.findViewById(R.id.calendar_today).performClick();
		waitUntil(() -> calendar.numberOfTasks() == 0);
		assertTrue(listed().contains("Removed Assignment"));
		assertEquals(null, tapItem("Removed Assignment"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(calendar.getString(R.string.errorServerOutage), shadowOf(alert).getTitle().toString());
		assertEquals(calendar.getString(R.string.calendarErrorMessage), message(alert));
		alert.dismiss();

		assertEquals(null, tapItem("Placement Exam"));
		AlertDialog due = ShadowAlertDialog.getLatestAlertDialog();
		// With no stored course to name it, the exam's dialog title is just the item title.
		assertEquals("Placement Exam", shadowOf(due).getTitle().toString());
		assertTrue(message(due).startsWith("Due: "));
		JobTestSupport.settle(calendar);
	}

	/** The refetches of a missed assignment or topic store what is missing, not under a unit the week view reads. */
	@Test
	public void refetchesOfMissedItemsLeaveTheUnitsRows() {
		// Storing unit 4101's rows first sets up the rows the whole-course refetches must not
		// disturb.
		inject(IUnitsClient.class).FetchAndPersist(7401, 4101);

		assertEquals(200, inject(IAssignmentsClient.class).FetchAndPersist(7401).getStatusCode());

		IAssignmentsDb assignments = inject(IAssignmentsDb.class);
		assertNotNull(assignments.fetchAssignment(5003));
		// Assignment 5003 is stored, while unit 4101 still has one row and unit 0 gets none.
		assertEquals(1, assignments.fetchPerCourseUnit(7401, 4101).size());
		assertEquals(0, assignments.fetchPerCourseUnit(7401, 0).size());

		inject(IUnitsClient.class).FetchCommonAndPersist(7401);
		assertEquals(200, inject(IDiscussionsClient.class).FetchAndPersist(7401).getStatusCode());
		// After the common unit is fetched, the discussion refetch likewise stores nothing under
		// unit 0.
		assertEquals(0, inject(IDiscussionsDb.class).fetchPerCourseUnit(7401, 0).size());
	}
}
