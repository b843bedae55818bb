package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.CurrentUnit;

/**
 * Holds the unit each course is in now, one row per course.
 */
public interface ICurrentUnitDb {
	/**
	 * Adds the current unit of a course, or replaces the one stored
	 * @param currentUnit
	 */
	public void addOrUpdateCurrentUnit(CurrentUnit currentUnit);

	/**
	 * Fetches the current unit of a course
	 * @param courseId
	 * @return the current unit, or null when none is stored
	 */
	public CurrentUnit fetchByCourse(long courseId);

	/**
	 * Deletes the current unit of a course
	 * @param courseId
	 */
	public void deletePerCourse(long courseId);
}
