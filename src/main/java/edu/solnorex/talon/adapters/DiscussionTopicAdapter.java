/*
 * Binds one discussion topic to a list: position 0 is a header with the topic's course, unit,
 * thread title and cleaned HTML body, and each later position is a response post row. setValues
 * must supply the topic, thread, unit and course before any binding, because the header, the
 * author lookup and row clicks all read them. setData supplies the list that getCount and getItem
 * read in place of the ArrayAdapter's own list. Each row bind starts a BackgroundTask that
 * resolves the post's author off the UI thread and fills the author, picture, date and snippet
 * when it returns. Tapping an unread row sends its read status through MarkPostAsReadTask before
 * the response screen opens.
 */
package edu.solnorex.talon.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseHierarchyUnit;
import edu.solnorex.talon.contracts.Enrollee;
import edu.solnorex.talon.contracts.PostWithChildren;
import edu.solnorex.talon.extensions.DateExtensions;
import edu.solnorex.talon.helpers.DiscussionModelShortcut;
import edu.solnorex.talon.helpers.IDiscussionModelShortcut;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.helpers.ITracker;
import edu.solnorex.talon.models.IEnrolleesDb;
import edu.solnorex.talon.models.ITopicResponseCountsDb;
import edu.solnorex.talon.services.IPostAuthorClient;
import edu.solnorex.talon.services.IPostReadStatusesClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.errors.ErrorHandler;
import com.telritia.ui.talon.helpers.IActivityStarter;
import com.google.inject.Inject;

import edu.solnorex.talon.DiscussionResponseActivity;
import edu.solnorex.talon.FullDiscussionTopic;
import edu.solnorex.talon.R;
import edu.solnorex.talon.TalonApplication;
import edu.solnorex.talon.widget.EllipsizingTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import roboguice.inject.InjectResource;
import roboguice.util.Ln;

/**
 * The first element of data is never drawn as a post, since position 0 always binds as the header.
 */
public class DiscussionTopicAdapter extends ArrayAdapter<PostWithChildren> {
	@Inject protected ISessionHandler sessionHandler;
	@Inject protected Intent intent;
	@Inject protected IActivityStarter activityStarter;
	@Inject protected Activity activity;
	@Inject protected LayoutInflater inflater;
	@Inject protected ErrorHandler errorHandler;
	@Inject protected IDiscussionModelShortcut discussionModelShortcut;
	@Inject protected IPostReadStatusesClient postReadStatusesClient;
	@Inject protected IPostAuthorClient postAuthorClient;
	@Inject protected IEnrolleesDb enrolleesStorage;
	@Inject protected ITopicResponseCountsDb topicResponseCountsStorage;
	@Inject protected ITracker tracker;
	/**
	 * Event category used when a tap marks a post as read.
	 */
	@InjectResource(R.string.GACategoryDiscussions) private String categoryDiscussions;

	protected List<PostWithChildren> data;
	protected long topicId;
	protected long threadId;
	protected CourseHierarchyUnit unit;
	protected Course course;
	protected Context context;
	/**
	 * Reply total shown in the header; it stays 0 until setResponseCount is called.
	 */
	protected long responseCount;
	/**
	 * Holds the cleaned body from the latest header bind; the read-more click handler reads it
	 * later, so that is the text the full topic screen receives.
	 */
	String discussionBodyText = "";

	@Inject
	public DiscussionTopicAdapter(Context context) {
		super(context, 0, new ArrayList<PostWithChildren>());
		this.context = context;
		responseCount = 0;
	}

	/**
	 * Stores the context that populateHeader, the author lookup and row clicks read; call it
	 * before the list first binds rows.
	 */
	public void setValues(long topicId, long threadId, CourseHierarchyUnit unit, Course course) {
		this.topicId = topicId;
		this.threadId = threadId;
		this.course = course;
		this.unit = unit;
		
	}
	
	public void setResponseCount(long responseCount) {
		this.responseCount = responseCount;
	}

