package edu.solnorex.talon.services;

import static edu.solnorex.talon.JobTestSupport.inject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import edu.solnorex.talon.JobTestSupport;
import edu.solnorex.talon.contracts.Assignment;
import edu.solnorex.talon.contracts.CalendarItem;
import edu.solnorex.talon.contracts.CourseHierarchyUnit;
import edu.solnorex.talon.contracts.Discussion;
import edu.solnorex.talon.contracts.Exam;
import edu.solnorex.talon.contracts.Post;
import edu.solnorex.talon.contracts.PostRequest;
import edu.solnorex.talon.contracts.PostWithChildren;
import edu.solnorex.talon.contracts.Topic;
import edu.solnorex.talon.models.IAllPostsDb;
import edu.solnorex.talon.models.IAssignmentsDb;
import edu.solnorex.talon.models.ICalendarItemsDb;
import edu.solnorex.talon.models.ICourseHierarchyUnitsDb;
import edu.solnorex.talon.models.ICurrentUnitDb;
import edu.solnorex.talon.models.IDiscussionsDb;
import edu.solnorex.talon.models.IExamsDb;
import edu.solnorex.talon.models.IInstructorGuidanceDb;
import edu.solnorex.talon.models.IPostReadStatusesDb;
import edu.solnorex.talon.models.IWeekOverviewDb;

/**
 * What each new client leaves in its stores, from the stand-in server's seed (student jstudent, course
 * ENG 122 = lms id 7401, Week 1 = unit 4101, its discussion thread 6101 with topic 6111).
 */
@RunWith(RobolectricTestRunner.class)
public class NewClientsPersistTest {

	@Before
	public void setUp() {
		JobTestSupport.freshServer();
		JobTestSupport.signIn(JobTestSupport.STUDENT, JobTestSupport.STUDENT_PASSWORD);
	}

	@Test
	public void allPostsStoresTheTopicsTreeAndASavedReplyJoinsIt() {
		assertEquals(200, inject(IAllPostsClient.class).FetchAndPersist(7401, 6101, 6111, false).getStatusCode());

		IAllPostsDb allPosts = inject(IAllPostsDb.class);
		List<PostWithChildren> threads = allPosts.fetchTopicThreads(6111);
		assertEquals("[7001, 7005, 7007]", ids(threads));
		PostWithChildren root = null;
		for (PostWithChildren thread : threads) {
			root = thread.getId() == 7001 ? thread : root;
		}
		assertEquals(2, root.getPosts().length);
		assertEquals("[7001, 7002, 7003, 7004]", ids(allPosts.fetchThread(6111, root)));

		PostRequest reply = new PostRequest();
		reply.setTitle("RE: Introductions");
		reply.setBody("Hello from the test.");
		ServiceResponse<Post[]> saved = inject(IAllPostsClient.class).save(7401, 6101, 6111, 7004, reply);
		long newPostId = saved.getResponse()[0].getId();

		PostWithChildren stored = null;
		for (PostWithChildren post : allPosts.fetchThread(6111, root)) {
			stored = post.getId() == newPostId ? post : stored;
		}
		assertEquals(7004, stored.getParentPostId());
		assertEquals(2, stored.getDepth());
	}

