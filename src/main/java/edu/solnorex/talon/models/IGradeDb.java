package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.Grade;
import edu.solnorex.talon.contracts.GradebookItem;

import java.util.List;

/**
 * Grades are scoped by course. Gradebook items are derived from the distinct parent item titles of
 * a course's grades, not stored on their own.
 */
public interface IGradeDb {
	/**
	 * Adds a grade to the database
	 * @param grade
	 * @return
	 */
	public long addGrade(Grade grade);

	/**
	 * Fetches grades per course for the given course from the database
	 * @param courseId
	 * @return
	 */
	public Grade[] fetchPerCourse(long courseId);

	/**
	 * Fetches the gradeable items for a given course
	 * @param courseId
	 */
	public List<GradebookItem> fetchGradebookItems(long courseId);

	/**
	 * Fetches the grades of a course that belong to the given parent item title
	 * @param courseId
	 * @param parentTitle
	 * @return
	 */
	public List<Grade> fetchGradesPerCourseAndParentTitle(long courseId, String parentTitle);
	
	/**
	 * Deletes all grades per course
	 * @param courseId
	 */
	public void deletePerCourse(long courseId);
}
