package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.TopicResponseCount;

/**
 * Topic response counts are keyed by topic id. increment changes the stored count for that topic.
 */
public interface ITopicResponseCountsDb {
	/**
	 * Adds a topic response count to the database
	 * @param topicResponseCount
	 * @return
	 */
	public long addTopicResponseCount(TopicResponseCount topicResponseCount);
	
	/**
	 * Increments the response count of a topic by the given id 
	 * @param topicId
	 */
	public void increment(long topicId);
	
	/**
	 * Fetches a topic response count
	 * @param topicId
	 * @return
	 */
	public TopicResponseCount fetchByTopicId(long topicId);
	
	/**
	 * Deletes topic response count records with the given topic id
	 * @param topicId
	 */
	public void deleteByTopicId(long topicId);
}