	@Test
	public void unitsStoreEachUnitsContentUnderItsCourseAndUnit() {
		assertEquals(200, inject(IUnitsClient.class).FetchAndPersist(7401, 4101).getStatusCode());
		assertEquals(200, inject(IUnitsClient.class).FetchCommonAndPersist(7401).getStatusCode());

		List<Assignment> assignments = inject(IAssignmentsDb.class).fetchPerCourseUnit(7401, 4101);
		assertEquals(1, assignments.size());
		assertEquals(5001, assignments.get(0).getId());
		List<Exam> exams = inject(IExamsDb.class).fetchPerCourseUnit(7401, 4101);
		assertEquals(1, exams.size());
		assertEquals(5101, exams.get(0).getId());
		assertEquals(1, inject(IInstructorGuidanceDb.class).fetchPerCourseUnit(7401, 4101).size());
		assertEquals(1, inject(IWeekOverviewDb.class).fetchPerCourseUnit(7401, 4101).size());

		List<Discussion> week1 = inject(IDiscussionsDb.class).fetchPerCourseUnit(7401, 4101);
		assertEquals(1, week1.size());
		List<Long> topicIds = new ArrayList<>();
		for (Topic topic : week1.get(0).getTopics()) {
			topicIds.add(topic.getId());
		}
		assertEquals("[6111, 6112]", topicIds.toString());

		// The common unit is unit 0.
		List<Discussion> common = inject(IDiscussionsDb.class).fetchPerCourseUnit(7401, 0);
		assertEquals(1, common.size());
		assertEquals(6100, common.get(0).getId());
	}

	@Test
	public void hierarchyStoresTheCoursesUnitsAndItsCurrentUnit() {
		assertEquals(200, inject(IHierarchyClient.class).FetchAndPersist(7401).getStatusCode());

		List<Long> unitIds = new ArrayList<>();
		for (CourseHierarchyUnit unit : inject(ICourseHierarchyUnitsDb.class).fetchPerCourse(7401)) {
			unitIds.add(unit.getId());
		}
		assertEquals("[4101, 4102, 4103, 4104, 4105]", unitIds.toString());
		assertTrue(unitIds.contains(inject(ICurrentUnitDb.class).fetchByCourse(7401).getCurrentUnitId()));
	}

	@Test
	public void calendarStoresTheStudentsDates() {
		assertEquals(200, inject(ICalendarClient.class).FetchAndPersist().getStatusCode());

		Calendar from = Calendar.getInstance();
		from.add(Calendar.YEAR, -1);
		Calendar to = Calendar.getInstance();
		to.add(Calendar.YEAR, 1);
		boolean assignmentFound = false;
		for (CalendarItem item : inject(ICalendarItemsDb.class).fetchBetweenDates(from.getTime(), to.getTime())) {
			assignmentFound |= item.getItemType() == CalendarItem.ItemType.ASSIGNMENT && item.getItemId() == 5001
					&& item.getCourseId() == 7401;
		}
		assertTrue(assignmentFound);
	}

	@Test
	public void assignmentsAddWhatIsMissingAndLeaveTheUnitsRows() {
		inject(IUnitsClient.class).FetchAndPersist(7401, 4101);

		assertEquals(200, inject(IAssignmentsClient.class).FetchAndPersist(7401).getStatusCode());

		IAssignmentsDb assignments = inject(IAssignmentsDb.class);
		assertNotNull(assignments.fetchAssignment(5003));
		assertEquals(1, assignments.fetchPerCourseUnit(7401, 4101).size());
		assertEquals(0, assignments.fetchPerCourseUnit(7401, 0).size());
	}

	@Test
	public void putSubPostMarksTheReplyReadOnTheServerAndInTheStore() {
		IPostReadStatusesClient client = inject(IPostReadStatusesClient.class);
		client.FetchAndPersist(7401, 6101, 6111, 7004, false);
		assertEquals(Boolean.FALSE, inject(IPostReadStatusesDb.class).fetchByPostId(7004).getReadStatus());

		assertEquals(204, client.PutSubPost(7401, 6101, 6111, 7001, 7004).getStatusCode());

		assertEquals(Boolean.TRUE, inject(IPostReadStatusesDb.class).fetchByPostId(7004).getReadStatus());
		client.FetchAndPersist(7401, 6101, 6111, 7004, true);
		assertEquals(Boolean.TRUE, inject(IPostReadStatusesDb.class).fetchByPostId(7004).getReadStatus());
	}

	/** The ids in ascending order: the store lists siblings newest first. */
	private static String ids(List<? extends Post> posts) {
		List<Long> ids = new ArrayList<>();
		for (Post post : posts) {
			ids.add(post.getId());
		}
		Collections.sort(ids);
		return ids.toString();
	}
}
