package edu.solnorex.talon.services;

/**
 * Fetches and stores data for one topic, addressed by its three ids.
 */
public interface ITopicResponseCountsClient {
    ServiceResponse<?> FetchAndPersist(long courseId, long discussionId, long topicId);
}
