package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.Assignment;

import java.util.List;

/**
 * Assignments are listed and deleted per course and unit.
 */
public interface IAssignmentsDb {
	/**
	 * Adds an assignment to the database
	 * @param assignment
	 * @return
	 */
	public long addAssignment(Assignment assignment);

	/**
	 * Fetches an assignment
	 * @param assignmentId
	 * @return the newest stored assignment with that id, or null
	 */
	public Assignment fetchAssignment(long assignmentId);

	/**
	 * Fetches the assignments of a course unit
	 * @param courseId
	 * @param unitId
	 * @return
	 */
	public List<Assignment> fetchPerCourseUnit(long courseId, long unitId);

	/**
	 * Deletes the assignments of a course unit
	 * @param courseId
	 * @param unitId
	 */
	public void deletePerCourseUnit(long courseId, long unitId);
}
