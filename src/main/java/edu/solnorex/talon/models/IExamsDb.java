package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.Exam;

import java.util.List;

/**
 * Exams are listed and deleted per course and unit. Their attempts and sections are not stored.
 */
public interface IExamsDb {
	/**
	 * Adds an exam to the database
	 * @param exam
	 * @return
	 */
	public long addExam(Exam exam);

	/**
	 * Fetches the exams of a course unit
	 * @param courseId
	 * @param unitId
	 * @return
	 */
	public List<Exam> fetchPerCourseUnit(long courseId, long unitId);

	/**
	 * Deletes the exams of a course unit
	 * @param courseId
	 * @param unitId
	 */
	public void deletePerCourseUnit(long courseId, long unitId);
}
