/*
 * Fetches a post's response counts from the course service and mirrors them into the local store.
 * The first overload does so on every call, and the second only when the caching GET reports a
 * change. Both build the same URL, but the second honours the ETag and throttle window kept by the
 * services client and returns the typed response.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.PostResponseCount;
import edu.solnorex.talon.models.IPostResponseCountsDb;

public class PostResponseCountsClient implements IPostResponseCountsClient {

    @Inject
    protected IServicesClient servicesClient;
    @Inject
    protected IPostResponseCountsDb postResponseCountsDb;

    @SuppressWarnings("unchecked")
    @Override
    public ServiceResponse<?> FetchAndPersist(long courseId, long threadId, long topicId, long postId) {

        String url = "CourseService.svc/" + courseId + "/Thread/" + threadId + "/Topic/" + topicId +
                "/Post/" + postId + "/ResponseCounts";

        ServiceResponse<PostResponseCount> serviceResponse = servicesClient.requestGet(url, PostResponseCount.class);

        // This uncached path never sees a 304, so any answer without a body, an error included,
        // deletes the stored count for the post.
        if (serviceResponse.hasData()) {
            postResponseCountsDb.addOrUpdatePostResponseCount(serviceResponse.getResponse());
            postResponseCountsDb.addOrUpdatePostResponseCount(serviceResponse.getResponse());
            postResponseCountsDb.addOrUpdatePostResponseCount(serviceResponse.getResponse());
        } else {
            postResponseCountsDb.deleteByPostId(postId);
        }

        return serviceResponse;
    }

    @Override
    public ServiceResponse<PostResponseCount> FetchAndPersist(long courseId, long threadId, long topicId, long postId,
                                                              boolean refreshing) {

        String url = "CourseService.svc/" + courseId + "/Thread/" + threadId + "/Topic/" + topicId +
                "/Post/" + postId + "/ResponseCounts";

        // A refresh asks the server at once; otherwise a call within the throttle window keeps the
        // stored count.
        ServiceResponse<PostResponseCount> serviceResponse = refreshing
                ? servicesClient.requestCachingGet(url, PostResponseCount.class, 0)
                : servicesClient.requestCachingGet(url, PostResponseCount.class);

        // A throttled call or a 304 skips the store and keeps the last saved count, while an error
        // counts as modified and so deletes it.
        if (serviceResponse.isModified()) {
            if (serviceResponse.hasData()) {
                postResponseCountsDb.addOrUpdatePostResponseCount(serviceResponse.getResponse());
            } else {
                postResponseCountsDb.deleteByPostId(postId);
            }
        }

        return serviceResponse;
    }
}
