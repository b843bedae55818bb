/*
 * Walks the older screens over the same server and stored data that the newer flows use. Tests
 * sign in, fill the stores through the clients, and then build each screen with the intent its
 * caller would send, or with the intent a tapped row or button actually queued. Each step waits on
 * views the screen fills from its background work, because those results arrive on the main
 * looper. Server data is edited before the first fetch that reads it. settle at the end drains the
 * tasks of the screens still open, so no fetch lands in the next test.
 */
package edu.solnorex.talon;

import static edu.solnorex.talon.JobTestSupport.STUDENT;
import static edu.solnorex.talon.JobTestSupport.STUDENT_PASSWORD;
import static edu.solnorex.talon.JobTestSupport.inject;
import static edu.solnorex.talon.JobTestSupport.open;
import static edu.solnorex.talon.JobTestSupport.settle;
import static edu.solnorex.talon.JobTestSupport.texts;
import static edu.solnorex.talon.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import edu.solnorex.talon.contracts.Alert;
import edu.solnorex.talon.contracts.Announcement;
import edu.solnorex.talon.contracts.ApprovedCourse;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.Discussion;
import edu.solnorex.talon.contracts.Post;
import edu.solnorex.talon.contracts.PostWithChildren;
import edu.solnorex.talon.models.IAlertsDb;
import edu.solnorex.talon.models.IAnnouncementsDb;
import edu.solnorex.talon.models.IApprovedCoursesDb;
import edu.solnorex.talon.models.ITopicResponseCountsDb;
import edu.solnorex.talon.server.StandInServer;
import edu.solnorex.talon.services.IAlertsClient;
import edu.solnorex.talon.services.IAnnouncementsClient;

