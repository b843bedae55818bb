/*
 * Renders a flat list of discussion posts as rows indented by depth, fills in each row's author,
 * time and body, and marks posts as read on the server. getView reuses or inflates a row and hands
 * it to populateView. populateView sets the indent and unread markers at once, then starts a
 * BackgroundTask. That task finds a missing author off the UI thread and fills the rest of the row
 * when it finishes. Tapping the title, the dot or the reply icon goes through handleDot, which
 * starts MarkPostAsReadTask. Row 0 starts MarkTopPostAsReadTask by itself. setValues and setData
 * must run before rows are drawn, since every bind reads topPost, course, activity and data.
 */
package edu.solnorex.talon.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.Enrollee;
import edu.solnorex.talon.contracts.PostWithChildren;
import edu.solnorex.talon.extensions.DateExtensions;
import edu.solnorex.talon.helpers.DiscussionModelShortcut;
import edu.solnorex.talon.helpers.IDiscussionModelShortcut;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.models.IEnrolleesDb;
import edu.solnorex.talon.services.IPostAuthorClient;
import edu.solnorex.talon.services.IPostReadStatusesClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.errors.ErrorHandler;
import com.telritia.ui.talon.helpers.IActivityStarter;
import com.google.inject.Inject;

import edu.solnorex.talon.DiscussionResponseActivity;
import edu.solnorex.talon.PostReplyActivity;
import edu.solnorex.talon.R;
import edu.solnorex.talon.TalonApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import roboguice.util.Ln;

public class DiscussionResponseAdapter extends ArrayAdapter<PostWithChildren> {

    protected Context context;
    protected Course course;
    protected long topicId;
    protected long threadId;
    /**
     * Backs getCount and getItem instead of the list given to the superclass, so only setData
     * changes what the list shows.
     */
    protected List<PostWithChildren> data;
    protected Activity activity;
    /**
     * Depths at or above this value all get the indent of MAX_DEPTH - 1 levels.
     */
    protected int MAX_DEPTH = 5;
    /**
     * Left margin added per depth level, in the pixel units of LayoutParams.leftMargin.
     */
    protected int INDENT_SIZE = 16;
    protected PostWithChildren topPost;
    /**
     * Row 0 is bound again on every redraw, so this flag keeps the top-post read request to at
     * most one per adapter instance.
     */
    protected boolean alreadyDone = false;

    @Inject
    protected IDiscussionModelShortcut discussionModelShortcut;

    @Inject
    protected ErrorHandler errorHandler;

    @Inject
    protected IPostAuthorClient postAuthorClient;

    @Inject
    protected IEnrolleesDb enrolleesStorage;

    @Inject
    protected IPostReadStatusesClient postReadStatusesClient;

    @Inject
    protected LayoutInflater inflater;

    @Inject
    protected IActivityStarter activityStarter;

    @Inject
    protected ISessionHandler sessionHandler;

    @Inject
    public DiscussionResponseAdapter(Context context) {
        // Layout resource 0 is passed because getView inflates its own row layout.
        super(context, 0, new ArrayList<PostWithChildren>());
        this.context = context;
    }

    /**
     * Must be called before the first bind, because setUnreadText and handleDot read topPost, and
     * the reply listener uses activity and course.
     */
    public void setValues(PostWithChildren topPost, long topicId, long threadId,
            Course course, Activity activity) {
        this.topPost = topPost;
        this.topicId = topicId;
        this.threadId = threadId;
        this.course = course;
        this.activity = activity;
    }

    /**
     * Stores the reference only and does not notify; the caller must call notifyDataSetChanged for
     * the list to redraw.
     */
    public void setData(List<PostWithChildren> data) {
        this.data = data;
    }

    @Override
    public View getView(final int position, final View row, ViewGroup parent) {

        View view = row;
        if (view == null) {
            view = inflater.inflate(R.layout.discussion_response_row, parent,
                    false);
        }

        PostWithChildren post = getItem(position);

        populateView(view, post, position);
        return view;
    }

    @Override
    public int getCount() {
        return this.data != null ? this.data.size() : 0;
    }

