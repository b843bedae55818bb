package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.Discussion;

import java.util.List;

/**
 * Discussions are listed and deleted per course id. A single discussion can also be fetched by its
 * own id.
 */
public interface IDiscussionsDb {
	/**
	 * Adds a discussion to the database
	 * @param discussion
	 * @return
	 */
	public long addDiscussion(Discussion discussion);
	
	/**
	 * Fetches a discussion from the database 
	 * @param discussionId
	 * @return
	 */
	public Discussion fetchDiscussion(long discussionId);
	
	/**
	 * Fetches a collection of discussion per course
	 * @param courseId
	 * @return
	 */
	public List<Discussion> fetchPerCourse(long courseId);

	/**
	 * Fetches the discussions of a course unit
	 * @param courseId
	 * @param unitId
	 * @return
	 */
	public List<Discussion> fetchPerCourseUnit(long courseId, long unitId);

	/**
	 * Deletes the discussions of a course unit
	 * @param courseId
	 * @param unitId
	 */
	public void deletePerCourseUnit(long courseId, long unitId);
	
	/**
	 * Deletes all discussions for the given course
	 * @param courseId
	 */
	public void deletePerCourse(long courseId);
}
