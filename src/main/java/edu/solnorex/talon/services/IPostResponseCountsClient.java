/*
 * Declares fetching a post's response count, keyed by course, discussion, topic and post ids, with
 * an overload that returns the count typed.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.PostResponseCount;

public interface IPostResponseCountsClient {
  ServiceResponse<?> FetchAndPersist(long courseId, long discussionId, long topicId, long postId);

  /**
   * A caching GET; refreshing skips the throttle.
   */
  ServiceResponse<PostResponseCount> FetchAndPersist(long courseId, long discussionId, long topicId, long postId, boolean refreshing);
}
