package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.Post;
import edu.solnorex.talon.contracts.PostWithChildren;

import java.util.List;

/**
 * Holds the whole post trees of topics: each thread's root post with all its replies.
 */
public interface IAllPostsDb {
	/**
	 * Adds one post to the database, under its topicId and parentPostId (0 for a thread's root).
	 * Its replies are added one by one.
	 * @param post
	 * @return
	 */
	public long addPost(Post post);

	/**
	 * Fetches the threads of a topic: its top-level posts, newest first, each with its replies
	 * nested in getPosts()
	 * @param topicId
	 * @return
	 */
	public List<PostWithChildren> fetchTopicThreads(long topicId);

	/**
	 * Fetches a thread: the given root post at index 0 (depth 0), then its stored replies depth
	 * first, each with its depth under the root
	 * @param topicId
	 * @param root
	 * @return
	 */
	public List<PostWithChildren> fetchThread(long topicId, PostWithChildren root);

	/**
	 * Deletes all posts of a topic
	 * @param topicId
	 */
	public void deletePerTopic(long topicId);
}
