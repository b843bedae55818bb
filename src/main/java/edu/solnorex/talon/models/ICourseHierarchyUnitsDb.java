package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.CourseHierarchyUnit;

/**
 * Holds the units (weeks) of each course, in the order the server sent them.
 */
public interface ICourseHierarchyUnitsDb {
	/**
	 * Adds a unit to the database
	 * @param unit
	 * @return
	 */
	public long addUnit(CourseHierarchyUnit unit);

	/**
	 * Fetches the units of a course
	 * @param courseId
	 * @return the units in the order they were added, empty when none
	 */
	public CourseHierarchyUnit[] fetchPerCourse(long courseId);

	/**
	 * Deletes all units of a course
	 * @param courseId
	 */
	public void deletePerCourse(long courseId);
}
