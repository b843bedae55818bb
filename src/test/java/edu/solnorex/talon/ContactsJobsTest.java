/*
 * Robolectric tests that walk the contacts screens as a user would. Each test resets the server
 * with freshServer(), sometimes edits its JSON data or drops enrollments, signs in, and reaches
 * the screen through contactsFromTheMenu. The student screen is a two-section list: instructors at
 * position 0 and advisors at position 1, each section holding its own nested ListView of rows. The
 * faculty screen is a flat list of course headers and co-instructor rows. Phone and email taps are
 * checked through the intents Robolectric records, with the shared system clock advanced so the
 * email throttle lets the first tap through.
 */
package edu.solnorex.talon;

import static edu.solnorex.talon.JobTestSupport.FACULTY;
import static edu.solnorex.talon.JobTestSupport.FACULTY_PASSWORD;
import static edu.solnorex.talon.JobTestSupport.STUDENT;
import static edu.solnorex.talon.JobTestSupport.STUDENT_PASSWORD;
import static edu.solnorex.talon.JobTestSupport.dropEnrollments;
import static edu.solnorex.talon.JobTestSupport.freshServer;
import static edu.solnorex.talon.JobTestSupport.settle;
import static edu.solnorex.talon.JobTestSupport.signIn;
import static edu.solnorex.talon.JobTestSupport.texts;
import static edu.solnorex.talon.JobTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import edu.solnorex.talon.server.StandInServer;

