package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.Topic;

/**
 * Topics belong to a discussion. They are fetched and deleted by discussion id, or fetched singly
 * by topic id.
 */
public interface ITopicsDb {
	/**
	 * Adds a topic to the database
	 * @param topic
	 * @return
	 */
	public long addTopic(Topic topic);
	
	/**
	 * Fetches topics per a discussion 
	 * @param discussionId
	 * @return
	 */
	public Topic[] fetchPerDiscussion(long discussionId);
	
	/**
	 * Fetches a topic
	 * @param topicId
	 * @return
	 */
	public Topic fetchTopic(long topicId);
	
	/**
	 * Deletes topics with the given discussion id
	 * @param discussionId
	 */
	public void deleteByDiscussionId(long discussionId);
}
