/*
 * Robolectric tests for discussions: reading a topic and its reply threads, marking posts read,
 * refreshing, and writing replies to a topic or to a post through the preview and send flow. setUp
 * resets the server and fills the local store the way the dashboard and week view would, so
 * openTopic and openThread can start the screens from intents that carry the topic id, the course
 * and Week 1's unit. Tests read and edit the server's JSON through topicNode and find, then check
 * the lists with waitForRows and waitForThread, which wait until the background task has finished
 * and every row's author lookup is done. Holding the server object's lock keeps a fetch
 * outstanding while a screen is stopped, which is how the return-to-screen cases are built.
 */
package edu.solnorex.talon;

import static edu.solnorex.talon.JobTestSupport.inject;
import static edu.solnorex.talon.JobTestSupport.message;
import static edu.solnorex.talon.JobTestSupport.open;
import static edu.solnorex.talon.JobTestSupport.settle;
import static edu.solnorex.talon.JobTestSupport.waitForAlert;
import static edu.solnorex.talon.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowLooper;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseHierarchyUnit;
import edu.solnorex.talon.contracts.PostWithChildren;
import edu.solnorex.talon.models.ICourseHierarchyUnitsDb;
import edu.solnorex.talon.server.StandInServer;
import edu.solnorex.talon.services.IEnrolleesClient;
import edu.solnorex.talon.services.IHierarchyClient;
import edu.solnorex.talon.services.ITopicResponseCountsClient;
import edu.solnorex.talon.services.IUnitsClient;

