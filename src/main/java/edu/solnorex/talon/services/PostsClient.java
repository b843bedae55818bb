/*
 * Reads and writes the posts of a topic, or the replies under one post, against the course service
 * and mirrors them in the local store. A postId of 0 or less means the topic level, and a positive
 * one means replies to that post. That choice sets the URL, the rows replaced and the ids stamped
 * on each post. Saving a post also adds one to the matching local response count.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Post;
import edu.solnorex.talon.contracts.PostRequest;
import edu.solnorex.talon.models.IPostResponseCountsDb;
import edu.solnorex.talon.models.IPostsDb;
import edu.solnorex.talon.models.ITopicResponseCountsDb;

public class PostsClient implements IPostsClient {

    @Inject
    protected IServicesClient servicesClient;
    @Inject
    protected IPostsDb postsDb;
    @Inject
    protected IPostResponseCountsDb postResponseCountsDb;
    @Inject
    protected ITopicResponseCountsDb topicResponseCountsDb;

    @SuppressWarnings("unchecked")
    @Override
    public ServiceResponse<?> FetchAndPersist(long courseId, long threadId, long topicId, long postId) {

        String url = getUrl(courseId, threadId, topicId, postId);

        ServiceResponse<Post[]> serviceResponse = servicesClient.requestCachingGet(url, Post[].class);

        if (serviceResponse.isModified()) {

            // A changed answer replaces the whole level by deleting the old rows first, so posts
            // gone from the server disappear, and an error answer leaves the level empty.
            if (postId > 0) {
                postsDb.deletePerParentPost(postId);
            } else {
                postsDb.deletePerTopic(topicId);
            }

            if (serviceResponse.hasData()) {
                for (Post post : serviceResponse.getResponse()) {
                    // Each post is stamped with the ids from the call, so the delete above finds
                    // it again on the next refresh.
                    if (postId > 0) {
                        post.setParentPostId(postId);
                        post.setTopicId(topicId);
                    } else {
                        post.setTopicId(topicId);
                    }

                    postsDb.addPost(post);
                }
            }
        }

        return serviceResponse;
    }

    @Override
    public ServiceResponse<?> FetchAndPersist(long courseId, long threadId, long topicId) {
        return FetchAndPersist(courseId, threadId, topicId, 0);
    }

    @Override
    public ServiceResponse<Post[]> save(long courseId, long threadId, long topicId, long postId, PostRequest postRequest) {
        String url = getUrl(courseId, threadId, topicId, postId);

        ServiceResponse<Post[]> response = servicesClient.requestPost(url, PostRequest.class, postRequest,
                Post[].class);

        // Only the first returned post is stored, and the counter of its parent post or topic goes
        // up by one.
        if (!response.isError() && response.getResponse().length > 0) {
            Post newPost = response.getResponse()[0];

            if (postId > 0) {
                postResponseCountsDb.increment(postId);

                newPost.setParentPostId(postId);
                newPost.setTopicId(topicId);
            } else {
                topicResponseCountsDb.increment(topicId);

                newPost.setTopicId(topicId);
            }

            postsDb.addPost(newPost);
        }

        return response;
    }

    @Override
    public ServiceResponse<Post[]> save(long courseId, long threadId, long topicId, PostRequest postRequest) {
        return save(courseId, threadId, topicId, 0, postRequest);
    }

    private String getUrl(long courseId, long threadId, long topicId, long postId) {

        String url = "CourseService.svc/" + courseId + "/Thread/" + threadId + "/Topic/" + topicId + "/Posts";

        if (postId > 0) {
            // Cutting the last five characters drops "Posts", so course 1, thread 2, topic 3 and
            // post 9 give CourseService.svc/1/Thread/2/Topic/3/Post/9/Posts.
            url = url.substring(0, url.length() - 5) + "Post/" + postId + "/Posts";
        }

        return url;
    }

}
