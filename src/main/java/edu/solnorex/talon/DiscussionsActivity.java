/*
 * Lists the discussions for the course passed as the "course" extra, reading them from local
 * storage and sorting them by title without regard to case. The adapter gets the list immediately,
 * and a background task then fetches each topic's response count, copies the stored total into the
 * topic and posts message 0 after each discussion. The handler refreshes the adapter on the UI
 * thread for each message, and the adapter is refreshed once more when the task ends.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.google.inject.Inject;

import edu.solnorex.talon.adapters.DiscussionAdapter;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.Discussion;
import edu.solnorex.talon.contracts.Topic;
import edu.solnorex.talon.contracts.TopicResponseCount;
import edu.solnorex.talon.models.ICoursesDb;
import edu.solnorex.talon.models.IDiscussionsDb;
import edu.solnorex.talon.models.ITopicResponseCountsDb;
import edu.solnorex.talon.services.ITopicResponseCountsClient;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class DiscussionsActivity extends MenuTrackingActivity {
	@Inject
	protected DiscussionAdapter discussionAdapter;
	@Inject
	protected IDiscussionsDb discussionStorage;
	@Inject
	protected ITopicResponseCountsClient topicResponseCountsClient;
	@Inject
	protected ICoursesDb coursesStorage;
	@Inject
	protected ITopicResponseCountsDb topicResponseCountsStorage;
	@InjectView(R.id.discussion_list)
	protected ListView discussionList;
	@InjectExtra("course")
	protected Course course;

	/**
	 * The background task changes topics inside this list while the adapter displays it, and it
	 * addresses entries by index.
	 */
	private List<Discussion> discussions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussions);

		// Read on the UI thread, before the task starts.
		discussions = discussionStorage.fetchPerCourse(course.getLmsId());

		// Sorting has to happen before the task starts and before the adapter gets the list,
		// because the task writes back by position i.
		sortDiscussions();

		final class DiscussionsTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... params) {
				int i = 0;
				for (Discussion discussion : discussions) {
					// This overwrites the injected course field with the course looked up from
					// each discussion's course id, and that course supplies the LMS id for the
					// fetches below.
					course = coursesStorage.fetchCourseByLmsId(discussion.getCourseId());

					int j = 0;
					Topic[] topics = discussion.getTopics();
					for (Topic topic : topics) {
						// The count is persisted first and then read back from storage by topic
						// id, and its total is copied into the topic.
						topicResponseCountsClient.FetchAndPersist(course.getLmsId(), topic.getThreadId(), topic.getId());
						TopicResponseCount topicResponseCount = topicResponseCountsStorage.fetchByTopicId(topic.getId());
						topic.setTotal(topicResponseCount.getTotal());
						topics[j] = topic;
						j++;
					}

					discussion.setTopics(topics);
					discussions.set(i, discussion);
					// Refreshes the list after each discussion's topics are done rather than
					// waiting for every discussion to finish.
					handler.sendEmptyMessage(0);
					i++;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				discussionAdapter.notifyDataSetChanged();
			}
		}
		DiscussionsTask discussionsTask = new DiscussionsTask();
		discussionsTask.execute();
		discussionAdapter.addData(discussions);
		discussionAdapter.setTaskToCancel(discussionsTask);
		discussionList.setAdapter(discussionAdapter);
	}

	private void sortDiscussions() {
		Collections.sort(discussions, new Comparator<Discussion>() {

			@Override
			public int compare(Discussion d1, Discussion d2) {
				return d1.getTitle().compareToIgnoreCase(d2.getTitle());
			}
		});
	}

	/**
	 * Created during field initialisation, so it handles messages on the thread that builds the
	 * activity, and it reacts only to what = 0.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					discussionAdapter.notifyDataSetChanged();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
}
