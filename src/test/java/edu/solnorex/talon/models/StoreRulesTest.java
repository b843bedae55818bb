/*
 * Checks the query rules of the stores the jobs read, each store taken from the app's injector
 * through JobTestSupport.inject. Every test adds rows through a store and then reads them back. A
 * changed filter, order or window bound therefore shows up as a different id list. The ids helper
 * flattens a result to a printed list of longs for those comparisons, and the last test writes
 * from two threads at once.
 */
package edu.solnorex.talon.models;

import static edu.solnorex.talon.JobTestSupport.inject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.ToLongFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import edu.solnorex.talon.contracts.Assignment;
import edu.solnorex.talon.contracts.CalendarItem;
import edu.solnorex.talon.contracts.Discussion;
import edu.solnorex.talon.contracts.Enrollee;
import edu.solnorex.talon.contracts.Post;
import edu.solnorex.talon.contracts.PostWithChildren;
import edu.solnorex.talon.contracts.Topic;

/**
 * The rules the jobs read the stores by, on the stores the app's injector hands out.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

	@Test
	public void perCourseUnitFetchesAndDeletesKeepToTheirCourseAndUnit() {
		// Assignment 2 is the only row in course 100, unit 2. Deleting that pair and then adding 5
		// there shows that the delete touched nothing else and that later adds to the pair are
		// kept: unit 1 still gives 1 and 4 in the order added, and course 200 keeps 3.
		IAssignmentsDb assignments = inject(IAssignmentsDb.class);
		assignments.addAssignment(assignment(1, 100, 1));
		assignments.addAssignment(assignment(2, 100, 2));
		assignments.addAssignment(assignment(3, 200, 1));
		assignments.addAssignment(assignment(4, 100, 1));

		assignments.deletePerCourseUnit(100, 2);
		assignments.addAssignment(assignment(5, 100, 2));

		assertEquals("[1, 4]", ids(assignments.fetchPerCourseUnit(100, 1), Assignment::getId));
		assertEquals("[5]", ids(assignments.fetchPerCourseUnit(100, 2), Assignment::getId));
		assertEquals("[3]", ids(assignments.fetchPerCourseUnit(200, 1), Assignment::getId));

		IDiscussionsDb discussions = inject(IDiscussionsDb.class);
		// Discussion 11 is in unit 0 and 12 is in course 200, so only 10 matches course 100, unit
		// 1; reading its unit id back also checks that the field survives storage.
		discussions.addDiscussion(discussion(10, 100, 1));
		discussions.addDiscussion(discussion(11, 100, 0));
		discussions.addDiscussion(discussion(12, 200, 1));

		List<Discussion> unit = discussions.fetchPerCourseUnit(100, 1);
		assertEquals(1, unit.size());
		assertEquals(10, unit.get(0).getId());
		assertEquals(1, unit.get(0).getUnitId());
	}

	@Test
	public void calendarWindowTakesItsStartAndLeavesItsEnd() {
		ICalendarItemsDb calendar = inject(ICalendarItemsDb.class);
		// clear() drops the current time, so day becomes local midnight of 10 March and
		// nextMidnight the start of 11 March.
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(2026, Calendar.MARCH, 10);
		long midnight = day.getTimeInMillis();
		day.add(Calendar.DAY_OF_MONTH, 1);
		long nextMidnight = day.getTimeInMillis();

		calendar.addCalendarItem(item(1, nextMidnight));
		calendar.addCalendarItem(item(2, midnight + 60000));
		calendar.addCalendarItem(item(3, midnight - 1));
		calendar.addCalendarItem(item(4, midnight));
		calendar.addCalendarItem(item(5, nextMidnight - 1));

		// The day holds 4 at midnight, 2 a minute later and 5 one millisecond before the next
		// midnight, listed in time order rather than insertion order; 3 (one millisecond early)
		// and 1 (exactly the next midnight) fall outside.
		assertEquals("[4, 2, 5]", ids(calendar.fetchForDate(new Date(midnight)), CalendarItem::getItemId));
		// Moving the start back one millisecond takes in 3, while 1, sitting exactly on the end,
		// stays out, so both queries include the start and exclude the end.
		assertEquals("[3, 4, 2, 5]", ids(calendar.fetchBetweenDates(new Date(midnight - 1), new Date(nextMidnight)), CalendarItem::getItemId));

		CalendarItem read = calendar.fetchForDate(new Date(midnight)).get(0);
		assertEquals(CalendarItem.ItemType.ASSIGNMENT, read.getItemType());
		assertEquals(CalendarItem.DateType.END, read.getDateType());
	}

	@Test
	public void fetchPerThreadFindsTheThreadsFirstTopic() {
		ITopicsDb topics = inject(ITopicsDb.class);
		topics.addTopic(topic(31, 7));
		topics.addTopic(topic(32, 8));
		topics.addTopic(topic(33, 8));

		// Topics 32 and 33 share thread 8, and the first one added is returned; a thread without
		// topics gives null rather than throwing.
		assertEquals(32, topics.fetchPerThread(8).getId());
		assertNull(topics.fetchPerThread(9));
	}

	@Test
	public void threadsComeAsTreesAndAThreadDepthFirstAfterItsRoot() {
		IAllPostsDb posts = inject(IAllPostsDb.class);
		posts.addPost(post(1, 0, "2026-01-01 10:00:00Z"));
		posts.addPost(post(2, 1, "2026-01-02 10:00:00Z"));
		posts.addPost(post(3, 1, "2026-01-03 10:00:00Z"));
		posts.addPost(post(4, 2, "2026-01-04 10:00:00Z"));
		posts.addPost(post(5, 0, "2026-01-05 10:00:00Z"));
		PostWithChildren otherTopic = post(6, 0, "2026-01-06 10:00:00Z");
		otherTopic.setTopicId(51);
		posts.addPost(otherTopic);

		// Roots are the posts of topic 50 with parent 0, so 6 (topic 51) is left out, and 5, dated
		// and numbered after 1, comes first. Root 1 carries two posts although three lie below it;
		// root 5 carries none.
		List<PostWithChildren> threads = posts.fetchTopicThreads(50);
		assertEquals("[5, 1]", ids(threads, PostWithChildren::getId));
		assertEquals(2, threads.get(1).getPosts().length);
		assertEquals(0, threads.get(0).getPosts().length);

		PostWithChildren root = threads.get(1);
		// The thread lists the root and then its replies depth-first: the later reply 3 comes
		// ahead of 2, and 4 comes right after its parent 2, at depths 0, 1, 1 and 2.
		List<PostWithChildren> thread = posts.fetchThread(50, root);
		assertEquals("[1, 3, 2, 4]", ids(thread, PostWithChildren::getId));
		assertEquals(root, thread.get(0));
		assertEquals("[0, 1, 1, 2]", ids(thread, PostWithChildren::getDepth));

		posts.deletePerTopic(50);
		assertEquals(0, posts.fetchTopicThreads(50).size());
		assertEquals(1, posts.fetchTopicThreads(51).size());
	}

	@Test
	public void facultyAreTheCoursesInstructors() {
		IEnrolleesDb enrollees = inject(IEnrolleesDb.class);
		enrollees.addEnrollee(enrollee(2001, 100, IEnrolleesDb.ROLE_INSTRUCTOR));
		enrollees.addEnrollee(enrollee(1001, 100, IEnrolleesDb.ROLE_STUDENT));
		enrollees.addEnrollee(enrollee(2002, 100, IEnrolleesDb.ROLE_INSTRUCTOR));
		enrollees.addEnrollee(enrollee(2003, 200, IEnrolleesDb.ROLE_INSTRUCTOR));

		// Student 1001 and course 200's instructor 2003 drop out, leaving instructors 2001 and
		// 2002.
		assertEquals("[2001, 2002]", enrollees.fetchFacultyByCourseId(100).toString());
	}

	@Test
	public void aFirstResponseCountsOne() {
		IPostResponseCountsDb postCounts = inject(IPostResponseCountsDb.class);
		// Neither id has a count yet, so increment has to create one at 1 rather than require an
		// existing row.
		postCounts.increment(7001);
		assertEquals(1, postCounts.fetchByPostId(7001).getTotal());

		ITopicResponseCountsDb topicCounts = inject(ITopicResponseCountsDb.class);
		topicCounts.increment(6111);
		assertEquals(1, topicCounts.fetchByTopicId(6111).getTotal());
	}

	@Test
	public void postsAddedFromTwoThreadsAtOnceKeepTheirOwnFields() throws InterruptedException {
		IPostsDb posts = inject(IPostsDb.class);
		List<Thread> threads = new ArrayList<Thread>();
		// Both threads add ids 1 to 300, one thread into topic 60 and the other into topic 61, so
		// the same id in two topics must make two separate rows.
		for (long topicId = 60; topicId <= 61; topicId++) {
			final long topic = topicId;
			threads.add(new Thread(() -> {
				for (long id = 1; id <= 300; id++) {
					Post post = new Post();
					post.setId(id);
					post.setTopicId(topic);
					post.setTitle("topic " + topic);
					posts.addPost(post);
				}
			}));
		}
		// Starting both threads before joining either lets the inserts overlap; the joins make
		// every insert finish before the reads.
		threads.forEach(Thread::start);
		for (Thread thread : threads)
			thread.join();

		for (long topicId = 60; topicId <= 61; topicId++) {
			List<Post> stored = posts.fetchAllPerTopic(topicId);
			assertEquals(300, stored.size());
			for (Post post : stored)
				assertEquals("topic " + topicId, post.getTitle());
		}
	}

	private static Enrollee enrollee(long id, long courseId, String role) {
		Enrollee enrollee = new Enrollee();
		enrollee.setId(id);
		enrollee.setCourseId(courseId);
		enrollee.setRole(role);
		return enrollee;
	}

	private static Assignment assignment(long id, long courseId, long unitId) {
		Assignment assignment = new Assignment();
		assignment.setId(id);
		assignment.setCourseId(courseId);
		assignment.setUnitId(unitId);
		return assignment;
	}

	private static Discussion discussion(long id, long courseId, long unitId) {
		Discussion discussion = new Discussion();
		discussion.setId(id);
		discussion.setCourseId(courseId);
		discussion.setUnitId(unitId);
		return discussion;
	}

	private static CalendarItem item(long itemId, long dateUnix) {
		CalendarItem item = new CalendarItem();
		item.setItemId(itemId);
		item.setItemType(CalendarItem.ItemType.ASSIGNMENT);
		item.setDateType(CalendarItem.DateType.END);
		item.setDateUnix(dateUnix);
		return item;
	}

	private static Topic topic(long id, long threadId) {
		Topic topic = new Topic();
		topic.setId(id);
		topic.setThreadId(threadId);
		return topic;
	}

	private static PostWithChildren post(long id, long parentPostId, String postDate) {
		PostWithChildren post = new PostWithChildren();
		post.setId(id);
		post.setTopicId(50);
		post.setParentPostId(parentPostId);
		post.setPostDate(postDate);
		return post;
	}

	/**
	 * Mapping each element to a long and printing the list gives strings such as [1, 4], so whole
	 * results can be compared in order.
	 */
	private static <T> String ids(List<T> list, ToLongFunction<T> id) {
		List<Long> ids = new ArrayList<Long>();
		for (T t : list)
			ids.add(id.applyAsLong(t));
		return ids.toString();
	}
}
