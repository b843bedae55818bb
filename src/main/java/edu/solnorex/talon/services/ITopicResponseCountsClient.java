/*
 * Declares fetching a topic's response count by course, discussion and topic ids, with an overload
 * that returns the count typed.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.TopicResponseCount;

public interface ITopicResponseCountsClient {
    ServiceResponse<?> FetchAndPersist(long courseId, long discussionId, long topicId);

    /**
     * A caching GET; refreshing skips the throttle.
     */
    ServiceResponse<TopicResponseCount> FetchAndPersist(long courseId, long discussionId, long topicId, boolean refreshing);
}
