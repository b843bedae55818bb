/*
 * Both save overloads return the post array the service answers with; FetchAndPersist returns its
 * response with the type left open.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.Post;
import edu.solnorex.talon.contracts.PostRequest;

/**
 * A topic's whole post tree, and new posts into it. The overload of save that takes a postId
 * replies to that post; the other replies to the topic.
 */
public interface IAllPostsClient {

  ServiceResponse<?> FetchAndPersist(long courseId, long discussionId, long topicId, boolean refreshing);

  ServiceResponse<Post[]> save(long courseId, long discussionId, long topicId, PostRequest request);

  /**
   * postId names the post being replied to, and comes after the three ids that locate the topic.
   */
  ServiceResponse<Post[]> save(long courseId, long discussionId, long topicId, long postId, PostRequest request);
}
