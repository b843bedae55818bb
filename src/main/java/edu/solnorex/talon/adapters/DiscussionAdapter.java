/*
 * Lists discussions, each row showing the discussion title and a nested list of its topics.
 * populateView asks the provider for a TopicAdapter, fills it with a copy of the discussion's
 * topic array and attaches it to the row's topic list. Tapping a topic cancels the AsyncTask
 * handed in through setTaskToCancel, then starts TopicActivity with the topic's id as the
 * "topicId" extra. setTaskToCancel needs to be called before any topic can be tapped, since the
 * click handler calls cancel on that task directly.
 */
package edu.solnorex.talon.adapters;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.google.inject.Inject;
import com.google.inject.Provider;

import edu.solnorex.talon.R;
import edu.solnorex.talon.TopicActivity;
import edu.solnorex.talon.contracts.Discussion;
import edu.solnorex.talon.contracts.Topic;
import edu.solnorex.talon.helpers.IActivityStarter;
import edu.solnorex.talon.models.ITopicsDb;
import edu.solnorex.talon.widget.AbsoluteListWidget;

import java.util.ArrayList;
import java.util.Arrays;

public class DiscussionAdapter extends TalonBaseAdapter<Discussion>{
	@Inject
	protected LayoutInflater inflater;
	@Inject
	protected IActivityStarter activityStarter;
	@Inject
	protected ITopicsDb topicsStorage;
	@Inject
	protected Provider<TopicAdapter> topicAdapterProvider;
	private AsyncTask<?, ?, ?> asyncTask;

	@Inject
	public DiscussionAdapter() {
		super(R.layout.discussion_row);
	};

	public void setTaskToCancel(AsyncTask<?, ?, ?> asyncTask)
	{
		this.asyncTask = asyncTask;
	}

	@Override
	public void populateView(View row, Discussion viewData) {
		setTextViewsText(R.id.discussionTitle, viewData.getTitle());
		TopicAdapter topicAdapter = topicAdapterProvider.get();
		// The array is wrapped in an ArrayList because addData takes a List.
		topicAdapter.addData(new ArrayList<Topic>(Arrays.asList(viewData.getTopics())));
		AbsoluteListWidget topicList = (AbsoluteListWidget) row.findViewById(R.id.topic_list);
		topicList.setAdapter(topicAdapter);
		topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Passing true lets the running task be interrupted before the next screen opens.
				asyncTask.cancel(true);
				Topic topic = (Topic)parent.getItemAtPosition(position);
				// The extra is set before startActivity so it travels with the launch of
				// TopicActivity.
				activityStarter.putExtra("topicId", topic.getId());
				activityStarter.startActivity(TopicActivity.class);
			}
		});
	}
}
