/*
 * Declares fetching the posts of a topic or those under one post, and saving a post request to a
 * topic or under a post id. Both save calls return the resulting posts.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.Post;
import edu.solnorex.talon.contracts.PostRequest;

public interface IPostsClient {

  ServiceResponse<?> FetchAndPersist(long courseId, long discussionId, long topicId);

  ServiceResponse<?> FetchAndPersist(long courseId, long discussionId, long topicId, long postId);

  ServiceResponse<Post[]> save(long courseId, long discussionId, long topicId, PostRequest request);

  ServiceResponse<Post[]> save(long courseId, long discussionId, long topicId, long postId, PostRequest request);
}
