package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.Post;

import java.util.List;

/**
 * Posts form a tree. Children are fetched and deleted by parent post id, and whole topics by topic
 * id.
 */
public interface IPostsDb {
	/**
	 * Adds a post to the database
	 * @param post
	 * @return
	 */
	public long addPost(Post post);
	
	/**
	 * Fetches all posts per topic
	 * @param topicId
	 * @return
	 */
	public List<Post> fetchAllPerTopic(long topicId);
	

	/**
	 * Fetches all posts per parent
	 * @param parentPostId
	 * @return
	 */
	public List<Post> fetchAllPerParentPost(long parentPostId);
	
	/**
	 * Deletes all post children with the given parent post id
	 * @param parentPostId
	 */
	public void deletePerParentPost(long parentPostId);
	
	/**
	 * Deletes all posts with the given parent topic id
	 * @param topicId
	 */
	public void deletePerTopic(long topicId);

}
