package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.InstructorGuidance;

import java.util.List;

/**
 * Instructor guidance texts are listed and deleted per course and unit.
 */
public interface IInstructorGuidanceDb {
	/**
	 * Adds an instructor guidance text to the database
	 * @param instructorGuidance
	 * @return
	 */
	public long addInstructorGuidance(InstructorGuidance instructorGuidance);

	/**
	 * Fetches the instructor guidance texts of a course unit
	 * @param courseId
	 * @param unitId
	 * @return
	 */
	public List<InstructorGuidance> fetchPerCourseUnit(long courseId, long unitId);

	/**
	 * Deletes the instructor guidance texts of a course unit
	 * @param courseId
	 * @param unitId
	 */
	public void deletePerCourseUnit(long courseId, long unitId);
}
