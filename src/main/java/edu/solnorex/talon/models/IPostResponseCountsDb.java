package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.PostResponseCount;

/**
 * Response counts are keyed by post id. increment takes the post id, not the id of the count
 * record.
 */
public interface IPostResponseCountsDb {
	/**
	 * Adds or updates a post response count in the database
	 * @param postResponseCount
	 * @return
	 */
	public long addOrUpdatePostResponseCount(PostResponseCount postResponseCount);
	
	/**
	 * Increments the response count of a post by the given id
	 * @param postId
	 */
	public void increment(long postId);
	
	/**
	 * Fetches a post response count
	 * @param postId
	 * @return
	 */
	public PostResponseCount fetchByPostId(long postId);
	
	/**
	 * Deletes post response count records with the given post id
	 * @param postId
	 */
	public void deleteByPostId(long postId);
}
