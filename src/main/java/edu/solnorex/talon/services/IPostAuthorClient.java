/*
 * Declares one fetch call keyed by course, discussion, topic and post ids.
 */
package edu.solnorex.talon.services;

public interface IPostAuthorClient {
  ServiceResponse<?> FetchAndPersist(long courseId, long discussionId, long topicId, long postId);
}