    @Override
    public PostWithChildren getItem(int position) {
        return this.data != null ? this.data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a post when the data changes.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows cannot be selected as list items; all interaction goes through the click listeners
        // on their child views.
        return false;
    }

    public void populateView(final View row, final PostWithChildren post,
            final int position) {
        setItemDepth(row, post);
        setUnreadText(row, post, position);

        // Only fires for row 0 and only when the read status is explicitly false; a null status is
        // left alone.
        if (position == 0 && post.getReadStatus() != null
                && !post.getReadStatus() && !alreadyDone) {
            alreadyDone = true;
            new MarkTopPostAsReadTask().execute(post);
        }

        setUnreadDot(row, post);
        // A new task starts on every bind, including when a recycled row is bound again.
        new BackgroundTask(post, row).execute();

        row.findViewById(R.id.responseTitleGroup).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        handleDot(row, post);
                    }
                });

        ImageView unreadDot = (ImageView) row
                .findViewById(R.id.responseUnreadDot);
        unreadDot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                handleDot(row, post);
            }
        });

        // Reply
        ImageView reply = (ImageView) row.findViewById(R.id.responseReply);
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                handleDot(row, post);
                Intent intent = new Intent(activity, PostReplyActivity.class);
                // Sends the post at the position captured when the row was bound, together with
                // the course, to the reply screen.
                intent.putExtra("post", data.get(position));
                intent.putExtra("course", course);
                activityStarter.startActivityForResult(intent);
            }
        });

    }

    private void setItemDepth(View row, PostWithChildren post) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row
                .findViewById(R.id.responseLayout).getLayoutParams();
        // Worked example with MAX_DEPTH 5 and INDENT_SIZE 16: depth 3 gives 48. Depth 5 or 7
        // decrements temp to 4 and gives 64.
        int temp = MAX_DEPTH;
        int depth = (int) post.getDepth();
        int indent = 0;
        if (depth < temp) {
            indent = INDENT_SIZE * depth;
        } else {
            indent = INDENT_SIZE * --temp;
        }
        // Changes the existing params object in place rather than setting a new one.
        params.leftMargin = indent;
    }

    private void setUnreadText(View row, PostWithChildren post, int position) {
        TextView unreadReplies = (TextView) row.findViewById(
                R.id.responseUnread);
        // Only the first row shows the top post's total unread count; a null count shows as 0.
        if (position == 0) {
            unreadReplies.setVisibility(View.VISIBLE);
            int tur = (topPost.getTotalUnreadReplies() != null) ? topPost
                    .getTotalUnreadReplies().intValue() : 0;
            unreadReplies.setText(tur + " "
                    + context.getString(R.string.responseUnread));
        } else {
            unreadReplies.setVisibility(View.GONE);
        }
    }

    private void setUnreadDot(View row, PostWithChildren post) {
        ImageView unreadDot = (ImageView) row.findViewById(
                R.id.responseUnreadDot);
        if (post.getReadStatus() != null && !post.getReadStatus()) {
            unreadDot.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the dot's space so the row does not shift. handleDot acts only while
            // the dot is VISIBLE.
            unreadDot.setVisibility(View.INVISIBLE);
        }
    }

    private void setProfileImage(View row, PostWithChildren post,
            Authenticate authData) {
        ImageView photo = (ImageView) row
                .findViewById(R.id.responsePhotoImage);
        // Checks run in order: with no author there is no photo; an instructor role gets the
        // faculty icon; the current user's own post gets the cached app profile picture; any other
        // author has the photo hidden.
        if (post.getAuthor() == null) {
            photo.setVisibility(View.GONE);
        } else if (post.getAuthor().getRole() != null
                && post.getAuthor().getRole().equalsIgnoreCase("Instructor")) {
            photo.setVisibility(View.VISIBLE);
            // Clears the frame that a recycled row may still carry from an own-post bind.
            photo.setBackgroundResource(0);
            photo.setImageResource(R.drawable.faculty_icon);
        }

        // curent User profile pic
        else if (post.getAuthorId() == authData.getLmsId()) {
            TalonApplication talonApplication = (TalonApplication) activity
                    .getApplication();
            Bitmap profilePic = talonApplication.getProfilePic();
            if (profilePic != null) {
                photo.setVisibility(View.VISIBLE);
                photo.setBackgroundResource(R.drawable.profile_frame);
                photo.setImageBitmap(profilePic);
            } else {
                // The current user's post without a cached picture shows no photo rather than a
                // placeholder.
                photo.setVisibility(View.GONE);
            }
        } else {
            photo.setVisibility(View.GONE);
        }
    }

    private void setAuthorAndTime(View row, PostWithChildren post,
            Authenticate authData) {
        String authorName = (post.getAuthor() != null)
                ? post.getAuthor().getNameAbbreviated() : "";
        TextView authorView = (TextView) row.findViewById(R.id.responseAuthor);
        authorView.setText(authorName);

        // Expects timestamps with a literal Z after the seconds, read as UTC regardless of the
        // device time zone.
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        // If parsing fails, the time view shows only this separator.
        String time = " | ";
        try {
            time += DateExtensions
                    .toAgoFriendlyString(format.parse(post.getPostDate()));
        } catch (ParseException ex) {
            Ln.v("Unable to parse " + post.getPostDate());
        }

        TextView timeView = (TextView) row.findViewById(R.id.responseTime);
        timeView.setText(time);

        // The current user's own posts use the spotlight colour and all others the primary colour;
        // both branches set the colour, so recycled rows are always reset.
        if (post.getAuthorId() == authData.getLmsId()) {
            authorView.setTextColor(
                    context.getResources().getColor(R.color.spotlight));
            timeView.setTextColor(
                    context.getResources().getColor(R.color.spotlight));
        } else {
            authorView.setTextColor(
                    context.getResources().getColor(R.color.primary));
            timeView.setTextColor(
                    context.getResources().getColor(R.color.primary));
        }

    }

    /**
     * Does the author lookup on a worker thread, then fills the title, photo, author, time and
     * body on the UI thread.
     */
    public class BackgroundTask extends AsyncTask<Void, Void, Void> {

        private PostWithChildren post;
        private View rowview;
        private ProgressBar progress_verify;

        public BackgroundTask(PostWithChildren p, View v) {

            this.rowview = v;
            this.post = p;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Looked up in onPreExecute on the UI thread so that onPostExecute can hide it.
            progress_verify = (ProgressBar) rowview.findViewById(
                    R.id.progressBar_verify_friends);

        }

        @Override
        protected Void doInBackground(Void... nothing) {

            // Only runs when the author is missing. It tries the local store first; on a miss it
            // fetches from the network and saves, then reads the store again. If that still fails,
            // the author stays null and the row shows an empty name and no photo.
            if (this.post.getAuthor() == null) {
                Enrollee author = enrolleesStorage
                        .fetchByPost(this.post);
                if (author == null) {
                    postAuthorClient.FetchAndPersist(
                            course.getLmsId(),
                            threadId, topicId, this.post.getId());
                    author = enrolleesStorage.fetchByPost(
                            this.post);
                }
                if (author != null) {
                    this.post.setAuthor(author);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            super.onPostExecute(nothing);
            progress_verify.setVisibility(View.GONE);
            Authenticate authData = sessionHandler.getProfile();
            setProfileImage(this.rowview, this.post, authData);
            ((TextView) this.rowview.findViewById(R.id.responseTitle)).
                    setText(this.post.getTitle());
            setAuthorAndTime(this.rowview, this.post, authData);

            TextView bodyView = (TextView) this.rowview.findViewById(
                    R.id.responseBody);
            // Parses the body and removes script, style, meta, link and comment nodes before
            // Html.fromHtml turns it into styled text.
            Document htmlBody = Jsoup.parse(this.post.getBody());
            htmlBody.select("script, style, meta, link, comment, CDATA, "
                    + "#comment").remove();
            String bodyHtml = htmlBody.html();
            // Rewrites line breaks in the serialized HTML into self-closing form before the
            // HTML-to-text conversion.
            bodyHtml = bodyHtml.replaceAll("<br>", "<br/>");
            bodyView.setText(Html.fromHtml(bodyHtml));
        }
    }

    /**
     * Acts only while the dot is visible and the top post's unread count is not zero. Hiding the
     * dot first means a second tap cannot start a second request.
     */
    private void handleDot(View row, PostWithChildren post) {
        ImageView unreadDot = (ImageView) row.findViewById(
                R.id.responseUnreadDot);
        int unread = (topPost.getTotalUnreadReplies() != null)
                ? topPost.getTotalUnreadReplies().intValue() : 0;
        if (unreadDot.getVisibility() == View.VISIBLE && unread != 0) {
            unreadDot.setVisibility(View.INVISIBLE);
            new MarkPostAsReadTask().execute(post);
        }
    }

    /**
     * Marks the top post read through Put, using the course and thread taken from the discussion
     * model found by the top post's topic id. The read flag is then set on the row-0 post that was
     * passed in.
     */
    final class MarkTopPostAsReadTask
            extends AsyncTask<PostWithChildren, Void, ServiceResponse<Void>> {

        @Override
        protected ServiceResponse<Void> doInBackground(
                PostWithChildren... params) {
            PostWithChildren curPost = params[0];

            // Make a post to mark it as read, refresh page data, and return
            DiscussionModelShortcut.DiscussionCollection models
                    = discussionModelShortcut.getDiscussionModelByTopicId(
                    topPost.getTopicId());

            ServiceResponse<Void> response = postReadStatusesClient.Put(
                    models.getCourse().getLmsId(),
                    models.getTopic().getThreadId(),
                    topPost.getTopicId(),
                    topPost.getId());

            if (!response.isError()) {
                ((DiscussionResponseActivity) activity).trackMarkAsRead();
                curPost.setReadStatus(true);
                // doInBackground runs off the UI thread, so the notify is posted to the UI thread
                // through the activity.
                triggerRefresh();
            }

            return response;
        }

        @Override
        protected void onPostExecute(ServiceResponse<Void> response) {
            // On failure the read flag stays false, so the next redraw still shows the unread dot.
            if (response.isError()) {
                errorHandler.handleResponse(response);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    final class MarkPostAsReadTask
            extends AsyncTask<PostWithChildren, Void, ServiceResponse<Void>> {

        @Override
        protected ServiceResponse<Void> doInBackground(
                PostWithChildren... params) {
            PostWithChildren curPost = params[0];

            // Make a post to mark it as read, refresh page data, and return
            DiscussionModelShortcut.DiscussionCollection models
                    = discussionModelShortcut.getDiscussionModelByTopicId(
                    topPost.getTopicId());

            // Unlike the top-post task, this sends both the top post id and the reply's own id.
            ServiceResponse<Void> response = postReadStatusesClient.PutSubPost(
                    models.getCourse().getLmsId(),
                    models.getTopic().getThreadId(),
                    topPost.getTopicId(),
                    topPost.getId(),
                    curPost.getId());

            if (!response.isError()) {
                ((DiscussionResponseActivity) activity).trackMarkAsRead();
                // On a failed request this flag stays false, so a dot that handleDot already hid
                // comes back on the next redraw.
                curPost.setReadStatus(true);
                triggerRefresh();
            }

            return response;
        }

        @Override
        protected void onPostExecute(ServiceResponse<Void> response) {
            if (response.isError()) {
                errorHandler.handleResponse(response);
            } else {
                // Lowers the shown unread count by one but never below zero: 3 becomes 2, and 0
                // stays 0.
                Integer unreadCount = (topPost.getTotalUnreadReplies() != null)
                        ? topPost.getTotalUnreadReplies()
                        : 0;
                if (unreadCount > 0) {
                    topPost.setTotalUnreadReplies(
                            topPost.getTotalUnreadReplies() - 1);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Lets worker threads request a redraw; notifyDataSetChanged must run on the UI thread.
     */
    private void triggerRefresh() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
