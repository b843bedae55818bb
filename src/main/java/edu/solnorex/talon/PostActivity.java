/*
 * Shows a single discussion post with its author, date, collapsible body, response count and a
 * list of its direct replies. On create, a background task resolves the course and topic from the
 * post's topic id, fetches response counts and replies from the service into local storage, and
 * looks up the author. When it finishes, the views are filled from storage and a second task marks
 * the post read. Scrolling the reply list refreshes counts and read status for the rows on screen,
 * and tapping a reply opens another instance of this screen for it. The discussionCollection set
 * by the first task is shared by every later service call and by the reply button.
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
import edu.solnorex.talon.contracts.Enrollee;
import edu.solnorex.talon.contracts.Post;
import edu.solnorex.talon.contracts.PostResponseCount;
import edu.solnorex.talon.contracts.PostWithChildren;
import edu.solnorex.talon.extensions.DateExtensions;
import edu.solnorex.talon.helpers.DiscussionModelShortcut;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import edu.solnorex.talon.models.IEnrolleesDb;
import edu.solnorex.talon.models.IPostResponseCountsDb;
import edu.solnorex.talon.models.IPostsDb;
import edu.solnorex.talon.services.IPostReadStatusesClient;
import edu.solnorex.talon.services.IPostResponseCountsClient;
import edu.solnorex.talon.services.IPostsClient;
import edu.solnorex.talon.services.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class PostActivity extends MenuTrackingActivity
{
	@InjectView(R.id.postAuthor)
    protected TextView     postAuthor;
	@InjectView(R.id.postTitle)
    protected TextView     postTitle;
	@InjectView(R.id.postBody)
    protected TextView     postBody;
	@InjectView(R.id.postDate)
    protected TextView     postDate;
	@InjectView(R.id.postReplyToPostButton)
    protected Button       postReplyToPostButton;
	@InjectView(R.id.postAuthorAgain)
    protected TextView     postAuthorAgain;
	@InjectView(R.id.postBodyButton)
    protected ToggleButton postBodyButton;
	@InjectView(R.id.postRepliesList)
    protected ListView     postRepliesList;
	@InjectView(R.id.postResponseCount)
    protected TextView     postResponseCount;

	@Inject
	protected IProgressDialogBuilder progressBuilder;
	@Inject
	protected IEnrolleesDb           enrolleesStorage;
	@Inject
	protected IPostReadStatusesClient           postReadStatusesClient;
	@Inject
	protected IPostResponseCountsClient         postResponseCountsClient;
    @Inject
    protected IPostResponseCountsDb            postResponseCountsStorage;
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

	@InjectResource(R.string.postReplyTo)
	protected String                 postReplyTo;
	@InjectResource(R.string.topicPostWhenLabel)
    protected String                 topicPostWhenLabel;

	@Inject
	protected DiscussionModelShortcut discussionModelShortcut;

	@InjectExtra("post")
    protected Post                  post;

	private Enrollee                enrollee;
	/**
	 * Course, discussion and topic for this post; assigned in PostsTask.doInBackground and then
	 * read by the read-status task, the reply button and the scroll refresh.
	 */
	DiscussionModelShortcut.DiscussionCollection discussionCollection;
	/**
	 * Last count read from storage; null when none is stored, which is shown as 0.
	 */
	private PostResponseCount 		responseCount;
	/**
	 * Set on the first pause and never cleared, so every resume after that reloads from storage.
	 */
	private boolean					isPaused = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.post);
		// Binds both animations to postBody before the opening animation is started below.
		setupAnimations();
		
		// The toggle starts checked to match the body being opened on create, so the first tap
		// closes it.
		this.postBodyButton.setChecked(true);

        postBody.startAnimation(openingAnimation);
        
        class PostsTask extends AsyncTask<Void, Void, Void>
        {
    		protected void onPreExecute()
    		{
    			progressBuilder.loadershow();
    		}

        	@Override
    		protected Void doInBackground(Void... params)
    		{
        		// The lookup uses the post's topic id, which is why a reply opened from the list
        		// gets its topic id set before it is passed on.
        		discussionCollection = discussionModelShortcut.getDiscussionModelByTopicId(post.getTopicId());

        		// Both fetches write into local storage and their responses are not read here;
        		// onPostExecute fills the views from that storage afterwards.
        		postResponseCountsClient.FetchAndPersist(discussionCollection.getCourse().getLmsId(), discussionCollection.getTopic().getThreadId(), discussionCollection.getTopic().getId(), post.getId());
        		postsClient.FetchAndPersist(discussionCollection.getCourse().getLmsId(), discussionCollection.getTopic().getThreadId(), discussionCollection.getTopic().getId(), post.getId());

        		// The author is looked up off the UI thread and feeds the three name labels in
        		// onPostExecute.
        		enrollee = enrolleesStorage.fetchByPost(post);

    			return(null);
    		}

    		protected void onPostExecute(Void result)
    		{
        		postAuthor.setText(enrollee.getNameAbbreviated());
        		postTitle.setText(post.getTitle());
        		postBody.setMovementMethod(new ScrollingMovementMethod());
        		postBody.setText(post.getBody());
        		// For a when-label L and relative time text A this shows "[L A]".
        		postDate.setText("[" + topicPostWhenLabel + " " + DateExtensions.toAgoFriendlyString(post.getPostDate()) + "]");
        		postReplyToPostButton.setText(postReplyTo + enrollee.getNameAbbreviated());
        		postAuthorAgain.setText(enrollee.getNameAbbreviated());
        		postAuthorAgain.setText(enrollee.getNameAbbreviated());

                // Both read the storage filled by doInBackground, so they must run after it.
                updateResponseCount();
                updatePosts();

    			progressBuilder.loaderhide();
    			
    			class UpdateReadStatusTask extends AsyncTask<Void, Void, Void>
    			{
		        	@Override
		    		protected Void doInBackground(Void... params)
		    		{
						// The read status is sent only after the post has been shown, on its own
						// task, so the loader is already hidden.
						postReadStatusesClient.Put(discussionCollection.getCourse().getLmsId(), discussionCollection.getTopic().getThreadId(), discussionCollection.getTopic().getId(), post.getId());
		    			return(null);
		    		}
    			}
    			
    			new UpdateReadStatusTask().execute();
    		}
        }    		
        
        
        new PostsTask().execute();        

        this.postReplyToPostButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				trackClick(v, "Reply to ...");

				// Passes the current post so the reply screen knows which post is being answered.
				// The reply screen reads it as a PostWithChildren, with the course beside it.
				PostWithChildren replyTo = new PostWithChildren();
				replyTo.setId(post.getId());
				replyTo.setTopicId(post.getTopicId());
				replyTo.setAuthorId(post.getAuthorId());
				replyTo.setTitle(post.getTitle());
				replyTo.setBody(post.getBody());
				activityStarter.putExtra("post", replyTo);
				activityStarter.putExtra("course", discussionCollection.getCourse());
				activityStarter.startActivity(PostReplyActivity.class);
			}
		});

        this.postRepliesList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			private boolean     bFirstLook    = true;
			private int         firstVisibleItem;
			private int         lastVisibleItem;
			List<Post>          postList      = new ArrayList<Post>();

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				this.firstVisibleItem = firstVisibleItem;
				// lastVisibleItem is exclusive: a first row of 3 with 4 rows visible gives 7,
				// covering rows 3 to 6.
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
	                		// params[0] is the id of one visible post; every row uses the same
	                		// course, thread and topic.
	                		ServiceResponse<?> responseCountsResponse = postResponseCountsClient.FetchAndPersist(discussionCollection.getCourse().getLmsId(), discussionCollection.getTopic().getThreadId(), discussionCollection.getTopic().getId(), params[0]);
	                		ServiceResponse<?> readStatusResponse = postReadStatusesClient.FetchAndPersist(discussionCollection.getCourse().getLmsId(), discussionCollection.getTopic().getThreadId(), discussionCollection.getTopic().getId(), params[0]);
	                		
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
					
					// Starts one UpdatePostTask per visible row, so four rows on screen start four
					// tasks with two service calls each.
					for (int index = firstVisibleItem; index < lastVisibleItem; index++)
					{
						long postId = ((Post)view.getItemAtPosition(index)).getId();
						
						new UpdatePostTask().execute(postId);
					}
				}
			}
		});
        
        
        this.postRepliesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				Post postreply = (Post)adapter.getItemAtPosition(position);

				// The topic id is copied from this post so the new screen can resolve its
				// discussion by topic.
				postreply.setTopicId(post.getTopicId());
				
				activityStarter.putExtra("post", postreply);
				activityStarter.startActivity(PostActivity.class);
			}
		});	
	}
	
    @Override
    public void onResume() 
    {
        super.onResume();
 
        // The first resume after onCreate is skipped because PostsTask does the loading; later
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
		
		// If no count is stored, total stays 0 and the label still shows a number.
		responseCount = postResponseCountsStorage.fetchByPostId(post.getId());

		if (responseCount != null)
		{
			total = responseCount.getTotal();
		}

    	this.postResponseCount.setText(String.valueOf(total));
    }
   
	private void updatePosts() 
	{
		// Only replies whose parent is this post; setting the adapter again makes the list rebind.
		List<Post> posts = postsStorage.fetchAllPerParentPost(post.getId());
		
		postAdapter.setData(posts);
		
		this.postRepliesList.setAdapter(postAdapter);
	}

	/**
	 * Both animations act on postBody and differ only in the opening flag.
	 */
	private void setupAnimations()
	{
		openingAnimation.setExpandedView(postBody);
		openingAnimation.setIsOpening(true);
		openingAnimation.setShouldSwap(true);
		openingAnimation.setIsVisible(true);

		closingAnimation.setExpandedView(postBody);
		closingAnimation.setIsOpening(false);
		closingAnimation.setShouldSwap(true);
		closingAnimation.setIsVisible(true);
	}

	public void ExpanderHandler(View v)
	{
	    // The toggle's state after the tap picks the animation: checked opens the body, unchecked
	    // closes it.
	    boolean on = postBodyButton.isChecked();
	    
	    if (on)
	    {
	    	this.postBody.startAnimation(openingAnimation);
	    }
	    else
	    {
	    	this.postBody.startAnimation(closingAnimation);
	    }
	}
}
