/*
 * Shows one unit's content as a two-column grid of assignments, exams, week overviews and
 * instructor guidance, and a list of discussion topics. setCourse and setUnit must be called
 * before the tasks run, or they skip their work. In onCreate, UnitTask refreshes the unit from the
 * service and starts one response-count task per stored topic. When a response comes back,
 * UnitTask sets unitTaskCompleted and starts PopulateData again. onViewCreated also starts
 * PopulateData right away from the local stores. The topic list is filled, and the loader hidden,
 * only on a pass after unitTaskCompleted is true.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import edu.solnorex.talon.contracts.Assignment;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseHierarchyUnit;
import edu.solnorex.talon.contracts.Discussion;
import edu.solnorex.talon.contracts.Exam;
import edu.solnorex.talon.contracts.InstructorGuidance;
import edu.solnorex.talon.contracts.Topic;
import edu.solnorex.talon.contracts.WeekOverview;
import edu.solnorex.talon.models.IAssignmentsDb;
import edu.solnorex.talon.models.IDiscussionsDb;
import edu.solnorex.talon.models.IExamsDb;
import edu.solnorex.talon.models.IInstructorGuidanceDb;
import edu.solnorex.talon.models.IWeekOverviewDb;
import edu.solnorex.talon.services.ITopicResponseCountsClient;
import edu.solnorex.talon.services.IUnitsClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.errors.ErrorHandler;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.InstructorGuidanceAssignmentAdapter;
import edu.solnorex.talon.adapters.TopicAdapter;
import edu.solnorex.talon.widget.LinearGridView;
import edu.solnorex.talon.widget.LinearListView;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ResourcesProvider;

public class WeekViewFragment extends TalonFragment {

	protected CourseHierarchyUnit unit;
	protected Course course;

	@Inject
	protected IAssignmentsDb assignmentStorage;

	@Inject
	protected IExamsDb examsStorage;

	@Inject
	protected IInstructorGuidanceDb instructorGuidanceStorage;

	@Inject
	protected IWeekOverviewDb weekOverviewStorage;

	@Inject
	protected IDiscussionsDb discussionStorage;

	@Inject
	protected ITopicResponseCountsClient topicResponseCountsClient;

	@Inject
	protected IUnitsClient unitsClient;

	protected LinearGridView weekGrid;

	protected LinearListView topicList;

	protected ScrollView scrollView;
	
	protected ProgressBar progressBar;

	@Inject
	TopicAdapter topicAdapter;

	@Inject
	InstructorGuidanceAssignmentAdapter instructorGuidanceAssignmentAdapter;

	protected LayoutInflater inflater;

	/**
	 * Gates the topic list: the first PopulateData pass may fill only the grid, and the pass
	 * launched by UnitTask fills the topics.
	 */
	protected Boolean unitTaskCompleted = false;

	@Inject
	protected ErrorHandler errorHandler;

	@Inject
	protected ResourcesProvider resourcesProvider;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		addTask(new UnitTask().execute());
		// The task's completion runs on the UI thread after onCreate returns, so this reset comes
		// before it.
		unitTaskCompleted = false;
	}

	public void onResume() {
		super.onResume();
		// Redraws topics so response counts stored while the fragment was away appear.
		topicAdapter.notifyDataSetChanged();
		scrollView.scrollTo(0, 0);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ){
	        View currentView = inflater.inflate(R.layout.week_view_fragment, container,false);
	        this.inflater = inflater;
	        return currentView;
	}

	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		weekGrid = (LinearGridView) v.findViewById(R.id.weekGrid);
		topicList = (LinearListView) v.findViewById(R.id.topicList);
		progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
		scrollView = (ScrollView) v.findViewById(R.id.weekViewScroll);

		weekGrid.setNumColumns(2);
		weekGrid.setAdapter(instructorGuidanceAssignmentAdapter);

		topicList.setAdapter(topicAdapter);

		// The spinner stays until a PopulateData pass runs after UnitTask has completed.
		displayLoaders(true);
		addTask(new PopulateData().execute());
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	public void setUnit(CourseHierarchyUnit unit) {
		this.unit = unit;
	}

	private void displayLoaders(boolean loading) {
		if (loading) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	final class PopulateData extends AsyncTask<Void, Void, Void> {
		private List<Assignment> assignments;
		private List<Exam> exams;
		private List<InstructorGuidance> instructorGuidance;
		private List<WeekOverview> weekOverview;

		private ArrayList<Topic> topics = new ArrayList<Topic>();

		protected Void doInBackground(Void... params) {
			// Without a course and unit nothing is read, so onPostExecute then sees empty or null
			// data.
			if (WeekViewFragment.this.course == null
					|| WeekViewFragment.this.unit == null)
				return null;

			exams = examsStorage.fetchPerCourseUnit(
					WeekViewFragment.this.course.getLmsId(), unit.getId());
			assignments = assignmentStorage.fetchPerCourseUnit(
					WeekViewFragment.this.course.getLmsId(), unit.getId());
			instructorGuidance = instructorGuidanceStorage.fetchPerCourseUnit(
					WeekViewFragment.this.course.getLmsId(), unit.getId());
			weekOverview = weekOverviewStorage.fetchPerCourseUnit(
					WeekViewFragment.this.course.getLmsId(), unit.getId());

			List<Discussion> discussions = discussionStorage
					.fetchPerCourseUnit(WeekViewFragment.this.course
							.getLmsId(), unit.getId());

			// Topics from every discussion in the unit are flattened into one list in discussion
			// order.
			if (discussions != null) {
				for (Discussion discussion : discussions) {
					Topic[] discussionTopics = discussion.getTopics();
					if (discussionTopics != null) {
						for (Topic topic : discussionTopics) {
							topics.add(topic);
						}
					}
				}
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			topicAdapter.setUnit(unit);
			topicAdapter.setCourse(WeekViewFragment.this.course);

			// An empty result becomes a single placeholder row rather than an empty list.
			if (topics.size() == 0) {
				Topic emptyTopic = new Topic();
				emptyTopic.setThreadTitle("No Discussions For This Week");
				topics.add(emptyTopic);
			}

			ArrayList guidanceAssignmentCombined = new ArrayList();
			// The grid is filled only when all four lists are non-null; otherwise the empty list
			// clears it. Otherwise items are grouped in this order: assignments, exams, overviews,
			// then guidance.
			if (weekOverview != null && instructorGuidance != null
					&& assignments != null && exams != null) {
				guidanceAssignmentCombined.addAll(assignments);
				guidanceAssignmentCombined.addAll(exams);
				guidanceAssignmentCombined.addAll(weekOverview);
				guidanceAssignmentCombined.addAll(instructorGuidance);
			}
			instructorGuidanceAssignmentAdapter
					.setData(guidanceAssignmentCombined);
			if (unitTaskCompleted) {
				displayLoaders(false);
				topicAdapter.setData(topics);
			}
			removeTask(this);
		}
	}

	final class ResponseCountTask extends AsyncTask<Topic, Void, Void> {

		@Override
		protected Void doInBackground(Topic... topics) {
			Topic topic = topics[0];

			// Fetches and stores the count for one topic; the first argument is the only one used.
			if (topic != null && WeekViewFragment.this.course != null) {
				topicResponseCountsClient.FetchAndPersist(
						WeekViewFragment.this.course.getLmsId(),
						topic.getThreadId(), topic.getId(), false);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Redraws the list after each count is stored.
			topicAdapter.notifyDataSetChanged();
			removeTask(this);
		}
	}

	final class UnitTask extends
			AsyncTask<Void, Void, ServiceResponse<?>> {

		@Override
		protected ServiceResponse<?> doInBackground(Void... params) {
			ServiceResponse<?> response = null;

			if (WeekViewFragment.this.unit != null) {
				// Units with a positive id are fetched by course and unit id; any other id (such
				// as 0) loads the course's common content instead.
				if (WeekViewFragment.this.unit.getId() > 0) {
					response = unitsClient.FetchAndPersist(
							WeekViewFragment.this.course.getLmsId(),
							WeekViewFragment.this.unit.getId());
				} else {
					response = unitsClient
							.FetchCommonAndPersist(WeekViewFragment.this.course
									.getLmsId());
				}
				// Topics are read from the local store, so counts are requested for the topics
				// held before this fetch's results are used.
				List<Discussion> discussions = discussionStorage
						.fetchPerCourseUnit(WeekViewFragment.this.course
								.getLmsId(), WeekViewFragment.this.unit.getId());
				if (discussions != null) {
					for (Discussion discussion : discussions) {
						Topic[] discussionTopics = discussion.getTopics();
						if (discussionTopics != null) {
							for (Topic topic : discussionTopics) {
								addTask(new ResponseCountTask().execute(topic));
							}
						}
					}
				}
			}

			return response;
		}
		@Override
		protected void onPostExecute(ServiceResponse<?> response) {
			// A null response comes from a missing unit; the flag stays false and PopulateData is
			// not started again, so the topics are never set.
			if(response == null) {
				removeTask(this);
				return;
			}
			errorHandler.handleResponse(response);
			unitTaskCompleted = true;
			// Runs a second read now that the service data is stored, and this pass also fills the
			// topic list.
			addTask(new PopulateData().execute());
			removeTask(this);
		}
	}
}
