/*
 * Keeps the local read status of posts in step with the course service. Reads use the caching GET,
 * so a call within the throttle window or answered 304 leaves the stored row alone, and any other
 * answer either stores the fetched status or deletes the row for the post. Writes are PUTs without
 * a body that mark a post, or a reply under it, read on the server and then in the local store.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.PostReadStatus;
import edu.solnorex.talon.models.IPostReadStatusesDb;

public class PostReadStatusesClient implements IPostReadStatusesClient {

    @Inject
    protected IServicesClient servicesClient;
    @Inject
    protected IPostReadStatusesDb postReadStatusesDb;

    @Override
    public ServiceResponse<?> FetchAndPersist(long courseId, long threadId, long topicId, long postId) {
        // Without the flag the call uses the services client's default throttle window.
        return FetchAndPersist(courseId, threadId, topicId, postId, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public ServiceResponse<?> FetchAndPersist(long courseId, long threadId, long topicId, long postId, boolean refreshing) {

        String url = getUrl(courseId, threadId, topicId, postId);

        // A refresh skips the throttle window, so the server is asked at once.
        ServiceResponse<PostReadStatus> serviceResponse = refreshing
                ? servicesClient.requestCachingGet(url, PostReadStatus.class, 0)
                : servicesClient.requestCachingGet(url, PostReadStatus.class);

        // An error status also counts as modified and carries no data, so a failed fetch removes
        // the stored row for the post.
        if (serviceResponse.isModified()) {
            if (serviceResponse.hasData()) {
                postReadStatusesDb.addOrUpdatePostReadStatus(serviceResponse.getResponse());
            } else {
                postReadStatusesDb.deleteById(postId);
            }
        }

        return serviceResponse;
    }

    @Override
    public ServiceResponse<Void> Put(long courseId, long threadId, long topicId, long postId) {

        String url = getUrl(courseId, threadId, topicId, postId);

        // The body is null, so only the URL tells the server which post has been read.
        ServiceResponse<Void> serviceResponse = servicesClient.requestPut(url, PostReadStatus[].class,
                null, Void.class);

        postReadStatusesDb.updateReadStatus(postId);

        return serviceResponse;
    }

    @Override
    public ServiceResponse<Void> PutSubPost(long courseId, long threadId, long topicId, long postId, long subPostId) {

        String url = "CourseService.svc/" + courseId + "/Thread/" + threadId + "/Topic/" + topicId +
                "/Post/" + postId + "/SubPost/" + subPostId + "/ReadStatus";

        ServiceResponse<Void> serviceResponse = servicesClient.requestPut(url, PostReadStatus[].class,
                null, Void.class);

        // Only a reply the server marked read is marked read locally.
        if (!serviceResponse.isError()) {
            postReadStatusesDb.updateReadStatus(subPostId);
        }

        return serviceResponse;
    }

    private String getUrl(long courseId, long threadId, long topicId, long postId) {

        // With ids 1, 2, 3 and 4 this gives
        // CourseService.svc/1/Thread/2/Topic/3/Post/4/ReadStatus, and the sub-post URL above
        // extends the same shape.
        return "CourseService.svc/" + courseId + "/Thread/" + threadId + "/Topic/" + topicId +
                "/Post/" + postId + "/ReadStatus";
    }

}
