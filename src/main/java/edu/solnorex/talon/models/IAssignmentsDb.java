package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.Assignment;

import java.util.List;

/**
 * Assignments are listed per course and unit, and deleted per course or per course and unit.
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
	 * @return the first assignment with that id, or null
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
	 * Deletes all assignments of a course
	 * @param courseId
	 */
	public void deletePerCourse(long courseId);

	/**
	 * Deletes the assignments of a course unit
	 * @param courseId
	 * @param unitId
	 */
	public void deletePerCourseUnit(long courseId, long unitId);
}