/**
 * Read a topic, read a reply thread and mark replies read, reply to the topic, reply to a post.
 * Seed: ENG 122 (lms id 7401), Week 1 (unit 4101), thread 6101, topic 6111 "Introductions" with three threads;
 * the student is Jordan Reyes (person 1001).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DiscussionJobsTest {
	/**
	 * Reset for every test in setUp; tests edit its data to change what the screens fetch.
	 */
	private StandInServer server;
	/**
	 * The student's ENG 122 course, passed to every topic screen in its intent.
	 */
	private Course course;
	/**
	 * Week 1's stored unit, found in setUp; it stays null if the hierarchy holds no unit 4101.
	 */
	private CourseHierarchyUnit unit;

	/**
	 * Order matters here: the hierarchy must be stored before its units can be read back, and unit
	 * 4101's content must be stored before a topic in it can be opened.
	 */
	@Before
	public void setUp() {
		server = JobTestSupport.freshServer();
		// What the dashboard and the week view store before a topic cell can be tapped.
		course = JobTestSupport.course(JobTestSupport.STUDENT, JobTestSupport.STUDENT_PASSWORD, 7401);
		inject(IEnrolleesClient.class).FetchAndPersist(7401);
		inject(IHierarchyClient.class).FetchAndPersist(7401);
		// Keeps the unit whose id is 4101 and leaves unit unchanged for every other id, so the
		// last match wins.
		for (CourseHierarchyUnit u : inject(ICourseHierarchyUnitsDb.class).fetchPerCourse(7401)) {
			unit = u.getId() == 4101 ? u : unit;
		}
		inject(IUnitsClient.class).FetchAndPersist(7401, 4101);
	}

	@Test
	public void readATopic() {
		// The list has to wait for four rows: the header plus the topic's three threads.
		DiscussionTopicActivity activity = openTopic(6111).get();
		ListView list = waitForRows(activity, 4);

		View header = list.getChildAt(0);
		assertEquals("ENG 122 | Week 1 | Week 1 Discussion", text(header, R.id.weekDiscussion));
		assertEquals("Introductions", text(header, R.id.discussionTitle));
		assertTrue(text(header, R.id.discussionBody).startsWith("Tell us who you are"));
		assertEquals("7", text(header, R.id.totalReplies));
		// Newest first, each with its author, its replies and what is unread for the student.
		assertRow(list.getChildAt(1), "Marcus introducing himself", "Marcus B.", "0 Replies", "New");
		assertRow(list.getChildAt(2), "Priya here", "Priya N.", "1 Reply", "1 New");
		assertRow(list.getChildAt(3), "Hello from Jordan", "Jordan R.", "2 Replies", "1 New");
		// The student's own post is told apart by the profile's LMS id.
		int spotlight = activity.getResources().getColor(R.color.spotlight);
		assertEquals(spotlight, ((TextView) list.getChildAt(3).findViewById(R.id.topicAuthor)).getCurrentTextColor());
		assertTrue(spotlight != ((TextView) list.getChildAt(2).findViewById(R.id.topicAuthor)).getCurrentTextColor());
		assertEquals(View.GONE, activity.findViewById(R.id.noDiscussionEntriesText).getVisibility());

		// "Read More" opens the whole topic.
		header.findViewById(R.id.readLess).performClick();
		Intent full = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullDiscussionTopic.class.getName(), full.getComponent().getClassName());
		assertTrue(full.getStringExtra("FULL_DISCUSSION_TOPIC").contains("Tell us who you are"));
		FullDiscussionTopic fullTopic = Robolectric.buildActivity(FullDiscussionTopic.class, full).setup().get();
		fullTopic.findViewById(R.id.readLess).performClick();
		assertTrue(fullTopic.isFinishing());

		// Tapping the unread post marks it read on the server and opens its thread.
		list.getChildAt(1).performClick();
		// The tap on the row before this line both starts the thread screen and sends a mark-read
		// call to the server.
		Intent thread = shadowOf(activity).getNextStartedActivity();
		assertEquals(DiscussionResponseActivity.class.getName(), thread.getComponent().getClassName());
		// Row 1 is the newest thread, post 7007.
		assertEquals(7007, ((PostWithChildren) thread.getSerializableExtra("post")).getId());
		assertEquals(6111, thread.getLongExtra("topicId", 0));
		// The mark-read call runs in the background, so it is settled before the server's ReadBy
		// list is read.
		settle(activity);
		assertTrue(readBy(7007).contains("1001"));

		// Another student posts; Refresh asks the server again at once, inside the throttle minute.
		ObjectNode post = ((ArrayNode) topicNode(6111).get("Posts")).addObject();
		// The post date lies far ahead of the seeded posts, so the new post sorts first among the
		// threads.
		post.put("Id", 7099);
		post.put("AuthorId", 1003);
		post.put("PostDate", "2099-01-01 10:00:00Z");
		post.put("Title", "Late to the party");
		post.put("Body", "Marcus again.");
		// Empty ReadBy and Posts arrays make the new row show "New" and "0 Replies".
		post.putArray("ReadBy");
		post.putArray("Posts");
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		// The second Refresh arrives while the first is still loading; the list must still end
		// with exactly five rows.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh)); // again, while the first loads
		list = waitForRows(activity, 5);
		assertRow(list.getChildAt(1), "Late to the party", "Marcus B.", "0 Replies", "New");
		// The total is updated separately from the rows, so the test waits for it to read 8.
		waitUntil(() -> "8".equals(text(activity.discussionList.getChildAt(0), R.id.totalReplies)));
		settle(activity);
		// Both refreshes are over, so no progress dialog may stay on screen.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));

		// A row recycled before its author lookup ends: the late lookup leaves the post it now shows alone.
		View recycled = list.getAdapter().getView(1, null, list);
		// Row 1's view is recycled for position 4 while row 1's author lookup is still out.
		list.getAdapter().getView(4, recycled, list);
		// Spins until the main looper has a queued task, giving up after twenty seconds.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 20000; looper.isIdle() && System.currentTimeMillis() < end;) {
			Thread.yield();
		}
		// Runs only one queued task, so the lookup for position 4 has not yet landed.
		looper.runOneTask(); // the first lookup's end (tasks run one after another)
		// The stale lookup result belongs to the post the row used to show, so it must not be
		// written into the row.
		assertEquals("", text(recycled, R.id.topicAuthor));
		// The lookup for position 4's post, "Hello from Jordan", then fills in its author.
		waitUntil(() -> "Jordan R.".equals(text(recycled, R.id.topicAuthor)));
		settle(activity);
	}

	@Test
	public void aTopicWithoutPostsSaysSo() {
		// Stores Week 4's unit so that topic 6141 is known locally before it is opened.
		inject(IUnitsClient.class).FetchAndPersist(7401, 4104);
		DiscussionTopicActivity activity = openTopic(6141).get();
		// With no posts there are no rows to wait on, so this waits for the fetch task itself to
		// finish.
		waitUntil(() -> activity.topicThreadsTask != null && activity.topicThreadsTask.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noDiscussionEntriesText).getVisibility());
		// A count of 1 is the header row alone.
		assertEquals(1, activity.discussionPostAdapter.getCount());
		settle(activity);
	}

	/** A topic with a stored count and no stored posts: a fetch stopped by leaving, or one that failed, runs again on return. */
	@Test
	public void anUnstoredTopicIsFetchedOnReturn() {
		// Stores topic 6111's reply count in thread 6101 without storing its posts.
		inject(ITopicResponseCountsClient.class).FetchAndPersist(7401, 6101, 6111, false);
		ActivityController<DiscussionTopicActivity> topic;
		synchronized (server) { // the first fetch is still out when the screen is left
			// The screen is opened and stopped inside the lock, so its fetch is still out when the
			// screen is left.
			topic = openTopic(6111);
			topic.pause().stop();
		}
		// On return the fetch must run again; without that the list would never reach its four
		// rows.
		topic.restart().start().resume();
		waitForRows(topic.get(), 4);
		settle(topic.get());

		// Week 3's unit and the count for topic 6131 in thread 6103 are stored the same way.
		inject(IUnitsClient.class).FetchAndPersist(7401, 4103);
		inject(ITopicResponseCountsClient.class).FetchAndPersist(7401, 6103, 6131, false);
		((ObjectNode) topicNode(6131)).put("TopicId", 6139); // for now the server does not find it
		// The server data now holds no topic 6131, so this first fetch fails.
		ActivityController<DiscussionTopicActivity> week3 = openTopic(6131);
		// The failure shows error 1004; the positive button dismisses it.
		waitForAlert("Something went wrong. Please try again. (Error 1004)").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((ObjectNode) topicNode(6139)).put("TopicId", 6131);
		// The topic id is restored before the restart, so the fetch that runs on return can
		// succeed.
		week3.pause().stop().restart().start().resume(); // the loader shows again
		// Two rows: the header and the one post in topic 6131.
		waitForRows(week3.get(), 2);
		settle(week3.get());
		// The loader shown for the second fetch must be gone once its rows are in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void readAThreadAndMarkAReplyRead() {
		// The thread is reached as a user would, by tapping "Hello from Jordan" on the topic
		// screen.
		DiscussionResponseActivity activity = openThread();
		// Four rows: the post itself and its three replies.
		ViewGroup rows = waitForThread(activity, 4);

		// The thread, newest reply first under each post, indented by depth; the student's one unread reply.
		assertThreadRow(rows, 0, "Hello from Jordan", "Jordan R.", 0, View.INVISIBLE);
		assertThreadRow(rows, 1, "RE: Hello from Jordan", "Priya N.", 16, View.VISIBLE);
		assertThreadRow(rows, 2, "RE: Hello from Jordan", "Karen W.", 16, View.INVISIBLE);
		assertThreadRow(rows, 3, "RE: RE: Hello from Jordan", "Jordan R.", 32, View.INVISIBLE);
		// The first row's count covers the whole thread, which here has one unread reply.
		assertEquals("1 Unread", text(rows.getChildAt(0), R.id.responseUnread));
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.responseUnread).getVisibility());

		// Tapping the reply's dot marks it read on the server (PutSubPost), and the count follows.
		rows.getChildAt(1).findViewById(R.id.responseUnreadDot).performClick();
		// The count is refreshed after the server call returns, so the test waits for it to drop
		// to 0.
		waitUntil(() -> "0 Unread".equals(text(activity.discussionResponseList.getChildAt(0), R.id.responseUnread)));
		// The reply whose dot was tapped is post 7004; its ReadBy must now list the student,
		// person 1001.
		assertTrue(readBy(7004).contains("1001"));
		assertEquals(View.INVISIBLE, activity.discussionResponseList.getChildAt(1).findViewById(R.id.responseUnreadDot).getVisibility());
		settle(activity);
	}

	/** The thread's fetch, or its refresh, still out when the screen is left runs again on return, and the loader goes. */
	@Test
	public void aThreadStoppedWhileFetchingFetchesOnReturn() {
		// Builds the intent first, outside the lock, because threadIntent itself needs the server
		// to answer.
		Intent intent = threadIntent();
		ActivityController<DiscussionResponseActivity> thread;
		synchronized (server) {
			// Setup starts the thread fetch, which cannot finish while the lock is held, and the
			// screen is stopped with it still out.
			thread = Robolectric.buildActivity(DiscussionResponseActivity.class, intent).setup();
			thread.pause().stop();
		}
		thread.restart().start().resume();
		DiscussionResponseActivity activity = thread.get();
		// The restarted screen fetches again and fills all four rows.
		waitForThread(activity, 4);

		synchronized (server) {
			// The refresh is started and the screen stopped while the lock keeps that refresh from
			// finishing.
			activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
			thread.pause().stop();
		}
		thread.restart().start().resume();
		// After return both the refreshing flag and the loader dialog have to clear.
		waitUntil(() -> !activity.refreshing && !ShadowDialog.getLatestDialog().isShowing());
		settle(activity);
	}

	@Test
	public void replyToATopic() {
		ActivityController<DiscussionTopicActivity> topic = openTopic(6111);
		waitForRows(topic.get(), 4);
		// The reply button starts the reply screen, which is then built from the recorded intent.
		topic.get().replyButton.performClick();
		TopicReplyActivity reply = Robolectric.buildActivity(TopicReplyActivity.class,
				shadowOf(topic.get()).getNextStartedActivity()).setup().get();
		// trim() drops the padding around the title being quoted.
		assertEquals("Introductions", reply.replyToPostTitle.getText().toString().trim());
		// The quoted topic is read back from the web view to check it was loaded as raw HTML.
		ShadowWebView.LoadDataWithBaseURL body = shadowOf(reply.expandedReplyBodyDescription).getLastLoadDataWithBaseURL();
		assertTrue("the topic is loaded as it is, not URL-encoded", body != null && body.data.startsWith("<p>Tell us who you are"));

		reply.newPostSubject.setText("My goal");
		reply.newPostBody.setText("Shorter sentences.\nFewer commas.");
		DiscussionPreviewActivity preview = preview(reply);
		assertEquals("My goal", preview.previewTitleTextView.getText().toString());
		// The preview adds a blank line, then the signature from the profile: name, role and
		// email, each on its own line.
		assertEquals("Shorter sentences.\nFewer commas.\n\nJordan Reyes\nStudent\njordan.reyes@student.solnorex.edu",
				preview.previewBodyTextView.getText().toString());
		// send confirms the post and returns the result intent carrying the new post's id.
		Intent result = send(preview);
		long newPostId = result.getLongExtra("newPostId", -1);

		JsonNode saved = find(topicNode(6111).path("Posts"), newPostId);
		assertEquals("My goal", saved.path("Title").asText());
		// The server stores the body with each newline turned into <br/>, signature included.
		assertEquals("Shorter sentences.<br/>Fewer commas.<br/><br/>Jordan Reyes<br/>Student<br/>jordan.reyes@student.solnorex.edu",
				saved.path("Body").asText());
		// The preview's OK result is handed back to the reply screen, which then finishes.
		shadowOf(reply).receiveResult(preview.getIntent(), Activity.RESULT_OK, result);
		assertTrue(reply.isFinishing());

		// Back on the topic: the reply is the newest post and the total went up.
		topic.pause().stop().restart().start().resume();
		ListView list = waitForRows(topic.get(), 5);
		assertEquals("My goal", text(list.getChildAt(1), R.id.replyTitle));
		assertEquals("Jordan R.", text(list.getChildAt(1), R.id.topicAuthor));
		assertEquals("8", text(list.getChildAt(0), R.id.totalReplies));
		settle(topic.get());
	}

	@Test
	public void replyMistakesAndTheSavedSignature() {
		// One reply screen is used for every case below, so each keeps the state the one before it
		// left.
		DiscussionTopicActivity topic = openTopic(6111).get();
		topic.replyButton.performClick();
		Intent replyIntent = shadowOf(topic).getNextStartedActivity();
		TopicReplyActivity reply = Robolectric.buildActivity(TopicReplyActivity.class, replyIntent).setup().get();

		// No subject: the preview error, and no preview.
		reply.newPostBody.setText("Body without a subject");
		// The body is set on the line before but the subject is empty, so the preview is refused.
		reply.newPostSubmit.performClick();
		assertDialog("Missing Information", "Please enter both a subject and a message.");
		assertEquals(null, shadowOf(reply).getNextStartedActivity());

		// Back with text asks first; No keeps the draft.
		reply.onBackPressed();
		// onBackPressed, called on the line before, asks first because the body has text.
		AlertDialog discard = assertDialog("Discard Changes", "Your changes will be lost. Do you want to leave?");
		// The negative button is No, which keeps the screen and its draft.
		discard.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(!reply.isFinishing());

		// A subject of spaces passes the screen but not the server: its error shows, Ok closes the preview.
		reply.newPostSubject.setText("   ");
		// Spaces pass the screen's own check, so the preview opens.
		DiscussionPreviewActivity preview = preview(reply);
		preview.postButton.performClick();
		// Confirms the post; the server then rejects the blank subject.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirm dialog stays the latest until the server answers, so this waits for the
		// Error alert to replace it.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals("Error"));
		AlertDialog error = assertDialog("Error", "Something went wrong. Please try again. (Error 1004)");
		// The neutral button is Ok, which closes the preview.
		error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitUntil(preview::isFinishing);
		// A refused post returns RESULT_CANCELED, so the reply screen stays open.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());

		// The signature the user saved in the preferences is the one put under the post.
		UserPreferencesActivity preferences = Robolectric.buildActivity(UserPreferencesActivity.class).setup().get();
		preferences.signatureName.setText("J. Reyes");
		preferences.signatureTitle.setText("Communication major");
		// An empty email leaves the email line out of the signature.
		preferences.signatureEmail.setText("");
		preferences.saveButton.performClick();
		// A real subject lets the preview open; the body is still the one typed earlier.
		reply.newPostSubject.setText("Signed");
		preview = preview(reply);
		// The saved name and title follow a blank line, and no email line is added because the
		// email was saved empty.
		assertEquals("Body without a subject\n\nJ. Reyes\nCommunication major", preview.previewBodyTextView.getText().toString());
		settle(topic);
	}

	@Test
	public void replyToAPost() {
		((ObjectNode) find(topicNode(6111).path("Posts"), 7002)).put("Body", "Welcome! Aim for 100% clarity (tip #1).");
		// A topic longer than the screen, so the thread scrolls to the new reply.
		((ObjectNode) topicNode(6111)).put("Body", String.join("", Collections.nCopies(200, "Tell us who you are.<br>")));
		// The post and topic bodies were changed after setUp stored them, so the unit is stored
		// again to pick up the edits.
		inject(IUnitsClient.class).FetchAndPersist(7401, 4101);
		DiscussionResponseActivity thread = openThread();
		ViewGroup rows = waitForThread(thread, 4);
		// Row 2 is Karen W.'s reply, post 7002, whose body now holds % and # signs that
		// URL-encoding would change.
		rows.getChildAt(2).findViewById(R.id.responseReply).performClick();
		Intent replyRequest = shadowOf(thread).getNextStartedActivity();

		// The subject is prefilled, so Back with an empty body leaves at once.
		PostReplyActivity unused = Robolectric.buildActivity(PostReplyActivity.class, replyRequest).setup().get();
		// This extra screen is built from the same request only to check Back; the real reply uses
		// a second one below.
		unused.onBackPressed();
		assertTrue(unused.isFinishing());

		PostReplyActivity reply = Robolectric.buildActivity(PostReplyActivity.class, replyRequest).setup().get();
		// The subject copies the replied-to post's title as it is, without adding another prefix.
		assertEquals("RE: Hello from Jordan", reply.newPostSubject.getText().toString().trim());
		assertEquals("Re: Karen W.", reply.postReplyToTitle.getText().toString());
		ShadowWebView.LoadDataWithBaseURL quoted = shadowOf(reply.expandedPostReplyBody).getLastLoadDataWithBaseURL();
		// An exact match proves the body reached the web view without encoding.
		assertTrue("the post is loaded as it is, not URL-encoded", quoted != null && quoted.data.equals("Welcome! Aim for 100% clarity (tip #1)."));
		reply.newPostBody.setText("Thank you!");
		DiscussionPreviewActivity preview = preview(reply);
		// A reply to a post is not top level; that choice decides where the server files it.
		assertEquals(false, preview.isTopLevel);
		Intent result = send(preview);
		long newPostId = result.getLongExtra("newPostId", -1);
		// The new post is found among 7002's own replies, not among the topic's threads.
		assertEquals("RE: Hello from Jordan", find(find(topicNode(6111).path("Posts"), 7002).path("Posts"), newPostId).path("Title").asText().trim());

		shadowOf(reply).receiveResult(preview.getIntent(), Activity.RESULT_OK, result);
		assertTrue(reply.isFinishing());
		// The thread screen receives the reply screen's result as if its request had returned.
		shadowOf(thread).receiveResult(replyRequest, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
		// The reply shows under the post it answers, newest first.
		rows = waitForThread(thread, 5);
		// The new reply goes under Karen's at depth 32 and, as the newest, above Jordan's older
		// reply, which moves to row 4.
		assertThreadRow(rows, 3, "RE: Hello from Jordan", "Jordan R.", 32, View.INVISIBLE);
		// Only the first ten characters are compared because the signature follows the text.
		assertEquals("Thank you!", text(rows.getChildAt(3), R.id.responseBody).substring(0, 10));
		// The row's top inside the scroll view is the list's top plus the row's top, minus the
		// scroll offset. It must fall inside the visible height, which the long topic body only
		// allows if the view scrolled to the reply.
		int top = rows.getTop() + rows.getChildAt(3).getTop() - thread.responseScrollView.getScrollY();
		assertTrue("reply at " + top, top >= 0 && top < thread.responseScrollView.getHeight());
		settle(thread);
	}

	/** Preview pressed on a reply screen: the preview it opens for a result. */
	private static DiscussionPreviewActivity preview(Activity reply) {
		// topButton is the reply screen's Preview button; open builds the preview from the intent
		// it recorded.
		reply.findViewById(R.id.topButton).performClick();
		return open(DiscussionPreviewActivity.class, shadowOf(reply).getNextStartedActivity());
	}

	/** Send, confirmed: the result the preview returns once the post is saved. */
	private static Intent send(DiscussionPreviewActivity preview) {
		// The post button asks for confirmation first, and only the positive answer sends.
		preview.postButton.performClick();
		assertDialog("Post Reply", "Are you sure you want to post this?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The preview finishes once the server has saved the post, so this waits for it.
		waitUntil(preview::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		return shadowOf(preview).getResultIntent();
	}

	private static AlertDialog assertDialog(String title, String message) {
		// Waits for an alert with this message, then checks its title and returns it so the caller
		// can press a button.
		AlertDialog dialog = waitForAlert(message);
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private DiscussionResponseActivity openThread() {
		// Every thread test starts from the same tapped "Hello from Jordan" row.
		return Robolectric.buildActivity(DiscussionResponseActivity.class, threadIntent()).setup().get();
	}

	/** A reply thread's entry: the topic's "Hello from Jordan" row tapped. */
	private Intent threadIntent() {
		DiscussionTopicActivity topic = openTopic(6111).get();
		ListView list = waitForRows(topic, 4);
		// Row 3 is the oldest thread, "Hello from Jordan".
		list.getChildAt(3).performClick();
		Intent thread = shadowOf(topic).getNextStartedActivity();
		// Settles the topic screen so its background work is done before the thread screen starts.
		settle(topic);
		return thread;
	}

	private static ViewGroup waitForThread(DiscussionResponseActivity activity, int rows) {
		ViewGroup list = activity.discussionResponseList;
		// Ready only when the fetch task has finished, the row count matches and every row's
		// progress bar is gone, which shows its author lookup is done.
		waitUntil(() -> {
			if (activity.topicThreadsTask == null || activity.topicThreadsTask.getStatus() != AsyncTask.Status.FINISHED
					|| list.getChildCount() != rows) {
				return false;
			}
			for (int i = 0; i < rows; i++) {
				if (list.getChildAt(i).findViewById(R.id.progressBar_verify_friends).getVisibility() != View.GONE) {
					return false;
				}
			}
			return true;
		});
		return list;
	}

	private static void assertThreadRow(ViewGroup rows, int index, String title, String author, int indent, int dot) {
		View row = rows.getChildAt(index);
		assertEquals(title, text(row, R.id.responseTitle).trim());
		assertEquals(author, text(row, R.id.responseAuthor));
		// The indent is read from the left margin of the row's inner layout.
		assertEquals(indent, ((LinearLayout.LayoutParams) row.findViewById(R.id.responseLayout).getLayoutParams()).leftMargin);
		assertEquals(dot, row.findViewById(R.id.responseUnreadDot).getVisibility());
	}

	private ActivityController<DiscussionTopicActivity> openTopic(long topicId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussionTopicActivity.class);
		intent.putExtra("topicId", topicId);
		intent.putExtra("unit", unit);
		intent.putExtra("course", course);
		// Returns the controller and not the activity, so tests can drive pause, stop and restart
		// themselves.
		return Robolectric.buildActivity(DiscussionTopicActivity.class, intent).setup();
	}

	/** The list once it holds rows (header included) and every row's author is filled in. */
	private static ListView waitForRows(DiscussionTopicActivity activity, int rows) {
		ListView list = activity.discussionList;
		// Also waits while a refresh is running, since the rows it will replace may already match
		// the count.
		waitUntil(() -> {
			if (activity.refreshing || activity.topicThreadsTask == null
					|| activity.topicThreadsTask.getStatus() != AsyncTask.Status.FINISHED
					|| list.getAdapter().getCount() != rows || list.getChildCount() != rows) {
				return false;
			}
			// Starts at 1 because the header row has no author lookup.
			for (int i = 1; i < rows; i++) {
				if (list.getChildAt(i).findViewById(R.id.progressBar_verify_friends).getVisibility() != View.GONE) {
					return false;
				}
			}
			return true;
		});
		return list;
	}

	private static void assertRow(View row, String title, String author, String replies, String unread) {
		assertEquals(title, text(row, R.id.replyTitle));
		assertEquals(author, text(row, R.id.topicAuthor));
		// The time text must hold more than the " | " separator, which proves a time was filled
		// in.
		assertTrue(text(row, R.id.topicTime).length() > " | ".length());
		assertEquals(replies, text(row, R.id.numReplies));
		assertEquals(View.VISIBLE, row.findViewById(R.id.unreadRepliesBox).getVisibility());
		assertEquals(unread, text(row, R.id.unreadReplies));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private JsonNode topicNode(long topicId) {
		// Walks Courses, Units, Discussions and Topics, returning the live node, so edits change
		// what the server serves; gives null when no topic has the id.
		for (JsonNode c : server.data().path("Courses")) {
			for (JsonNode u : c.path("Units")) {
				for (JsonNode d : u.path("Discussions")) {
					for (JsonNode t : d.path("Topics")) {
						if (t.path("TopicId").asLong() == topicId) {
							return t;
						}
					}
				}
			}
		}
		return null;
	}

	private String readBy(long postId) {
		// Looks only inside topic 6111 and gives the ReadBy array's JSON text, so callers check
		// the id as a substring.
		return String.valueOf(find(topicNode(6111).path("Posts"), postId).path("ReadBy"));
	}

	/**
	 * Depth first: each post is tested before its replies, and null comes back only when no post
	 * at any depth has the id.
	 */
	private static JsonNode find(JsonNode posts, long id) {
		for (JsonNode p : posts) {
			if (p.path("Id").asLong() == id) {
				return p;
			}
			// A post without a Posts field yields a missing node, which has no elements, so the
			// recursion ends there.
			JsonNode found = find(p.path("Posts"), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
