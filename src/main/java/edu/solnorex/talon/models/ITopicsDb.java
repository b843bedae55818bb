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
	 * Fetches the first topic of a thread
	 * @param threadId
	 * @return the topic, or null when none is stored
	 */
	public Topic fetchPerThread(long threadId);
	
	/**
	 * Deletes topics with the given discussion id
	 * @param discussionId
	 */
	public void deleteByDiscussionId(long discussionId);
}