	/**
	 * Keeps the caller's list by reference and does not notify the list, so the caller must call
	 * notifyDataSetChanged to refresh.
	 */
	public void setData(List<PostWithChildren> data) {
		this.data = data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Two view types are declared, so the list only recycles a view into a position of the
		// same type and convertView already has the right layout.
		int type = getItemViewType(position);
		View row = convertView;

		if (row == null) {
			switch (type) {
			case 0:
				row = inflater.inflate(R.layout.discussion_topic_header, parent, false);
				break;
			case 1:
				row = inflater.inflate(R.layout.discussion_topic_row, parent, false);
				break;
			}
		}

		// For position 0 this item is fetched but populateHeader ignores it.
		PostWithChildren post = getItem(position);
		switch (type) {
		case 0:
			populateHeader(row);
			break;
		case 1:
			populateView(row, post);
			break;
		}

		return row;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public PostWithChildren getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	public void populateHeader(View row){
		// The topic id is enough to reach the course code, thread title, topic title and raw body.
		DiscussionModelShortcut.DiscussionCollection sc = discussionModelShortcut.getDiscussionModelByTopicId(topicId);

		TextView week = (TextView) row.findViewById(R.id.weekDiscussion);
		week.setText(sc.getCourse().getCode() + " | " + unit.getName() + " | " + sc.getTopic().getThreadTitle());

		TextView title = (TextView) row.findViewById(R.id.discussionTitle);
		title.setText(sc.getTopic().getTitle());
		
		final EllipsizingTextView body = (EllipsizingTextView) row.findViewById(R.id.discussionBody);
		final TextView readMore =  (TextView) row.findViewById(R.id.readLess);
		
		// While the read-more link still shows the read-more text the body is collapsed to 3
		// lines; otherwise 10000 lines lets it show in full.
		if(readMore != null && readMore.getText().toString().equalsIgnoreCase(context.getString(R.string.topicReadMore))) {
			body.setMaxLines(3);
		} else {
			body.setMaxLines(10000);
		}
		
		// Strip non-content tags before rendering the topic body
		discussionBodyText = sc.getTopic().getBody();
		Document doc = Jsoup.parse(discussionBodyText); 
		// Selects script, style, meta and link elements plus comment nodes, so only visible markup
		// is left for Html.fromHtml.
		Elements bodyTags = doc.select("script, style, meta, link, comment, CDATA, #comment");
		bodyTags.remove();
		discussionBodyText = doc.html();
		// Rewrites each <br> in jsoup's output into the self-closing form before it is rendered
		// and passed on.
		discussionBodyText = discussionBodyText.replaceAll("<br>", "<br/>");
		
		final Spanned discussion = Html.fromHtml(discussionBodyText);
		body.setTextSize(16);
		body.setText(discussion);
		
		TextView totalReplies = (TextView) row.findViewById(R.id.totalReplies);
		// Appending an empty string turns the long into text, e.g. 12 becomes "12".
		totalReplies.setText(responseCount+"");

		readMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(readMore.getText().toString().equalsIgnoreCase(context.getString(R.string.topicReadMore))) {
					// The injected Intent is reused, so each tap retargets it at the full topic
					// screen before starting it.
					intent.setClass(context,FullDiscussionTopic.class);
					intent.putExtra("FULL_DISCUSSION_TOPIC", discussionBodyText);
					context.startActivity(intent);
				} else {
					// Any other link text means the body was expanded; this collapses it back to 3
					// lines.
					readMore.setText(context.getString(R.string.topicReadMore));
					body.setMaxLines(3);
				}
				// Rebinding makes populateHeader read the link text again and reapply the matching
				// line limit.
				notifyDataSetChanged();
			}
		});
	}
	private View row;
	class backTask implements Runnable {
		View row;

		public backTask(PostWithChildren post, View row) {
			this.row = row;
			backTaskpost = post;
		}

		@Override
		public void run() {
			if (backTaskpost.getAuthor() == null) {
				Enrollee author = enrolleesStorage.fetchByPost(backTaskpost);
				if (author == null) {
					postAuthorClient.FetchAndPersist(course.getLmsId(), threadId, topicId, backTaskpost.getId());
					author = enrolleesStorage.fetchByPost(backTaskpost);
				}
				if (author != null) {
					backTaskpost.setAuthor(author);
				}
			}
		}

	}
	
	PostWithChildren backTaskpost;

	/**
	 * One task per row bind; it carries its own post and row, so several lookups can be in flight
	 * at once without sharing state.
	 */
	public class BackgroundTask extends AsyncTask<Void, Void, Void> {

		View row;
		PostWithChildren post;
		ProgressBar progress_verify;

		public BackgroundTask(PostWithChildren post, View row) {
			this.row = row;
			this.post = post;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread, so the progress bar is looked up here while the
			// row is still safe to touch.
			progress_verify=(ProgressBar) row.findViewById(R.id.progressBar_verify_friends);
		}
		
		@Override
		protected Void doInBackground(Void... params) {

			// The author is looked up in the local enrollee store first; only on a miss is it
			// fetched from the server, which persists it, and then read back from the store.
			if (post.getAuthor() == null) {
				Enrollee author = enrolleesStorage.fetchByPost(post);
				if (author == null) {
					postAuthorClient.FetchAndPersist(course.getLmsId(), threadId, topicId, post.getId());
					author = enrolleesStorage.fetchByPost(post);
				}
				// If neither source yields an author the post keeps a null author, and the row
				// later shows an empty name and no picture.
				if (author != null) {
					post.setAuthor(author);
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A row recycled for another post since is left to that post's own lookup.
			if (row.getTag() != post) {
				return;
			}
			
			// The spinner is hidden only when the row still shows this post.
			progress_verify.setVisibility(View.GONE);

			Authenticate profile = sessionHandler.getProfile();
			showProfilePicture(row, post, profile);
			showAuthorAndDate(row, post, profile);

			EllipsizingTextView body = (EllipsizingTextView) row.findViewById(R.id.topicBodySnippet);
			// The response snippet is limited to 2 lines, unlike the header body.
			body.setMaxLines(2);
			Document bodyHtml = Jsoup.parse(post.getBody());
			// Here each <br> becomes an explicit open-and-close pair before rendering.
			body.setText(Html.fromHtml(bodyHtml.html().replaceAll("<br>", "<br></br>")));
			
		}
	}

	/**
	 * Starts a new author lookup on every bind, recycled rows included; the row is tagged with its
	 * post, so only the lookup for the post it shows fills it in. A click marks an unread
	 * post read, then opens DiscussionResponseActivity with the topic, unit, post and course.
	 */
	public void populateView(View row, final PostWithChildren post) {
		TextView title = (TextView) row.findViewById(R.id.replyTitle);
		title.setText(post.getTitle());

		showTotalUnreadFlag(row, post);
		showTotalReplies(row, post);
		
		this.row = row;
		// The tag must be set before the task starts, because onPostExecute compares it against
		// the task's post to tell whether the row was rebound.
		row.setTag(post);
		new BackgroundTask(post, row).execute();

		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null read status counts as neither read nor unread, so no request is sent for
				// it.
				if (post.getReadStatus() != null && !post.getReadStatus()) {
					// The flag is set locally at once so the row shows as read before the server
					// answers.
					post.setReadStatus(true);
					new MarkPostAsReadTask().execute(post);
					tracker.trackEvent(categoryDiscussions,
							"Mark As Read", "", 0);
				}

				// The response screen gets the topic id, unit, post and course as extras through
				// the activity starter.
				activityStarter.putExtra("topicId", topicId);
				activityStarter.putExtra("unit", unit);
				activityStarter.putExtra("post", post);
				activityStarter.putExtra("course", course);
				activityStarter.startActivity(DiscussionResponseActivity.class);
				
			}
		});
	}

	/**
	 * An unread post shows "New"; otherwise the unread reply count is shown, e.g. 3 gives "3 New",
	 * and null or 0 hides the box.
	 */
	private void showTotalUnreadFlag(View row, PostWithChildren post) {
		LinearLayout unreadBox = (LinearLayout) row.findViewById(R.id.unreadRepliesBox);
		
		TextView totalUnreadRepliesText = (TextView) row.findViewById(R.id.unreadReplies);
		
		int totalReplies = 0;
		
		if(post.getReadStatus() != null && post.getReadStatus().equals(false)) {
			unreadBox.setVisibility(View.VISIBLE);
			totalUnreadRepliesText.setText("New");
		}
		else {
			totalReplies = post.getTotalUnreadReplies() != null ? post.getTotalUnreadReplies() : 0;
			if (totalReplies == 0) {
				// INVISIBLE keeps the box's space in the layout, so row alignment does not shift.
				unreadBox.setVisibility(View.INVISIBLE);
			} else {
				unreadBox.setVisibility(View.VISIBLE);
				totalUnreadRepliesText.setText(totalReplies + " New");
			}
		}
	}

	private void showTotalReplies(View row, PostWithChildren post) {
		TextView replies = (TextView) row.findViewById(R.id.numReplies);
		
		// Counts the entries in the post's posts array.
		int totalReplies = post.getPosts().length;
		
		// Exactly one uses the singular string, e.g. "1" plus the reply string; 0 and 2 and up use
		// the plural string.
		replies.setText(totalReplies == 1 ? totalReplies + " " + context.getString(R.string.topicReply) : totalReplies + " " + context.getString(R.string.topicReplies));

	}

	private void showProfilePicture(View row, PostWithChildren post, Authenticate profile) {
		ImageView profilePic = (ImageView) row.findViewById(R.id.topicPhotoImage);

		// A missing author or role hides the picture; an instructor role, matched
		// case-insensitively, shows the faculty icon.
		if (post.getAuthor() == null || post.getAuthor().getRole() == null) {
			profilePic.setVisibility(View.GONE);
		} else if (post.getAuthor().getRole().equalsIgnoreCase("Instructor")) {
			profilePic.setVisibility(View.VISIBLE);
			// Clearing the background drops a profile frame that an earlier bind of this recycled
			// view may have set.
			profilePic.setBackgroundResource(0);
			profilePic.setImageResource(R.drawable.faculty_icon);
			
		} else if (post.getAuthorId() == profile.getLmsId()) {

			// Reached when the author id equals the signed-in profile's LMS id; the picture cached
			// on the application is used, and the view is hidden when there is none.
			TalonApplication application = (TalonApplication) activity.getApplication();
			Bitmap profilePicture = application.getProfilePic();

			if (profilePicture != null) {
				profilePic.setVisibility(View.VISIBLE);
				profilePic.setBackgroundResource(R.drawable.profile_frame);
				profilePic.setImageBitmap(profilePicture);
			} else
				profilePic.setVisibility(View.GONE);
		} else {
			profilePic.setVisibility(View.GONE);
		}
	}

	private void showAuthorAndDate(View row, PostWithChildren post, Authenticate profile) {
		String name = post.getAuthor() != null ? post.getAuthor().getNameAbbreviated() : "";

		TextView authorText = (TextView) row.findViewById(R.id.topicAuthor);
		authorText.setText(name);

		String date = " | ";

		// Post dates are parsed with a literal trailing Z and read as UTC before conversion to
		// relative "ago" text.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {

			date += DateExtensions.toAgoFriendlyString(format.parse(post.getPostDate()));
		} catch (ParseException e) {
			// On a parse failure the date text stays " | " alone.
			Ln.v("Unable to parse " + post.getPostDate());
		}

		TextView dateText = (TextView) row.findViewById(R.id.topicTime);
		dateText.setText(date);

		// Posts by the signed-in user get the spotlight colour on both name and date; all others
		// get the primary colour.
		if (post.getAuthorId() == profile.getLmsId()) {
			authorText.setTextColor(context.getResources().getColor(R.color.spotlight));
			dateText.setTextColor(context.getResources().getColor(R.color.spotlight));
		} else {
			authorText.setTextColor(context.getResources().getColor(R.color.primary));
			dateText.setTextColor(context.getResources().getColor(R.color.primary));
		}

	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it does not identify a post once the list changes.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the header, whatever data holds there.
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}

	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// The header row cannot be selected; every post row can.
		return position == 0 ? false : true;
	}
	
	/**
	 * Sends the read status for one post to the server off the UI thread and reports failures on
	 * the UI thread.
	 */
	final class MarkPostAsReadTask extends AsyncTask<PostWithChildren, Void, ServiceResponse<Void>> {
		@Override
		protected ServiceResponse<Void> doInBackground(PostWithChildren... posts) {
			PostWithChildren post = posts[0];
			
			// The course and thread come from the post's own topic id, not from the adapter's
			// fields.
			DiscussionModelShortcut.DiscussionCollection sc = discussionModelShortcut.getDiscussionModelByTopicId(post.getTopicId());
			ServiceResponse<Void> response = postReadStatusesClient.Put(sc.getCourse().getLmsId(),
					sc.getTopic().getThreadId(),
					post.getTopicId(),
					post.getId());
			
			if (!response.isError()){
				// Only a successful request sets the flag here; on failure it keeps the value set
				// when the row was tapped.
				post.setReadStatus(true);
			}
			
			return response;
		}

		@Override
		protected void onPostExecute(ServiceResponse<Void> response) {

			if (response.isError()) {
				errorHandler.handleResponse(response);
			}
			
			// The list is refreshed in either case, so rows reflect the current read flags.
			notifyDataSetChanged();
		}

	}
}
