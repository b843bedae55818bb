/*
 * Fills topic_row rows for posts. For each post it looks up the author enrollee to decide whether
 * the instructor icon shows and to print the abbreviated name, then sets subject and body. Reply
 * counts come from the response-count store, the unread marker from the read-status store, and the
 * post time is parsed from UTC text and shown as a relative "ago" string. All text and visibility
 * changes go through the base adapter's helpers, which act on the row currently being populated.
 */
package edu.solnorex.talon.adapters;

import android.view.View;
import android.widget.ImageView;

import com.google.inject.Inject;

import edu.solnorex.talon.R;
import edu.solnorex.talon.contracts.Enrollee;
import edu.solnorex.talon.contracts.Post;
import edu.solnorex.talon.contracts.PostReadStatus;
import edu.solnorex.talon.contracts.PostResponseCount;
import edu.solnorex.talon.extensions.DateExtensions;
import edu.solnorex.talon.helpers.DiscussionModelShortcut;
import edu.solnorex.talon.models.IEnrolleesDb;
import edu.solnorex.talon.models.IPostReadStatusesDb;
import edu.solnorex.talon.models.IPostResponseCountsDb;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import roboguice.util.Ln;

public class PostAdapter extends TalonBaseAdapter<Post> {
	/**
	 * Reassigned on every populateView call, so it refers only to the icon of the row being filled
	 * at that moment.
	 */
	protected ImageView instructor;
	@Inject
	protected IPostReadStatusesDb postReadStatusesDb;
	@Inject
	protected IPostResponseCountsDb postResponseCountsStorage;
	@Inject
	protected IEnrolleesDb enrolleesStorage;
	@Inject
	protected DiscussionModelShortcut discussionModelShortcut;

	public PostAdapter() {
		super(R.layout.topic_row);
	}

	@Override
	public void populateView(View row, Post viewData) {
		instructor = (ImageView)row.findViewById(R.id.topicTypeInstructor);

		Enrollee enrollee = enrolleesStorage.fetchByPost(viewData);
		// The role match is exact and case-sensitive: a role of "Student" hides the icon, while
		// any other value, such as "Instructor" or "student", shows it.
		if (enrollee.getRole().equals("Student"))
		{
			// INVISIBLE rather than GONE keeps the icon's space, so row layouts line up either
			// way.
			instructor.setVisibility(View.INVISIBLE);
		}
		else
		{
			instructor.setVisibility(View.VISIBLE);
		}
		setTextViewsText(R.id.topicPostAuthor, enrollee.getNameAbbreviated());
		setTextViewsText(R.id.topicPostSubject, viewData.getTitle());
		setTextViewsText(R.id.topicPostBody, viewData.getBody());
		PostResponseCount postResponseCount = postResponseCountsStorage.fetchByPostId(viewData.getId());
		// The counts block shows when either number is above zero; for example total 3 and unread
		// 1 shows "3" and "1", while total 0 and unread 0, or no record at all, hides the block.
		if (postResponseCount != null && (postResponseCount.getTotal() > 0 || postResponseCount.getUnread() > 0))
		{
			setTextViewsText(R.id.topicTotalReplyCount, String.valueOf(postResponseCount.getTotal()));
			setTextViewsText(R.id.topicUnreadReplyCount, String.valueOf(postResponseCount.getUnread()));
			setViewVisibility(R.id.topicReplyCounts, View.VISIBLE);
		}
		else
		{
			setViewVisibility(R.id.topicReplyCounts, View.INVISIBLE);
		}

		PostReadStatus postReadStatus = postReadStatusesDb.fetchByPostId(viewData.getId());
		// The marker shows only when a read-status record exists and says unread; a post with no
		// record is treated as read.
		if (postReadStatus != null && !postReadStatus.getReadStatus())
		{
			setViewVisibility(R.id.topicPostUnread, View.VISIBLE);
		}
		else
		{
			setViewVisibility(R.id.topicPostUnread, View.INVISIBLE);
		}

		// Expects year-month-day hour:minute:second followed by a literal Z, and reads the time as
		// UTC; the formatter is built anew on each call.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			setTextViewsText(R.id.topicPostWhen, DateExtensions.toAgoFriendlyString(dateFormat.parse(viewData.getPostDate())));
		} catch (ParseException e) {
			setTextViewsText(R.id.topicPostWhen, "");
			Ln.v("Unable to parse " + viewData.getPostDate());
		}

	}

}
