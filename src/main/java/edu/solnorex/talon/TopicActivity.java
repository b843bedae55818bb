/*
 * Shows a discussion topic with its course and discussion path, collapsible body, total and unread
 * response counts, and the list of its posts. On create, a background task resolves the course and
 * topic from the topicId extra and fetches topic counts and posts into local storage. When it
 * finishes, the views are filled from that storage. Scrolling the list refreshes counts and read
 * status for the rows on screen. The reply button opens a topic reply with the course, and tapping
 * a post opens the post screen. discussionCollection, set by the first task, supplies the course
 * and thread ids for all later calls.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.inject.Inject;

import edu.solnorex.talon.adapters.PostAdapter;
import edu.solnorex.talon.animations.SlideUtil;
import edu.solnorex.talon.contracts.Post;
import edu.solnorex.talon.contracts.TopicResponseCount;
import edu.solnorex.talon.helpers.DiscussionModelShortcut;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import edu.solnorex.talon.models.IPostsDb;
import edu.solnorex.talon.models.ITopicResponseCountsDb;
import edu.solnorex.talon.services.IPostReadStatusesClient;
import edu.solnorex.talon.services.IPostResponseCountsClient;
import edu.solnorex.talon.services.IPostsClient;
import edu.solnorex.talon.services.ITopicResponseCountsClient;
import edu.solnorex.talon.services.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class TopicActivity extends MenuTrackingActivity
{
	@InjectView(R.id.topicCourseDescription)
    protected TextView               topicCourseDescription;
	@InjectView(R.id.topicTitle)
    protected TextView               topicTitle;
	@InjectView(R.id.expandedBodyDescription)
    protected TextView               expandedBodyDescription;
	@InjectView(R.id.unreadResponseCount)
    protected TextView               unreadResponseCount;
	@InjectView(R.id.totalResponseCount)
    protected TextView               totalResponseCount;
	@InjectView(R.id.topicReplyToPostButton)
    protected Button                 topicReplyToPostButton;
	@InjectView(R.id.bodyExpandButton)
    protected ToggleButton           bodyExpandButton;
	@InjectView(R.id.topicRepliesList)
    protected ListView               topicRepliesList;

    @Inject
    protected ITopicResponseCountsDb topicResponseCountsStorage;
    @Inject
	protected IProgressDialogBuilder progressBuilder;
	@Inject
	protected IPostReadStatusesClient           postReadStatusesClient;
	@Inject
	protected IPostResponseCountsClient         postResponseCountsClient;
	@Inject
	protected ITopicResponseCountsClient        topicResponseCountsClient;
	@Inject
	protected IPostsClient           postsClient;
	@Inject
	protected IPostsDb               postsStorage;
	@Inject
	protected PostAdapter            postAdapter;
	@Inject
    protected SlideUtil              openingAnimation;
	@Inject
	protected SlideUtil              closingAnimation;

	@Inject
	protected DiscussionModelShortcut discussionModelShortcut;

	@InjectExtra("topicId")
    protected long                   topicId;

    /**
     * Assigned in UpdateUITask.doInBackground; the reply button and the scroll refresh read it.
     */
    protected DiscussionModelShortcut.DiscussionCollection discussionCollection;
	private TopicResponseCount 		responseCount;
	/**
	 * Set on the first pause and never cleared, so every resume after that reloads from storage.
	 */
	private boolean					isPaused = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.topic);
		setupAnimations();
		
        // Scrolling is set once here, because the body text is only replaced later, in
        // onPostExecute.
        expandedBodyDescription.setMovementMethod(new ScrollingMovementMethod());
        
        class UpdateUITask extends AsyncTask<Void, Void, Void>
        {
    		protected void onPreExecute()
    		{
    			progressBuilder.loadershow();
    		}

        	@Override
    		protected Void doInBackground(Void... params)
    		{
        		// Looked up off the UI thread; every fetch below needs its course LMS id and
        		// thread id.
        		discussionCollection = discussionModelShortcut.getDiscussionModelByTopicId(topicId);

        		// Topic-level fetches take no post id; their results go to storage and are read
        		// back in onPostExecute.
        		topicResponseCountsClient.FetchAndPersist(discussionCollection.getCourse().getLmsId(), discussionCollection.getTopic().getThreadId(), topicId);
        		postsClient.FetchAndPersist(discussionCollection.getCourse().getLmsId(), discussionCollection.getTopic().getThreadId(), topicId);

    			return(null);
    		}

        	@Override
    		protected void onPostExecute(Void result)
    		{
        		// Joins course code, discussion title and topic title with ": ", giving "C: D: T".
        		topicCourseDescription.setText(discussionCollection.getCourse().getCode() + ": " +discussionCollection.getDiscussion().getTitle() + ": " + discussionCollection.getTopic().getTitle());
        		topicTitle.setText(discussionCollection.getTopic().getTitle());
        		expandedBodyDescription.setText(discussionCollection.getTopic().getBody());
                // Both read the storage filled by doInBackground, so they must run after it.
                updateResponseCount();
                updatePosts();

    			progressBuilder.loaderhide();
    		}
        }    		
        
        new UpdateUITask().execute();
        
        this.topicReplyToPostButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				trackClick(v, "Reply to ...");

				// A topic reply needs the topic id and its course, not a post.
				activityStarter.putExtra("topicId", topicId);
				activityStarter.putExtra("course", discussionCollection.getCourse());
				activityStarter.startActivity(TopicReplyActivity.class);
			}
		});

        this.topicRepliesList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			private boolean     bFirstLook    = true;
			private int         firstVisibleItem;
			private int         lastVisibleItem;
			List<Post>          postList      = new ArrayList<Post>();

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				this.firstVisibleItem = firstVisibleItem;
				// lastVisibleItem is exclusive: a first row of 2 with 5 rows visible gives 7,
				// covering rows 2 to 6.
				this.lastVisibleItem = firstVisibleItem + visibleItemCount;

				// Refresh the first rows shown as if scrolling had just stopped
				if (bFirstLook && visibleItemCount > 0)
				{
					// The flag is cleared first so the direct call below runs once, for the first
					// layout that has rows.
					bFirstLook = false;
					this.onScrollStateChanged(view, SCROLL_STATE_IDLE);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				postList.clear();
				
				// Only an idle list is refreshed; touch scrolling and flinging start no tasks.
				if (scrollState == SCROLL_STATE_IDLE)
				{
					class UpdatePostTask extends AsyncTask<Long, Void, Boolean>
					{
						@Override
						protected Boolean doInBackground(Long... params)
						{
	                		// Uses topicId directly; params[0] is the id of one visible post.
	                		ServiceResponse<?> responseCountsResponse = postResponseCountsClient.FetchAndPersist(discussionCollection.getCourse().getLmsId(), discussionCollection.getTopic().getThreadId(), topicId, params[0]);
	                		ServiceResponse<?> readStatusResponse = postReadStatusesClient.FetchAndPersist(discussionCollection.getCourse().getLmsId(), discussionCollection.getTopic().getThreadId(), topicId, params[0]);
	                		
	                		// Redraw only when both calls succeeded and one of them changed data
	                		if (!responseCountsResponse.isError() && !readStatusResponse.isError())
	                		{
		                		if (responseCountsResponse.isModified() || readStatusResponse.isModified())
		                		{
		                			return(true);
		                		}
	                		}

	                		return(false);
						}
	                	        	
			    		protected void onPostExecute(Boolean result)
			    		{
			    			if (result)
			    			{
			    				// Redraws the rows from the adapter's current data; no new list is
			    				// read from storage here.
			    				postAdapter.notifyDataSetChanged();
			    			}
			    		}
					}

					// Starts one UpdatePostTask per visible row, each making two service calls.
					for (int index = firstVisibleItem; index < lastVisibleItem; index++)
					{
						long postId = ((Post)view.getItemAtPosition(index)).getId();
						
						new UpdatePostTask().execute(postId);
					}
				}
			}
		});

        this.topicRepliesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				Post post = (Post)adapter.getItemAtPosition(position);
				
				// PostActivity looks up its discussion by this post's topic id.
				activityStarter.putExtra("post", post);
				activityStarter.startActivity(PostActivity.class);
			}
		});	
	}
    
    @Override
    public void onResume() 
    {
        super.onResume();
 
        // The first resume after onCreate is skipped because UpdateUITask does the loading; later
        // resumes reread storage only, with no service fetch.
        if (isPaused)
        {
            progressBuilder.loadershow();
        	updateResponseCount();
        	updatePosts();
            progressBuilder.loaderhide();
        }
    }

    @Override
    public void onPause() 
    {
        super.onPause();
 
        isPaused = true;
    }
    
	private void updateResponseCount() 
	{
		long total    = 0;
		long unread   = 0;
		
		// If no count is stored, both labels show 0.
		responseCount = topicResponseCountsStorage.fetchByTopicId(topicId);

		if (responseCount != null)
		{
			total = responseCount.getTotal();
			unread = responseCount.getUnread();
		}

    	this.totalResponseCount.setText(String.valueOf(total));
    	this.unreadResponseCount.setText(String.valueOf(unread));
    }
   
	private void updatePosts() 
	{
		// The posts stored for this topic replace the adapter's data, and setting the adapter
		// again makes the list rebind.
		List<Post> posts = postsStorage.fetchAllPerTopic(topicId);
		
		postAdapter.setData(posts);
		
		this.topicRepliesList.setAdapter(postAdapter);
	}

	/**
	 * Both animations act on expandedBodyDescription and differ only in the opening flag. No
	 * animation is started on create, so the body and its toggle start as the layout sets them.
	 */
	private void setupAnimations()
	{
		openingAnimation.setExpandedView(expandedBodyDescription);
		openingAnimation.setIsOpening(true);
		openingAnimation.setShouldSwap(true);
		openingAnimation.setIsVisible(false);

		closingAnimation.setExpandedView(expandedBodyDescription);
		closingAnimation.setIsOpening(false);
		closingAnimation.setShouldSwap(true);
		closingAnimation.setIsVisible(false);
	}

	public void ExpanderHandler(View v)
	{
	    // The toggle's state after the tap picks the animation: checked opens the body, unchecked
	    // closes it.
	    boolean on = bodyExpandButton.isChecked();
	    
	    if (on)
	    {
	    	this.expandedBodyDescription.startAnimation(openingAnimation);
	    }
	    else
	    {
	    	this.expandedBodyDescription.startAnimation(closingAnimation);
	    }
	}
}
