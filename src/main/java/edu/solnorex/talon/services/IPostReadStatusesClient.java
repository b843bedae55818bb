package edu.solnorex.talon.services;

/**
 * Both calls address one post by course, discussion, topic and post id.
 */
public interface IPostReadStatusesClient {

  ServiceResponse<?> FetchAndPersist(long courseId, long discussionId, long topicId, long postId);

  /**
   * refreshing skips the throttle of the caching GET.
   */
  ServiceResponse<?> FetchAndPersist(long courseId, long discussionId, long topicId, long postId, boolean refreshing);

  ServiceResponse<Void> Put(long courseId, long discussionId, long topicId, long postId);

  /**
   * Marks the reply subPostId under the thread's top post postId read.
   */
  ServiceResponse<Void> PutSubPost(long courseId, long discussionId, long topicId, long postId, long subPostId);
}
