/*
 * Fetches a topic's posts from the course service, mirrors them into IAllPostsDb, and sends new
 * posts. FetchAndPersist requests the topic's whole tree. When the answer is new, it deletes the
 * topic's stored posts and walks each thread through persist, which stamps every post with the
 * topic and its parent id before storing it. save sends either a new thread or a reply. It then
 * adds the returned post to the local tree and increments the matching response count in
 * IPostResponseCountsDb or ITopicResponseCountsDb. All four collaborators are injected into
 * fields.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Post;
import edu.solnorex.talon.contracts.PostRequest;
import edu.solnorex.talon.contracts.PostWithChildren;
import edu.solnorex.talon.models.IAllPostsDb;
import edu.solnorex.talon.models.IPostResponseCountsDb;
import edu.solnorex.talon.models.ITopicResponseCountsDb;

public class AllPostsClient implements IAllPostsClient {

    @Inject
    protected IServicesClient servicesClient;
    @Inject
    protected IAllPostsDb allPostsDb;
    @Inject
    protected IPostResponseCountsDb postResponseCountsDb;
    @Inject
    protected ITopicResponseCountsDb topicResponseCountsDb;

    @Override
    public ServiceResponse<?> FetchAndPersist(long courseId, long threadId, long topicId, boolean refreshing) {

        // For course 3, thread 4 and topic 5, this gives
        // "CourseService.svc/3/Thread/4/Topic/5/AllPosts".
        String url = getUrl(courseId, threadId, topicId) + "/AllPosts";

        // A refresh skips the throttle window, so the server is asked at once.
        ServiceResponse<PostWithChildren[]> serviceResponse = refreshing
                ? servicesClient.requestCachingGet(url, PostWithChildren[].class, 0)
                : servicesClient.requestCachingGet(url, PostWithChildren[].class);

        // The topic's tree is replaced only by a changed answer; a 304 or an error keeps it.
        if (serviceResponse.isModified() && !serviceResponse.isError()) {
            // Deleting first means posts removed on the server also disappear locally. A changed
            // answer with no data leaves the topic with no stored posts.
            allPostsDb.deletePerTopic(topicId);

            if (serviceResponse.hasData()) {
                for (PostWithChildren post : serviceResponse.getResponse()) {
                    // Each thread starts with parent id 0, the value that marks a root post.
                    persist(post, topicId, 0);
                }
            }
        }

        return serviceResponse;
    }

    @Override
    public ServiceResponse<Post[]> save(long courseId, long threadId, long topicId, long postId, PostRequest postRequest) {

        String url = getUrl(courseId, threadId, topicId);

        // A positive postId makes this a reply to that post, sent to ".../Post/{postId}/Posts". A
        // postId of 0 starts a new thread through the topic's ".../Posts".
        if (postId > 0) {
            url = url + "/Post/" + postId + "/Posts";
        } else {
            url = url + "/Posts";
        }

        ServiceResponse<Post[]> response = servicesClient.requestPost(url, PostRequest.class, postRequest,
                Post[].class);

        // The new post comes first. It is stored under its parent at once, so the caller finds it
        // in the tree before the next fetch; the parent's response count is bumped the same way
        // where one is stored (a nested reply has none).
        if (!response.isError() && response.getResponse().length > 0) {
            Post newPost = response.getResponse()[0];

            if (postId > 0) {
                if (postResponseCountsDb.fetchByPostId(postId) != null) {
                    postResponseCountsDb.increment(postId);
                }
            } else if (topicResponseCountsDb.fetchByTopicId(topicId) != null) {
                topicResponseCountsDb.increment(topicId);
            }

            // A parentPostId of 0 marks a new thread's root, the same convention persist uses.
            newPost.setParentPostId(postId);
            newPost.setTopicId(topicId);
            allPostsDb.addPost(newPost);
        }

        return response;
    }

    @Override
    public ServiceResponse<Post[]> save(long courseId, long threadId, long topicId, PostRequest postRequest) {
        // Passing postId 0 posts a new top-level thread.
        return save(courseId, threadId, topicId, 0, postRequest);
    }

    /**
     * Stores a post and, below it, its replies, each stamped with the topic and its parent.
     */
    private void persist(PostWithChildren post, long topicId, long parentPostId) {

        // Parents are stored before their replies, depth first. For example, a root 5 with reply
        // 7, itself answered by 9, is stored as 5 (parent 0), then 7 (parent 5), then 9 (parent
        // 7).
        post.setTopicId(topicId);
        post.setParentPostId(parentPostId);
        allPostsDb.addPost(post);

        if (post.getPosts() != null) {
            for (PostWithChildren child : post.getPosts()) {
                persist(child, topicId, post.getId());
            }
        }
    }

    private String getUrl(long courseId, long threadId, long topicId) {

        return "CourseService.svc/" + courseId + "/Thread/" + threadId + "/Topic/" + topicId;
    }
}
