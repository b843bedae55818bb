package edu.solnorex.talon.services;

/**
 * Both calls address one post by course, discussion, topic and post id.
 */
public interface IPostReadStatusesClient {

  ServiceResponse<?> FetchAndPersist(long courseId, long discussionId, long topicId, long postId);

  ServiceResponse<Void> Put(long courseId, long discussionId, long topicId, long postId);
}
