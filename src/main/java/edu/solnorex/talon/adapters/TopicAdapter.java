package edu.solnorex.talon.adapters;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseHierarchyUnit;
import edu.solnorex.talon.contracts.Schedule;
import edu.solnorex.talon.contracts.Topic;
import edu.solnorex.talon.contracts.TopicResponseCount;
import edu.solnorex.talon.extensions.DateExtensions;
import edu.solnorex.talon.models.ITopicResponseCountsDb;
import edu.solnorex.talon.adapters.TalonBaseAdapter;
import com.telritia.ui.talon.helpers.IActivityStarter;
import com.google.inject.Inject;

import edu.solnorex.talon.DiscussionTopicActivity;
import edu.solnorex.talon.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One cell per discussion topic. A topic with a null title is drawn as a centred thread-title-only
 * cell.
 */
public class TopicAdapter extends TalonBaseAdapter<Topic>
{
	@Inject
	protected IActivityStarter activityStarter;

	@Inject
	protected ITopicResponseCountsDb topicResponseCountsDb;

	protected Course course;
	protected CourseHierarchyUnit unit;

	private TextView responseCount;

	public TopicAdapter()
	{
		super(R.layout.week_discussion_topic_cell);
	}

	@Override
	public void populateView(View convertView, final Topic data)
	{
		// With no title, the thread title is shown in the topic title view, and the bubble, thread
		// title and due date are hidden.
		if (data.getTitle() == null)
		{
			setViewVisibility(R.id.threadTitle, View.GONE);
			setViewVisibility(R.id.topicBubble, View.GONE);
			setViewVisibility(R.id.assignment_due_date, View.GONE);
			setTextViewsText(R.id.topicTitle, data.getThreadTitle());

			// set topicTitle to be centered
			TextView topicTitle = (TextView)convertView.findViewById(R.id.topicTitle);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topicTitle.getLayoutParams();
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
			topicTitle.setLayoutParams(layoutParams);

			// A row reused from a titled topic keeps no listener; its taps are the list's own.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		else
		{
			setViewVisibility(R.id.threadTitle, View.VISIBLE);
			setViewVisibility(R.id.topicBubble, View.VISIBLE);
			// 0 turns the centring rule off again for a row reused from an untitled topic.
			((RelativeLayout.LayoutParams) convertView.findViewById(R.id.topicTitle).getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, 0);

			responseCount = (TextView)convertView.findViewById(R.id.topicResponseCount);
			TopicResponseCount topicResponseCount =
					topicResponseCountsDb.fetchByTopicId(data.getId());

			// Reset visibility
			responseCount.setVisibility(View.VISIBLE);
			ProgressBar progBar = (ProgressBar)convertView.findViewById(R.id.responseCountProgressBar);


			// When no count is stored for the topic, a progress bar replaces the total and the
			// unread text is blank.
			if(topicResponseCount != null) {
				progBar.setVisibility(View.GONE);
				setViewVisibility(R.id.topicResponseCount, View.VISIBLE);
				setTextViewsText(R.id.topicResponseCount,String.valueOf(topicResponseCount.getTotal()));
				setTextViewsText(R.id.topicUnreadCount, topicResponseCount.getUnread() + " Unread");
			} else {
				progBar.setVisibility(View.VISIBLE);
				setViewVisibility(R.id.topicResponseCount, View.GONE);
				setTextViewsText(R.id.topicUnreadCount, "");
			}

			// In this branch the thread title must be non-null, because it is upper-cased with the
			// default locale.
			setTextViewsText(R.id.threadTitle, data.getThreadTitle().toUpperCase(Locale.getDefault()));
			setTextViewsText(R.id.topicTitle, data.getTitle());

			Schedule schedule = data.getSchedule();

			String dueDateString = null;

			// A missing or empty due date leaves dueDateString null, which hides the label.
			if (schedule != null && schedule.getDueDate() != null && schedule.getDueDate().length() > 0)
			{
				Date dueDate = DateExtensions.convertIso8601UTCToDate(schedule.getDueDate());

				// Shows the month and day without leading zeros, a two-digit year, and 12-hour
				// time with a lower-case am/pm. The format uses the device's default locale and
				// time zone.
				dueDateString = new SimpleDateFormat("M/d/yy h:mm a", Locale.getDefault()).format(dueDate).toLowerCase(Locale.getDefault());
			}

			TextView dueDateLabel = (TextView)convertView.findViewById(R.id.assignment_due_date);

			if (dueDateString != null)
			{
				dueDateLabel.setText(dueDateString);
				dueDateLabel.setVisibility(View.VISIBLE);
			}
			else
			{
				dueDateLabel.setVisibility(View.GONE);
			}

			// The listener reads unit and course when it is clicked, not when the row is bound.
			// Values set later through setUnit and setCourse are therefore the ones passed on.
			// A row bound without a course (the older discussions list's) gets no listener: its taps
			// are that list's own.
			if (course != null)
			{
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activityStarter.putExtra("topicId", data.getId());
					activityStarter.putExtra("unit", unit);
					activityStarter.putExtra("course", course);
					activityStarter.startActivity(DiscussionTopicActivity.class);
				}
			});
			}
		}
	}

	public void setCourse(Course course)
	{
		this.course = course;
	}

	public void setUnit(CourseHierarchyUnit unit)
	{
		this.unit = unit;
	}
}
