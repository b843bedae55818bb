package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.PostReadStatus;

/**
 * Read status is keyed by post id, the record's own id, for lookup, update and deleteById alike.
 */
public interface IPostReadStatusesDb {
	/**
	 * Adds or updates a post read status in the database
	 * @param postReadStatus
	 * @return
	 */
	public long addOrUpdatePostReadStatus(PostReadStatus postReadStatus);
	
	/**
	 * Updates the read status of a post
	 * @param postId
	 * @return
	 */
	public long updateReadStatus(long postId);
	
	/**
	 * Fetches a post read status from the database by post id
	 * @param postId
	 * @return
	 */
	public PostReadStatus fetchByPostId(long postId);
	
	/**
	 * Deletes a post read status from the database by id
	 * @param postId
	 */
	public void deleteById(long postId);
}