/** Student contacts, faculty contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

	/**
	 * Checks that the student's sections are filled and that the phone and mail buttons build the
	 * right dial and send intents.
	 */
	@Test
	public void studentContactsListInstructorsAndAdvisorsWithMailAndCall() {
		// Resets the server data so edits made by other tests do not carry over.
		freshServer();
		signIn(STUDENT, STUDENT_PASSWORD);
		Activity contacts = contactsFromTheMenu(StudentContactsActivity.class);
		ListView sections = (ListView) contacts.findViewById(R.id.student_contacts_list);

		// One instructor per current course (past and future courses' instructors are not listed).
		View instructors = sections.getAdapter().getView(0, null, sections);
		assertEquals("Instructors", texts(instructors).get(0));
		// Each section view carries its own nested list under student_contacts_by_type, so rows
		// are read through that adapter and not through the outer one.
		ListAdapter instructorRows = ((ListView) instructors.findViewById(R.id.student_contacts_by_type)).getAdapter();
		assertEquals(2, instructorRows.getCount());
		assertTrue(texts(row(instructorRows, 0)).contains("Introduction to Psychology"));
		assertTrue(texts(row(instructorRows, 1)).contains("English Composition I"));

		View advisors = sections.getAdapter().getView(1, null, sections);
		assertEquals("Advisors", texts(advisors).get(0));
		ListAdapter advisorRows = ((ListView) advisors.findViewById(R.id.student_contacts_by_type)).getAdapter();
		assertEquals(2, advisorRows.getCount());
		// Moreno is row 1 because her number has an extension, which the dial intent below must
		// carry; row 0 has a plain number.
		View moreno = row(advisorRows, 1);
		assertTrue(texts(moreno).contains("Alicia Moreno"));
		moreno.findViewById(R.id.advisorPhone).performClick();
		// The extension is appended after a comma: the number 1-800-555-0123 with extension 4410
		// becomes tel:+1-800-555-0123,4410.
		assertEquals("tel:+1-800-555-0123,4410", shadowOf(contacts).getNextStartedActivity().getDataString());
		// A number without an extension gives a tel URI with no comma.
		row(advisorRows, 0).findViewById(R.id.advisorPhone).performClick();
		assertEquals("tel:+1-800-555-0188", shadowOf(contacts).getNextStartedActivity().getDataString());

		// The device has been up a while (the clock here starts at zero).
		ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
		moreno.findViewById(R.id.advisorEmail).performClick();
		// Mail opens through a chooser, so the ACTION_SEND intent being checked is the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(contacts).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "alicia.moreno@solnorex.edu" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// A second tap within three seconds opens nothing.
		moreno.findViewById(R.id.advisorEmail).performClick();
		// No clock advance separates the two taps, so the throttle drops the second one and
		// nothing new is recorded.
		assertNull(shadowOf(contacts).getNextStartedActivity());
	}

	/**
	 * Nulls every contact's email and leaves the student with no current courses, so the mail
	 * buttons turn off and the instructors section falls back to its message.
	 */
	@Test
	public void noMailDisablesItsButtonAndAnEmptySectionShowsItsMessage() {
		StandInServer server = freshServer();
		// Clears EmailAddress on every contact of the first user; the next line then gives contact
		// 1 an empty PhoneNumbers array, so one advisor has no number.
		for (JsonNode contact : server.data().path("Users").get(0).path("Contacts")) {
			((ObjectNode) contact).putNull("EmailAddress");
		}
		((ObjectNode) server.data().path("Users").get(0).path("Contacts").get(1)).putArray("PhoneNumbers");
		// Person 1001 is the signed-in student, so dropping these enrollments leaves no
		// instructors to list.
		dropEnrollments(server, 1001);
		signIn(STUDENT, STUDENT_PASSWORD);
		Activity contacts = contactsFromTheMenu(StudentContactsActivity.class);
		ListView sections = (ListView) contacts.findViewById(R.id.student_contacts_list);

		View instructors = sections.getAdapter().getView(0, null, sections);
		// An empty section shows its noContactsText and hides the nested list entirely, not just
		// leaves it empty.
		assertEquals(View.VISIBLE, instructors.findViewById(R.id.noContactsText).getVisibility());
		assertEquals(View.GONE, instructors.findViewById(R.id.student_contacts_by_type).getVisibility());

		View advisors = sections.getAdapter().getView(1, null, sections);
		// Advisors come from the user's contacts and not from enrollments, so this section keeps
		// its rows.
		assertEquals(View.GONE, advisors.findViewById(R.id.noContactsText).getVisibility());
		ListAdapter advisorRows = ((ListView) advisors.findViewById(R.id.student_contacts_by_type)).getAdapter();
		assertFalse(row(advisorRows, 0).findViewById(R.id.advisorEmail).isEnabled());
		// A row recycled from an advisor with a number keeps neither the number nor its call.
		View carter = advisorRows.getView(0, row(advisorRows, 1), null);
		assertEquals(Arrays.asList("Ben Carter", "Finance Advisor", ""), texts(carter).subList(0, 3));
		carter.findViewById(R.id.advisorPhone).performClick();
		assertNull(shadowOf(contacts).getNextStartedActivity());
	}

	/**
	 * The faculty member sees each current course followed by its co-instructors, and the dial and
	 * mail intents work as on the student screen.
	 */
	@Test
	public void facultyContactsListTheCoInstructorsPerCourse() {
		freshServer();
		signIn(FACULTY, FACULTY_PASSWORD);
		FacultyContactsActivity contacts = contactsFromTheMenu(FacultyContactsActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.contacts_faculty_course_list);
		// The adapter is set only once the list has loaded in the background, so the test waits
		// for it.
		waitUntil(() -> list.getAdapter() != null);

		// ENG 122 with its teaching assistant; the signed-in instructor and her past course are left out.
		assertEquals(2, list.getAdapter().getCount());
		// Position 0 is the course header row; position 1 is that course's teaching assistant.
		assertEquals("ENG 122", texts(list.getAdapter().getView(0, null, list)).get(0));
		View osei = list.getAdapter().getView(1, null, list);
		assertTrue(texts(osei).contains("Daniel Osei"));
		assertTrue(texts(osei).contains("1-800-555-0142 ext:204"));
		assertEquals(View.GONE, contacts.findViewById(R.id.noFacultyContactsText).getVisibility());

		osei.findViewById(R.id.facultyPhone).performClick();
		// The shown "1-800-555-0142 ext:204" is dialled as tel:+1-800-555-0142,204, with the
		// extension after a comma.
		assertEquals("tel:+1-800-555-0142,204", shadowOf(contacts).getNextStartedActivity().getDataString());
		// The clock starts at zero, so without this advance the first mail tap would fall inside
		// the three-second throttle window.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
		osei.findViewById(R.id.facultyEmail).performClick();
		Intent mail = shadowOf(contacts).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "daniel.osei@solnorex.edu" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	/**
	 * With person 2002's enrollments dropped, the faculty member has no co-instructor, so the
	 * screen shows its message instead of the list.
	 */
	@Test
	public void facultyWithNoCoInstructorSeesTheMessage() {
		StandInServer server = freshServer();
		dropEnrollments(server, 2002);
		signIn(FACULTY, FACULTY_PASSWORD);
		FacultyContactsActivity contacts = contactsFromTheMenu(FacultyContactsActivity.class);

		// The message appears only after loading finishes, so this waits for it rather than
		// asserting at once.
		waitUntil(() -> contacts.findViewById(R.id.noFacultyContactsText).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, contacts.findViewById(R.id.contacts_faculty_course_list).getVisibility());
	}

	/** The landing page after sign-in, then Contacts in its slide menu; returns the contacts screen once loaded. */
	private static <T extends Activity> T contactsFromTheMenu(Class<T> expected) {
		// The landing page is built with an empty intent and runs its own sign-in checks against
		// the session set up by signIn.
		LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class, new Intent()).setup().get();
		// The wrapper becomes visible once the landing page has finished loading; before that the
		// menu button may not act.
		waitUntil(() -> landing.findViewById(R.id.wrapper).getVisibility() == View.VISIBLE);
		landing.findViewById(R.id.navContactsButton).performClick();
		// Robolectric only records started activities, so the contacts screen is built by hand
		// from the recorded intent, which also checks that the menu chose the right screen class.
		Intent next = shadowOf(landing).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		T contacts = Robolectric.buildActivity(expected, next).setup().get();
		// The student and faculty screens use different list ids, and both set their adapter only
		// after an async load.
		if (contacts instanceof StudentContactsActivity) {
			ListView sections = (ListView) contacts.findViewById(R.id.student_contacts_list);
			waitUntil(() -> sections.getAdapter() != null);
		} else {
			waitUntil(() -> ((ListView) contacts.findViewById(R.id.contacts_faculty_course_list)).getAdapter() != null);
		}
		// Lets pending work on both screens run out so nothing from this test leaks into the next.
		settle(landing, contacts);
		return contacts;
	}

	/**
	 * Passes no view to recycle and no parent, so each call binds a new row; the recycling case in
	 * the second test hands in a view on purpose.
	 */
	private static View row(ListAdapter adapter, int position) {
		return adapter.getView(position, null, null);
	}
}
