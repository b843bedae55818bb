/*
 * Shows one discussion post with its replies: a header holding the topic title, a course |
 * discussion | thread line and the topic body with markup stripped, above a list of the posts in
 * the thread. The list is first filled from local storage. A background fetch then pulls posts and
 * response counts from the service into storage. When that succeeds, a second task looks up read
 * statuses that posts still lack and redraws the list. The refreshing flag is set by the refresh
 * menu item and read by both tasks. onStop cancels both tasks, and onResume starts the fetch again
 * if either had not ended.
 */
package edu.solnorex.talon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.PostReadStatus;
import edu.solnorex.talon.contracts.PostResponseCount;
import edu.solnorex.talon.contracts.PostWithChildren;
import edu.solnorex.talon.helpers.DiscussionModelShortcut;
import edu.solnorex.talon.helpers.IDiscussionModelShortcut;
import edu.solnorex.talon.models.IAllPostsDb;
import edu.solnorex.talon.models.IPostReadStatusesDb;
import edu.solnorex.talon.models.IPostResponseCountsDb;
import edu.solnorex.talon.services.IAllPostsClient;
import edu.solnorex.talon.services.IPostReadStatusesClient;
import edu.solnorex.talon.services.IPostResponseCountsClient;
import edu.solnorex.talon.services.ITopicResponseCountsClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.DiscussionResponseAdapter;
import edu.solnorex.talon.widget.LinearListView;
import edu.solnorex.talon.widget.TalonScrollView;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class DiscussionResponseActivity extends TopicTrackingActivity {

	/**
	 * The post whose thread is shown. setData never looks up its read status, and the fetch task
	 * writes its unread reply count from storage.
	 */
	@InjectExtra(value = "post")
	protected PostWithChildren post;
	
	@InjectView(R.id.responseScrollView)
	protected TalonScrollView responseScrollView;

	@InjectExtra(value = "course")
	protected Course course;

	@InjectExtra(value = "topicId")
	protected long topicId;

	@InjectView(R.id.discussionResponseList)
	protected LinearListView discussionResponseList;

	@InjectView(R.id.discussionResponseBody)
	protected TextView discussionResponseBody;
	
	@InjectView(R.id.discussionResponseTitle)
	protected TextView discussionResponseTitle;
	
	@InjectView(R.id.responseWeekDiscussion)
	protected TextView responseWeekDiscussion;


	@Inject
	protected DiscussionResponseAdapter discussionResponseAdapter;

	@Inject
	protected IAllPostsClient allPostsClient;

	@Inject
	protected IAllPostsDb allPostsDb;

	@Inject
	protected IDiscussionModelShortcut discussionModelShortcut;

	@Inject
	protected IPostReadStatusesClient postReadStatusesClient;

	@Inject
	protected IPostReadStatusesDb postReadStatusesDb;
	
	@Inject
	protected IPostResponseCountsClient postResponseCountsClient;

	@Inject
	protected IPostResponseCountsDb postResponseCountsStorage;

	@Inject
	protected ITopicResponseCountsClient topicResponseCountsClient;

	/**
	 * Resolved once in onCreate from topicId. It supplies the header text and the LMS id, thread
	 * id and topic id that every service call sends.
	 */
	protected DiscussionModelShortcut.DiscussionCollection discussionCollection;

	@Inject
	protected ErrorHandler errorHandler;

	@Inject
	protected IProgressDialogBuilder progressBuilder;
	
	/**
	 * Replaced with a new list rather than changed in place, both by setData and by the fetch
	 * task. The adapter only sees a new list when populateViews passes it on.
	 */
	protected List<PostWithChildren> posts = new ArrayList<PostWithChildren>();

	protected TopicThreadsTask topicThreadsTask;

	protected TopicThreadsFetchingTask topicThreadsFetchingTask;

	/**
	 * Passed to every FetchAndPersist call, and decides whether the loader is hidden when a task
	 * ends. TopicThreadsTask's onPostExecute clears it.
	 */
	protected boolean refreshing = false;

	/** Set by onStop when it cancelled a task before its end, so that onResume fetches again. */
	protected boolean fetchStopped = false;
	
	protected DiscussionResponseActivity activity = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussion_response);

		timeDispatched = true;

		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP);
		setTopTitle(getString(R.string.responseTitle));
		setCourseSubMenuFlag(true);

		discussionResponseList.setAdapter(discussionResponseAdapter);

		// Must be set before setValues, populateHeader and the fetch task run, since all of them
		// read it.
		discussionCollection = discussionModelShortcut
				.getDiscussionModelByTopicId(topicId);

		discussionResponseAdapter.setValues(post, topicId, discussionCollection
				.getTopic().getThreadId(), course, this);

		topicThreadsFetchingTask = new TopicThreadsFetchingTask();
		// The fetch starts before setData shows the stored rows, so cached data appears at once
		// while the network call runs.
		addTask(topicThreadsFetchingTask.execute());

		populateHeader();
		setData();
		
		final View view = activity.findViewById(R.id.responseHeader);
		responseScrollView.planScrollByViewAndOffset(view, 0, -40);
	}
	
	private void populateHeader() {
		discussionResponseTitle.setText(discussionCollection.getTopic().getTitle());
		responseWeekDiscussion.setText(discussionCollection.getCourse().getCode() + " | " + discussionCollection.getDiscussion().getTitle() + " | " + discussionCollection.getTopic().getThreadTitle());
		
		Document doc = Jsoup.parse(discussionCollection.getTopic().getBody());

	    // Removes script, style, meta, link and comment nodes so their contents are not rendered
	    // as text by Html.fromHtml.
	    doc.select("script, style, meta, link, comment, CDATA, #comment").remove();
		
	    String html = doc.html();
	    html = html.replaceAll("<br>", "<br/>");

	    Spanned sp = Html.fromHtml(html);

		discussionResponseBody.setText(sp);
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Acts only on an OK result that carries a newPostId extra; -1 is the default that marks
		// the extra as absent.
		if (resultCode == RESULT_OK && data != null) {
			long pid = data.getLongExtra("newPostId", -1);
			if (pid != -1) {
				setData();
				// After the reload from storage, finds the new post's index and plans a scroll to
				// it. If storage does not yet hold the post, no scroll is planned.
				for (int i = 0; i < posts.size(); i++) {
					if (pid == posts.get(i).getId()) {
						responseScrollView.planScrollToItemInList(2, i, 0, 0);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including right after onCreate, so rows written to storage while
		// the activity was away are shown.
		setData();
		if (fetchStopped) {
			fetchStopped = false;
			topicThreadsFetchingTask = new TopicThreadsFetchingTask();
			addTask(topicThreadsFetchingTask.execute());
		}
	}

	private void setData() {
		posts = new ArrayList<PostWithChildren>();
		posts.addAll(allPostsDb.fetchThread(topicId, post));

		if (posts != null && posts.size() > 0) {

			// Copies stored read statuses onto every post except the thread's own post. A post
			// with no stored row keeps a null status, which TopicThreadsTask later fills in.
			for (PostWithChildren pwc : posts) {
				if (pwc.getId() != post.getId()) {
					PostReadStatus postReadStatus = postReadStatusesDb
							.fetchByPostId(pwc.getId());
					if (postReadStatus != null) {
						pwc.setReadStatus(postReadStatus.getReadStatus());
					}
				}
			}
		}

		populateViews();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Both tasks are cancelled on stop so that neither one posts results to a stopped
		// activity; onResume fetches again when one had not ended.
		if (topicThreadsFetchingTask != null) {
			// Uses |= so that either unfinished task sets the flag. cancel(true) makes onCancelled
			// run instead of onPostExecute, so no results reach a stopped activity.
			fetchStopped |= topicThreadsFetchingTask.getStatus() != AsyncTask.Status.FINISHED;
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
		this.finish();
	}

	/**
	 * Runs on TopicThreadsTask's background thread. It starts from a 200 response, so a post
	 * already stored as read counts as success with no network call. Otherwise it fetches and
	 * persists, then re-reads storage. Example: a stored status of false triggers FetchAndPersist;
	 * if that fails, the error is returned and the post's status stays unset.
	 */
	private ServiceResponse<?> setReadStatus(PostWithChildren post) {
		PostReadStatus postReadStatus = postReadStatusesDb
				.fetchByPostId(post.getId());
		ServiceResponse<?> response = new ServiceResponse<Object>();
		response.setStatusCode(200);
		if (postReadStatus == null || postReadStatus.getReadStatus() == false) {
			response = postReadStatusesClient.FetchAndPersist(discussionCollection
							.getCourse()
							.getLmsId(), discussionCollection.getTopic()
							.getThreadId(), discussionCollection.getTopic()
							.getId(), post.getId(), refreshing);
			if (response.isError()) {
				return response;
			}
			postReadStatus = postReadStatusesDb.fetchByPostId(post.getId());
		}
		if (postReadStatus != null) {
			post.setReadStatus(postReadStatus.getReadStatus());
		}

		return response;
	}

	public void populateViews() {
		updateResponseList();
	}

	private void updateResponseList() {
		discussionResponseAdapter.setData(posts);
		discussionResponseAdapter.notifyDataSetChanged();
	}

	public void trackMarkAsRead() {
		trackClick("Discussions", "Mark As Read", "", 0);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
	
		if (itemId == R.id.menu_refresh) {
			progressBuilder.loadershow();
			// Set before the fetch starts so that every service call in both tasks receives true.
			refreshing = true;
			topicThreadsFetchingTask = new TopicThreadsFetchingTask();
			addTask(topicThreadsFetchingTask.execute());
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return true;
	}
	
	final class TopicThreadsFetchingTask extends
			AsyncTask<Void, Void, ServiceResponse<?>> {
		private List<PostWithChildren> fetched;

		@Override
		protected ServiceResponse<?> doInBackground(Void... params) {
			// Calls run in order: the thread's posts, this post's response counts, then topic
			// response counts only on refresh. The first error returns at once and skips every
			// later step.
			ServiceResponse<?> response = allPostsClient.FetchAndPersist(discussionCollection
					.getCourse().getLmsId(), discussionCollection.getTopic()
					.getThreadId(), topicId, refreshing);
			if (response.isError()) {
				return response;
			}
			// A new list, which replaces posts on the UI thread once the fetch has succeeded, so a
			// list the adapter already holds is left unchanged until the next populateViews.
			fetched = new ArrayList<PostWithChildren>();
			fetched.addAll(allPostsDb.fetchThread(topicId, post));

			response = postResponseCountsClient.FetchAndPersist(discussionCollection
					.getCourse().getLmsId(), discussionCollection.getTopic()
					.getThreadId(), discussionCollection.getTopic().getId(),
					post.getId(), refreshing);
			if (response.isError()) {
				return response;
			}
			
			if (refreshing) {
				response = topicResponseCountsClient.FetchAndPersist(discussionCollection
					.getCourse().getLmsId(), discussionCollection.getTopic()
					.getThreadId(), topicId, refreshing);
				if (response.isError()) {
					return response;
				}
			}
			
			// If storage holds no count for the post, its existing unread total is kept. The
			// stored unread value is narrowed to int.
			PostResponseCount storedResponseCountForPost = postResponseCountsStorage
					.fetchByPostId(post.getId());

			if (storedResponseCountForPost != null) {
				post.setTotalUnreadReplies((int) storedResponseCountForPost
						.getUnread());
			}

			return response;
		}

		@Override
		protected void onPostExecute(ServiceResponse<?> response) {
			if (response.isError()) {
				if (refreshing) {
					progressBuilder.loaderhide();
				}
				errorHandler.handleResponse(response);
			} else {
				// posts is replaced only on success, and the read-status task is chained next. The
				// adapter is not updated here; TopicThreadsTask's populateViews passes it the new
				// list.
				posts = fetched;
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

	final class TopicThreadsTask extends AsyncTask<Void, Void, ServiceResponse<?>> {

		@Override
		protected ServiceResponse<?> doInBackground(Void... params) {
			ServiceResponse<?> response = new ServiceResponse<Object>();
			response.setStatusCode(200);
			// Only posts whose read status is still null are looked up. An empty list yields 400,
			// so onPostExecute sends it to errorHandler.
			if (posts != null && posts.size() > 0) {
				
				// Stops at the first failed lookup. Posts already updated keep their new status,
				// and the rest stay null.
				for (PostWithChildren post : posts) {
					if (post.getReadStatus() == null) {
						response = setReadStatus(post);
						if (response.isError()) {
							return response;
						}
					}
				}
			} else {
				response.setStatusCode(400);
			}
			
			return response;
		}

		@Override
		protected void onPostExecute(ServiceResponse<?> response) {
			if (response.isError()) {
				if (refreshing) {
					progressBuilder.loaderhide();
				}
				errorHandler.handleResponse(response);
			} else {
				populateViews();
				if (refreshing) {
					progressBuilder.loaderhide();
				}
			}
			// Cleared after both success and error, so later resumes and fetches do not run in
			// refresh mode.
			refreshing = false;
			removeTask(this);
		}

		@Override
		protected void onCancelled() {
			removeTask(this);
		}
	}
}