/**
 * The older generation of screens, which nothing in the app starts, each started with the extras
 * its code reads. Seed: ENG 122 (lms id 7401), thread 6101 "Week 1 Discussion", topic 6111 "Introductions".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OlderScreensJobsTest {
	/**
	 * Reset before each test from the seed, which holds the ids named in the class comment.
	 */
	private StandInServer server;

	@Before
	public void freshServer() {
		server = JobTestSupport.freshServer();
	}

	private static Intent tap(Activity from, ListView list, int row) {
		// Passes the row's own view and returns the intent the list's item listener started. Child
		// views exist only for laid-out rows, which the tall h1600dp qualifier leaves room for.
		list.performItemClick(list.getChildAt(row), row, row);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Taps a More/Less toggle and lets its animation run out. */
	private static void toggle(ToggleButton more) {
		more.performClick();
		// One second of looper time lets the expand or collapse animation finish, so the
		// visibility and max-lines checks see the end state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Reads laid-out children rather than the adapter, so each entry is a row's visible texts
		// joined by " | ", for example a name and then a role.
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(String.join(" | ", texts(list.getChildAt(i))));
		}
		return rows;
	}

	/** Courses -> course detail -> discussions -> topic -> post, and the reply buttons of topic and post. */
	@Test
	public void courseHubLeadsToATopicAndAPost() {
		// Formatted in UTC, so the seeded post under the second unit's first topic is dated three
		// hours before now whatever the JVM's zone. The post screen must later show it as three
		// hours ago.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		((ObjectNode) server.data().path("Courses").get(0).path("Units").get(1).path("Discussions").get(0).path("Topics").get(0)
				.path("Posts").get(0)).put("PostDate", utc.format(new Date(System.currentTimeMillis() - 3 * 3600000))); // 7001
		JobTestSupport.signIn(STUDENT, STUDENT_PASSWORD);
		final CoursesActivity courses = Robolectric.buildActivity(CoursesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CoursesActivity.class)).setup().get();
		// The adapter is set once the courses fetch completes. Idling afterwards lets the list lay
		// out its rows.
		waitUntil(() -> courses.currentCoursesList.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, courses.noCourseLabel.getVisibility());
		// Finds the row by course code and keeps the last match. It stays -1 if the course is
		// missing, and getChildAt then returns null.
		int row = -1;
		for (int i = 0; i < courses.currentCoursesList.getAdapter().getCount(); i++) {
			row = "ENG 122".equals(((Course) courses.currentCoursesList.getAdapter().getItem(i)).getCode()) ? i : row;
		}

		// With no per-row click listener, the tap below reaches the list's item listener, which
		// opens the detail.
		assertFalse(courses.currentCoursesList.getChildAt(row).hasOnClickListeners()); // the hub's list opens the detail
		final CourseDetailActivity detail = open(CourseDetailActivity.class, tap(courses, courses.currentCoursesList, row));
		// Together these mark the detail's loads as done: both buttons enabled and the gradebook
		// spinner hidden.
		waitUntil(() -> detail.courseDiscussionsButton.isEnabled() && detail.courseAnnouncementsButton.isEnabled()
				&& detail.courseGradebookProgress.getVisibility() == View.INVISIBLE);
		assertEquals("English Composition I", detail.courseName.getText().toString());
		assertEquals("ENG 122", detail.courseCode.getText().toString());
		assertEquals("Karen Whitfield", detail.courseInstructor.getText().toString());
		toggle(detail.courseDescriptionButton);
		assertEquals(View.GONE, detail.truncCourseDescription.getVisibility());
		assertEquals(View.VISIBLE, detail.expandedCourseDescription.getVisibility());
		detail.courseDiscussionsButton.performClick();

		final DiscussionsActivity discussions = open(DiscussionsActivity.class, shadowOf(detail).getNextStartedActivity());
		// Uses the stored count for topic 6151 as the sign that the screen's count fetch has
		// finished. The idle then lets the list redraw with it.
		waitUntil(() -> inject(ITopicResponseCountsDb.class).fetchByTopicId(6151) != null);
		shadowOf(Looper.getMainLooper()).idle();
		Discussion week1 = (Discussion) discussions.discussionList.getAdapter().getItem(1);
		assertEquals("Week 1 Discussion", week1.getTitle());
		assertEquals(7, week1.getTopics()[0].getTotal());
		// Each discussion row holds its own topic ListView, so the topics are looked up inside
		// that row's view.
		ListView topics = (ListView) discussions.discussionList.getChildAt(1).findViewById(R.id.topic_list);
		assertTrue(rows(topics).get(0), rows(topics).get(0).contains("Introductions"));

		assertFalse(topics.getChildAt(0).hasOnClickListeners()); // a touch reaches the list's own listener
		final TopicActivity topic = open(TopicActivity.class, tap(discussions, topics, 0));
		// Waits for both the topic's own data and its reply list.
		waitUntil(() -> topic.topicTitle.getText().length() > 0 && topic.topicRepliesList.getAdapter() != null);
		assertEquals("ENG 122: Week 1 Discussion: Introductions", topic.topicCourseDescription.getText().toString());
		assertEquals("7", topic.totalResponseCount.getText().toString());
		// Three rows in the adapter against a total of 7 responses.
		assertEquals(3, topic.topicRepliesList.getAdapter().getCount());
		toggle(topic.bodyExpandButton);
		assertEquals(10, topic.expandedBodyDescription.getMaxLines());
		topic.topicReplyToPostButton.performClick();
		Intent topicReply = shadowOf(topic).getNextStartedActivity();
		assertEquals(TopicReplyActivity.class.getName(), topicReply.getComponent().getClassName());
		// The reply screen receives the topic id and the whole Course object as extras.
		assertEquals(6111L, topicReply.getLongExtra("topicId", 0));
		assertEquals(7401L, ((Course) topicReply.getSerializableExtra("course")).getLmsId());
		// Opening it checks that these extras are enough for the screen to start.
		open(TopicReplyActivity.class, topicReply);

		int hello = -1;
		for (int i = 0; i < topic.topicRepliesList.getAdapter().getCount(); i++) {
			// Finds the row of post 7001, whose date was moved three hours back at the start.
			hello = ((Post) topic.topicRepliesList.getAdapter().getItem(i)).getId() == 7001 ? i : hello;
		}
		TimeZone zone = TimeZone.getDefault();
		// The zone is changed only while the post screen builds and loads, and restored before the
		// asserts. The shown span must therefore not depend on the device zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // a device nine hours east of UTC
		final PostActivity post = open(PostActivity.class, tap(topic, topic.topicRepliesList, hello));
		waitUntil(() -> post.postTitle.getText().length() > 0 && post.postRepliesList.getAdapter() != null);
		TimeZone.setDefault(zone);
		assertEquals("[Posted 3 hours ago]", post.postDate.getText().toString());
		assertEquals("Hello from Jordan", post.postTitle.getText().toString());
		assertEquals(2, post.postRepliesList.getAdapter().getCount());
		toggle(post.postBodyButton); // the post opens expanded, so its toggle first reads Less
		assertEquals(1, post.postBody.getMaxLines());
		post.postReplyToPostButton.performClick();
		Intent postReply = shadowOf(post).getNextStartedActivity();
		assertEquals(PostReplyActivity.class.getName(), postReply.getComponent().getClassName());
		// The reply screen gets the full post, with its children, as a serializable extra.
		assertEquals(7001L, ((PostWithChildren) postReply.getSerializableExtra("post")).getId());
		// trim tolerates spacing around the prefixed subject.
		assertEquals("RE: Hello from Jordan", open(PostReplyActivity.class, postReply).newPostSubject.getText().toString().trim());
		// Drains the tasks of every screen still open in this test.
		settle(courses, detail, discussions, topic, post);
	}

	/** Contacts (advisors, instructors) -> contact detail with e-mail and call; support -> FAQ page; contact support. */
	@Test
	public void contactsHubSupportAndContactSupport() {
		// Signs in and stores the courses. The returned course itself is not used.
		JobTestSupport.course(STUDENT, STUDENT_PASSWORD, 7401);
		// what this screen calls a direct line
		((ObjectNode) server.data().path("Users").get(0).path("Contacts").get(0).path("PhoneNumbers").get(0)).put("Type", "Direct");
		final ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class)).setup().get();
		waitUntil(() -> contacts.advisorsList.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		// The screen opens on tab index 1, the advisors. Index 0, the instructors, is selected
		// further down.
		assertEquals(1, contacts.getTabHost().getCurrentTab());
		assertEquals(View.GONE, contacts.noContactLabel.getVisibility());
		// Rows match on the joined name and role text. indexOf gives -1 if the row is absent.
		int alicia = rows(contacts.advisorsList).indexOf("Alicia Moreno | Academic Advisor");
		assertTrue(rows(contacts.advisorsList).contains("Ben Carter | Finance Advisor"));

		ContactDetailActivity advisor = open(ContactDetailActivity.class, tap(contacts, contacts.advisorsList, alicia));
		assertEquals("Alicia Moreno", advisor.contactNameLabel.getText().toString());
		advisor.emailButton.performClick();
		// The e-mail button starts a chooser, and the addresses travel in the intent it wraps
		// under EXTRA_INTENT.
		Intent mail = shadowOf(advisor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("alicia.moreno@solnorex.edu", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(advisor.callButton.isEnabled());
		advisor.callButton.performClick();
		String call = shadowOf(advisor).getNextStartedActivity().getDataString();
		// Only digits and commas are compared, so formatting between digits is ignored. The comma
		// keeps the extension after the main number, as a dialer pause.
		assertTrue(call, call.startsWith("tel:+") && call.replaceAll("[^0-9,]", "").equals("18005550123,4410"));
		// The hunt-number button must be disabled. Its text serves as the failure message.
		assertTrue(advisor.huntNumberButton.getText().toString(), !advisor.huntNumberButton.isEnabled());

		// Switches to the instructors tab. The no-contact label must stay hidden there too.
		contacts.getTabHost().setCurrentTab(0);
		assertEquals(View.GONE, contacts.noContactLabel.getVisibility());
		int eng = -1;
		for (int i = 0; i < contacts.instructorsList.getAdapter().getCount(); i++) {
			eng = "ENG 122".equals(((Course) contacts.instructorsList.getAdapter().getItem(i)).getCode()) ? i : eng;
		}
		// Idles so the instructors list lays out its rows before getChildAt reads them.
		shadowOf(Looper.getMainLooper()).idle();
		// Each course row nests a contact ListView, so the instructor is tapped in that inner
		// list.
		ListView instructors = (ListView) contacts.instructorsList.getChildAt(eng).findViewById(R.id.contact_list);
		ContactDetailActivity instructor = open(ContactDetailActivity.class,
				tap(contacts, instructors, rows(instructors).indexOf("Karen Whitfield | Instructor")));
		assertEquals("Karen Whitfield", instructor.contactNameLabel.getText().toString());
		assertEquals("English Composition I", instructor.courseNameLabel.getText().toString());
		assertEquals("karen.whitfield@solnorex.edu", instructor.instructorEmail.getText().toString());

		// the support tab's screen, started as the tab starts it
		SupportActivity support = open(SupportActivity.class, new Intent(RuntimeEnvironment.getApplication(), SupportActivity.class));
		// endsWith ignores the wording before the support number.
		assertTrue(support.supportDescriptionLabel.getText().toString().endsWith("18005550100"));
		support.faqButton.performClick();
		WebViewActivity faq = open(WebViewActivity.class, shadowOf(support).getNextStartedActivity());
		assertEquals("FAQ", faq.titleLabel.getText().toString());
		// The address is read from the shadow WebView's last load, not fetched.
		assertEquals("https://www.solnorex.edu/faq", shadowOf(faq.webView).getLastLoadedUrl());
		support.callSupportButton.performClick();
		// Dialled as a tel URI with a leading plus, the same number the contact support screen
		// uses below.
		assertEquals("tel:+18005550100", shadowOf(support).getNextStartedActivity().getDataString());

		ContactSupportActivity contactSupport = open(ContactSupportActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactSupportActivity.class));
		assertEquals("For help, call support at 18005550100", contactSupport.supportDescriptiontextView.getText().toString());
		contactSupport.contactSupportButton.performClick();
		assertEquals("tel:+18005550100", shadowOf(contactSupport).getNextStartedActivity().getDataString());
		// Drains the hub's remaining tasks before the test ends.
		settle(contacts);
	}

	/** Alert detail acknowledges an unread alert; announcement detail; approved courses from the faculty profile's list. */
	@Test
	public void alertAnnouncementAndApprovedCourses() {
		// Used for its sign-in and course refresh. The returned course is not needed.
		JobTestSupport.course(STUDENT, STUDENT_PASSWORD, 7401);
		// Stores the user's alerts so the unread list below contains them.
		inject(IAlertsClient.class).FetchAndPersist();
		Alert registration = null;
		// Picks alert 9002 by id, leaving null if it wasn't stored.
		for (Alert alert : inject(IAlertsDb.class).fetchUnreadAlerts()) {
			registration = alert.getId() == 9002 ? alert : registration;
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertDetailActivity.class);
		intent.putExtra("alert", registration);
		final AlertDetailActivity detail = open(AlertDetailActivity.class, intent);
		assertEquals("Registration is open", detail.alertTitleLabel.getText().toString());
		assertTrue(detail.alertBodyLabel.getText().toString().startsWith("Registration for next term is open."));
		// The button hides at once. The acknowledgement reaches the server in a task that settle
		// waits for below.
		detail.markReadButton.performClick();
		assertEquals(View.GONE, detail.markReadButton.getVisibility());
		settle(detail);
		// The server's second alert now has StatusId 2, the value this test also sets locally to
		// mark an alert read.
		assertEquals(2, server.data().path("Users").get(0).path("Alerts").get(1).path("StatusId").asInt());
		// the loader goes and no error shows
		waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// One unread alert remains locally after 9002 is acknowledged.
		assertEquals(1, inject(IAlertsDb.class).fetchUnreadAlerts().size());
		// one withdrawn on the server meanwhile shows the error and stays unread here
		((ArrayNode) server.data().path("Users").get(0).path("Alerts")).remove(0);
		// Reuses the intent. putExtra replaces the earlier alert extra.
		intent.putExtra("alert", inject(IAlertsDb.class).fetchUnreadAlerts().get(0));
		AlertDetailActivity withdrawn = open(AlertDetailActivity.class, intent);
		withdrawn.markReadButton.performClick();
		JobTestSupport.waitForAlert("Something went wrong. Please try again. (Error 1004)");
		settle(withdrawn);
		// The failed acknowledgement leaves the local unread count at one.
		assertEquals(1, inject(IAlertsDb.class).fetchUnreadAlerts().size());
		// an alert already read offers no acknowledgement
		registration.setStatusId(2);
		intent.putExtra("alert", registration);
		assertEquals(View.GONE, open(AlertDetailActivity.class, intent).markReadButton.getVisibility());

		// Stores course 7401's announcements so fetchPerCourse can return them.
		inject(IAnnouncementsClient.class).FetchAndPersist(7401);
		intent = new Intent(RuntimeEnvironment.getApplication(), AnnouncementDetailActivity.class);
		for (Announcement stored : inject(IAnnouncementsDb.class).fetchPerCourse(7401)) {
			if (stored.getTitle().equals("Week 3 reminders")) {
				// If no title matched, the intent carries no announcement extra.
				intent.putExtra("announcement", stored);
			}
		}
		AnnouncementDetailActivity announcement = open(AnnouncementDetailActivity.class, intent);
		assertEquals("Week 3 reminders", announcement.announcementTitleLabel.getText().toString());
		assertTrue(announcement.announcementBodyLabel.getText().toString().contains("Both Week 3 quizzes close on Thursday"));

		// the faculty member's approved courses, as the sign-in stored them
		JobTestSupport.signIn(JobTestSupport.FACULTY, JobTestSupport.FACULTY_PASSWORD);
		intent = new Intent(RuntimeEnvironment.getApplication(), ApprovedCoursesActivity.class);
		// Copied into an ArrayList, which is Serializable, so it can travel as an extra.
		intent.putExtra("approvedCourses", new ArrayList<ApprovedCourse>(inject(IApprovedCoursesDb.class).fetchAll()));
		ApprovedCoursesActivity approved = open(ApprovedCoursesActivity.class, intent);
		List<String> rows = rows(approved.approvedcoursesList);
		assertEquals(3, rows.size());
		assertTrue(rows.contains("ENG 122 | English Composition I"));
		ApprovedCourseDetailActivity course = open(ApprovedCourseDetailActivity.class,
				tap(approved, approved.approvedcoursesList, rows.indexOf("ENG 225 | Introduction to Film")));
		assertEquals("Film form, genre and the ways films make meaning.", course.approvedCourseDetailDescription.getText().toString());
	}
}
