package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.Course;

import java.util.List;

/**
 * A course can be looked up by its own id, by its section id or by its lms course id.
 */
public interface ICoursesDb {
	/**
	 * The three category strings meant for fetchByCategory. The String parameter itself accepts
	 * any value.
	 */
	public static final String COURSE_CATEGORY_PREVIOUS = "previous";
	public static final String COURSE_CATEGORY_CURRENT = "current";
	public static final String COURSE_CATEGORY_FUTURE = "future";
	
	/**
	 * Removes all courses from the database
	 */
	public void clear();
	
	/**
	 * Adds a course to the database
	 * @param course
	 * @return
	 */
	public long addCourse(Course course);
	
	/**
	 * Fetches a course from the database
	 * @param courseId
	 * @return
	 */
	public Course fetchCourse(long courseId);
	
	/**
	 * Fetches a course from the database by its section id
	 * @param sectionId
	 * @return
	 */
	public Course fetchCourseBySectionId(long sectionId);
	
	/**
	 * Fetches a course by the lms course id
	 * @param lmsId
	 * @return
	 */
	public Course fetchCourseByLmsId(long lmsId);
	
	/**
	 * Fetches all the courses per category from the database
	 * @param category
	 * @return
	 */
	public List<Course> fetchByCategory(String category);
}
