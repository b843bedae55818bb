/*
 * Fetches one topic's response counts from the course service and mirrors them into the local
 * database, replacing whatever row that topic had. The two overloads build the same URL; the first
 * always rewrites the stored row, while the second goes through the caching request and rewrites
 * only when the response reports a change.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.TopicResponseCount;
import edu.solnorex.talon.models.ITopicResponseCountsDb;

public class TopicResponseCountsClient implements ITopicResponseCountsClient {
    @Inject
    protected IServicesClient servicesClient;
    @Inject
    protected ITopicResponseCountsDb topicResponseCountsDb;

    @Override
    public ServiceResponse<?> FetchAndPersist(final long courseId, final long threadId, final long topicId) {
        // For example, courseId 5, threadId 7 and topicId 9 give
        // "CourseService.svc/5/Thread/7/Topic/9/ResponseCounts".
        final String url = "CourseService.svc/" + courseId + "/Thread/" + threadId + "/Topic/" + topicId + "/ResponseCounts";
        final ServiceResponse<TopicResponseCount> serviceResponse = servicesClient.requestGet(url, TopicResponseCount.class);

        // The delete runs before the data check, so a response without data still clears the
        // stored count.
        topicResponseCountsDb.deleteByTopicId(topicId);
        if(serviceResponse.hasData()) {
            topicResponseCountsDb.addTopicResponseCount(serviceResponse.getResponse());
        }

        return serviceResponse;
    }

    @Override
    public ServiceResponse<TopicResponseCount> FetchAndPersist(final long courseId, final long threadId, final long topicId, final boolean refreshing) {
        final String url = "CourseService.svc/" + courseId + "/Thread/" + threadId + "/Topic/" + topicId + "/ResponseCounts";
        // A refresh asks the server at once; otherwise a call within the throttle window keeps the stored count.
        final ServiceResponse<TopicResponseCount> serviceResponse = refreshing
                ? servicesClient.requestCachingGet(url, TopicResponseCount.class, 0)
                : servicesClient.requestCachingGet(url, TopicResponseCount.class);

        // An unmodified response leaves the stored row untouched but is still returned to the
        // caller.
        if (serviceResponse.isModified()) {
            topicResponseCountsDb.deleteByTopicId(topicId);
            if (serviceResponse.hasData()) {
                topicResponseCountsDb.addTopicResponseCount(serviceResponse.getResponse());
            }
        }

        return serviceResponse;
    }
}
