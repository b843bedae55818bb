package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.CourseInstructor;

import java.util.List;

/**
 * A course instructor is identified by the pair of instructor id and section id. fetchPerCourse
 * returns an array, while fetchAll returns a list.
 */
public interface ICourseInstructorsDb {
	/**
	 * Removes all course instructors from the database
	 */
	public void clear();
	
	/**
	 * Adds a course instructor to the database
	 * @param courseInstructor
	 * @return
	 */
	public long addCourseInstructor(CourseInstructor courseInstructor);
	
	/**
	 * Fetches a course instructor from the database
	 * @param courseInstructorId
	 * @param sectionId
	 * @return
	 */
	public CourseInstructor fetchCourseInstructor(long courseInstructorId, long sectionId);
	
	/**
	 * Fetches all the instructors per course from the database
	 * @param sectionId
	 * @return
	 */
	public CourseInstructor[] fetchPerCourse(long sectionId);
	
	/**
	 * Fetches all course instructors from the database
	 * @return
	 */
	public List<CourseInstructor> fetchAll();
}
