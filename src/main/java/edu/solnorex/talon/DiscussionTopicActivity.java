/*
 * Shows one discussion topic as a list whose first entry is a fixed header post followed by the
 * topic's threads, and opens a reply screen from the top button. onResume rebuilds the list from
 * local storage each time it runs. A two-stage background fetch refreshes the list from the
 * services: TopicThreadsFetchingTask stores the response count and all posts, and on success
 * starts TopicThreadsTask, which fetches per-post unread counts and read statuses and redraws. The
 * fields posts, refreshing, initialGet and fetchStopped are shared by the lifecycle methods and
 * both tasks; onStop cancels the tasks, and onResume restarts the fetch when needed.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseHierarchyUnit;
import edu.solnorex.talon.contracts.PostReadStatus;
import edu.solnorex.talon.contracts.PostResponseCount;
import edu.solnorex.talon.contracts.PostWithChildren;
import edu.solnorex.talon.contracts.TopicResponseCount;
import edu.solnorex.talon.helpers.DiscussionModelShortcut;
import edu.solnorex.talon.helpers.IDiscussionModelShortcut;
import edu.solnorex.talon.models.IAllPostsDb;
import edu.solnorex.talon.models.IPostReadStatusesDb;
import edu.solnorex.talon.models.IPostResponseCountsDb;
import edu.solnorex.talon.models.ITopicResponseCountsDb;
import edu.solnorex.talon.services.IAllPostsClient;
import edu.solnorex.talon.services.IPostReadStatusesClient;
import edu.solnorex.talon.services.IPostResponseCountsClient;
import edu.solnorex.talon.services.ITopicResponseCountsClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.DiscussionTopicAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class DiscussionTopicActivity extends TopicTrackingActivity {

    @Inject
    protected IDiscussionModelShortcut discussionModelShortcut;
    @Inject
    protected IAllPostsClient allPostsClient;
    @Inject
    protected IAllPostsDb allPostsDb;
    @Inject
    protected IPostReadStatusesClient postReadStatusesClient;
    @Inject
    protected IPostReadStatusesDb postReadStatusesDb;
    @Inject
    protected ITopicResponseCountsClient topicResponseCountsClient;
    @Inject
    protected ITopicResponseCountsDb topicResponseCountsStorage;
    @Inject
    protected IPostResponseCountsClient postResponseCountsClient;
    @Inject
    protected IPostResponseCountsDb postResponseCountsStorage;
    @Inject
    protected ErrorHandler errorHandler;
    @Inject
    protected IProgressDialogBuilder progressBuilder;
    @Inject
    protected DiscussionTopicAdapter discussionPostAdapter;
    @InjectExtra("topicId")
    protected long topicId;
    @Nullable
    @InjectExtra("course")
    protected Course course;
    @InjectExtra("unit")
    protected CourseHierarchyUnit unit;
    @InjectView(R.id.topButton)
    protected Button replyButton;
    @InjectView(R.id.discussionList)
    protected ListView discussionList;
    @InjectView(R.id.noDiscussionEntriesText)
    protected TextView noDiscussionEntriesLabel;
    protected DiscussionModelShortcut.DiscussionCollection discussionCollection;
    protected List<PostWithChildren> posts;
    /**
     * A single header entry is placed at index 0 of every list built here, by onResume and by the
     * fetching task, so a list of size 1 holds no threads.
     */
    protected PostWithChildren headerPost = new PostWithChildren();
    /**
     * True from a menu refresh until TopicThreadsTask finishes. Its value is passed to each client
     * FetchAndPersist call, and it makes the fetching task hide the loader.
     */
    protected boolean refreshing = false;
    /**
     * Set when onResume showed the loader because storage had no threads while the stored topic
     * count was above zero. It tells the fetching task to hide the loader and is cleared when
     * TopicThreadsTask finishes.
     */
    protected boolean initialGet = false;
    /**
     * Set by onStop when it cancelled a task before its end, so that onResume starts the fetch
     * again.
     */
    protected boolean fetchStopped = false;
    protected TopicThreadsTask topicThreadsTask;
    protected TopicThreadsFetchingTask topicThreadsFetchingTask;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussion_topic);
        trackCreate(R.string.GAPageDiscussions);
        timeDispatched = true;
        setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_BUTTON);
        setTopButtonText(getString(R.string.topicReplyButtonLabel));
        setTopTitle(getString(R.string.topicTitle));
        setCourseSubMenuFlag(true);


        discussionList.setAdapter(discussionPostAdapter);
        // Must run before the adapter setup and before any task starts, since both read the
        // collection's topic and course.
        discussionCollection = discussionModelShortcut.getDiscussionModelByTopicId(topicId);
        discussionPostAdapter.setValues(topicId, discussionCollection.getTopic().getThreadId(), unit, course);


        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityStarter.putExtra("topicId", topicId);
                activityStarter.putExtra("course", course);
                activityStarter.startActivity(TopicReplyActivity.class);
            }
        });

        // Runs once per creation, and again from onResume only after a stop cut it short or for a
        // loader it shows. onResume rebuilds the list from the database on every return.
        topicThreadsFetchingTask = new TopicThreadsFetchingTask();
        addTask(topicThreadsFetchingTask.execute());
    }

    public void onResume() {
        super.onResume();

        // A count missing from storage is taken as zero responses.
        TopicResponseCount responseCount = topicResponseCountsStorage.fetchByTopicId(topicId);
        long topicResponses = 0;
        if (responseCount != null)
            topicResponses = responseCount.getTotal();

        posts = new ArrayList<PostWithChildren>();
        posts.add(headerPost);
        posts.addAll(allPostsDb.fetchTopicThreads(topicId));

        // A size above 1 means storage held at least one thread besides the header; only then are
        // stored read statuses and unread counts copied onto the posts. Entries with id 0 are
        // skipped.
        if (posts != null && posts.size() > 1) {
            for (PostWithChildren post : posts) {
                if (post.getId() != 0) {
                    PostReadStatus status = postReadStatusesDb.fetchByPostId(post.getId());
                    if (status != null) {
                        post.setReadStatus(status.getReadStatus());
                    }
                    PostResponseCount unreadResponses = postResponseCountsStorage.fetchByPostId(post.getId());
                    if (unreadResponses != null) {
                        post.setTotalUnreadReplies((int) unreadResponses.getUnread());
                    }
                }
            }
        } else if (topicResponses > 0) {
            // No stored threads with a positive stored count, for example 0 threads and a count of
            // 5, means the posts have not been fetched yet, so the loader stays up until the fetch
            // ends.
            initialGet = true;
            progressBuilder.loadershow();
        }
        populateViews();

        // A fetch that onStop cancelled, or a loader that no running fetch will hide, starts the
        // fetch again.
        if (fetchStopped || (initialGet && topicThreadsFetchingTask.getStatus() == AsyncTask.Status.FINISHED)) {
            // Cleared before restarting, so a later resume fetches again only if onStop sets the
            // flag anew.
            fetchStopped = false;
            topicThreadsFetchingTask = new TopicThreadsFetchingTask();
            addTask(topicThreadsFetchingTask.execute());
        }
    }

    public void onStop() {
        super.onStop();

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a stopped screen is
        // not repopulated; onResume fetches again when a task had not ended.
        if (topicThreadsFetchingTask != null) {
            // The |= keeps a flag set by an earlier stop until onResume clears it; a task that is
            // still pending or running counts as cut short.
            fetchStopped |= topicThreadsFetchingTask.getStatus() != AsyncTask.Status.FINISHED;
            // Passing true lets the running background thread be interrupted.
            topicThreadsFetchingTask.cancel(true);
        }
        if (topicThreadsTask != null) {
            fetchStopped |= topicThreadsTask.getStatus() != AsyncTask.Status.FINISHED;
            topicThreadsTask.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        dispatchTime();
        finish();
    }

    /**
     * Calls the read-status service only when storage has no status for the post or the post is
     * stored as unread, then reads storage again. For example, a post already stored as read makes
     * no call and gets the prepared 200 response back. A failed call is returned at once and
     * leaves the post untouched. This runs on the background thread of TopicThreadsTask.
     */
    private ServiceResponse<?> setReadStatus(PostWithChildren post) {
        PostReadStatus status = postReadStatusesDb.fetchByPostId(post
                .getId());
        ServiceResponse<?> result = new ServiceResponse<>();
        result.setStatusCode(200);
        if (status == null || !status.getReadStatus()) {
            result = postReadStatusesClient.FetchAndPersist(
                    discussionCollection.getCourse().getLmsId(),
                    discussionCollection.getTopic().getThreadId(),
                    discussionCollection.getTopic().getId(), post
                            .getId(), refreshing);
            if (result.isError())
                return result;
            status = postReadStatusesDb.fetchByPostId(post.getId());
        }
        if (status != null) {
            post.setReadStatus(status.getReadStatus());
        }
        return result;
    }

    /**
     * Called from onResume and from the success paths of both tasks, so the count and list reflect
     * whatever posts holds at that moment.
     */
    public void populateViews() {
        updateResponseCount();
        updateResponseList();
    }

    private void updateResponseCount() {
        TopicResponseCount count = topicResponseCountsStorage
                .fetchByTopicId(topicId);
        if (count != null) {
            // Without a stored count, the adapter keeps the value it already had.
            discussionPostAdapter.setResponseCount(count.getTotal());
        }
    }

    private void updateResponseList() {
        // Both branches give posts to the adapter and keep the list visible, so the header entry
        // still shows. The empty label is added only when no thread follows the header.
        if (posts != null && posts.size() > 1) {
            discussionPostAdapter.setData(posts);
            discussionPostAdapter.notifyDataSetChanged();
            discussionList.setVisibility(View.VISIBLE);
            noDiscussionEntriesLabel.setVisibility(View.GONE);
        } else {
            discussionPostAdapter.setData(posts);
            discussionPostAdapter.notifyDataSetChanged();
            discussionList.setVisibility(View.VISIBLE);
            noDiscussionEntriesLabel.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true without changing anything, so the menu is shown as it is.
        return true;
    }

    /**
     * This method will use the Action bar to allow the user to refresh the data
     * in the view
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // The fetching task's onPostExecute hides this loader because it checks refreshing.
            progressBuilder.loadershow();
            refreshing = true;
            topicThreadsFetchingTask = new TopicThreadsFetchingTask();
            addTask(topicThreadsFetchingTask.execute());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Second stage, started only after a successful fetching stage. On its background thread it
     * updates the posts list in place, fetching each post's response count and then its read
     * status.
     */
    final class TopicThreadsTask extends AsyncTask<Void, Void, ServiceResponse<?>> {

        @Override
        protected ServiceResponse<?> doInBackground(Void... params) {
            ServiceResponse<?> result = new ServiceResponse<>();
            result.setStatusCode(200);
            if (posts != null && posts.size() > 0) {
                for (PostWithChildren post : posts) {
                    // Entries with id 0 get no service calls.
                    if (post.getId() != 0) {
                        ServiceResponse<PostResponseCount> response = postResponseCountsClient
                                .FetchAndPersist(discussionCollection
                                                .getCourse().getLmsId(),
                                        discussionCollection
                                                .getTopic().getThreadId(),
                                        discussionCollection
                                                .getTopic().getId(), post
                                                .getId(), refreshing);
                        // The first failing call ends the loop, and its response is the one
                        // reported; posts handled before it keep their updated values.
                        if (response.isError())
                            return response;
                        PostResponseCount unreadResponses = postResponseCountsStorage.fetchByPostId(post.getId());
                        if (unreadResponses != null) {
                            post.setTotalUnreadReplies((int) unreadResponses.getUnread());
                        }

                        result = setReadStatus(post);
                        if (result.isError())
                            return result;
                    }
                }
            }
            return result;
        }

        protected void onPostExecute(ServiceResponse<?> result) {
            // handle error or update view
            if (result.isError()) {
                errorHandler.handleResponse(result);
            } else {
                populateViews();
            }
            // Both flags are reset here even on error, which ends a refresh or initial load begun
            // before the fetching stage.
            refreshing = false;
            initialGet = false;
            removeTask(this);
        }

        /**
         * A cancelled task skips onPostExecute, so only its entry in the task list is removed.
         */
        @Override
        protected void onCancelled() {
            removeTask(this);
        }
    }

    /**
     * The first stage fetches the topic response count, then all posts. Posts are fetched only
     * when the count call did not fail. On success posts is replaced, on the UI thread, with a new
     * list that has the header first.
     */
    final class TopicThreadsFetchingTask extends AsyncTask<Void, Void, ServiceResponse<?>> {
        /**
         * Built on the background thread and read in onPostExecute; it stays null when either call
         * fails.
         */
        private List<PostWithChildren> fetched;

        @Override
        protected ServiceResponse<?> doInBackground(Void... params) {
            ServiceResponse<TopicResponseCount> responseCountObject = topicResponseCountsClient.FetchAndPersist(discussionCollection.getCourse().getLmsId(), discussionCollection.getTopic().getThreadId(), topicId, refreshing);
            // A null count response is treated as success, and the posts are fetched anyway.
            if (responseCountObject == null || !responseCountObject.isError()) {
                ServiceResponse<?> response = allPostsClient.FetchAndPersist(discussionCollection.getCourse().getLmsId(), discussionCollection.getTopic().getThreadId(), topicId, refreshing);
                if (response != null && !response.isError()) {
                    List<PostWithChildren> result = allPostsDb.fetchTopicThreads(topicId);
                    fetched = new ArrayList<PostWithChildren>();
                    fetched.add(headerPost);
                    fetched.addAll(result);
                }
                // Returns the posts response, so its error state decides whether onPostExecute
                // replaces posts.
                return response;
            }

            return responseCountObject;
        }

        @Override
        protected void onPostExecute(ServiceResponse<?> result) {
            // Hides the loader only when a refresh or the initial-load branch of onResume showed
            // it.
            if (refreshing || initialGet) {
                progressBuilder.loaderhide();
            }

            // handle error or update view
            if (result.isError()) {
                errorHandler.handleResponse(result);
            } else {
                // Replaced here on the UI thread rather than in doInBackground, so the shown list
                // is swapped as a whole.
                posts = fetched;
                populateViews();

                // The second stage reads the new posts, so it must start after this assignment.
                topicThreadsTask = new TopicThreadsTask();
                addTask(topicThreadsTask.execute());
            }
            removeTask(this);
        }

        @Override
        protected void onCancelled() {
            removeTask(this);
        }
    }
}
