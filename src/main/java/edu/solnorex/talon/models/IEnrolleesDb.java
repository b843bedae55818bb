package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.Enrollee;
import edu.solnorex.talon.contracts.Post;

import java.util.List;

/**
 * fetchByPost does not return null. When both the local lookup and the remote fetch fail, it
 * returns an unsaved placeholder with id 0.
 */
public interface IEnrolleesDb {
	/**
	 * Role strings for the role column. The placeholder enrollee built by the SQLite
	 * implementation uses the same text as ROLE_STUDENT.
	 */
	public static final String ROLE_STUDENT = "Student";
	public static final String ROLE_INSTRUCTOR = "Instructor";
	
	/**
	 * Adds an enrollee
	 * @param enrollee
	 * @return
	 */
	public long addEnrollee(Enrollee enrollee);
	
	/**
	 * Fetches an enrollee by id
	 * @param enrolleeId
	 * @return
	 */
	public Enrollee fetchById(long enrolleeId);
	
	/**
	 * Fetches the enrollee that created the given post. If 
	 * the enrollee can not be found the method will attempt 
	 * to fetch the enrollee from the lms service. If the 
	 * enrollee can still not be found a placeholder student 
	 * enrollee with generic settings will be returned.
	 * @param post
	 * @return
	 */
	public Enrollee fetchByPost(Post post);

	/**
	 * Fetches a collection of faculty per course id
	 * @param courseId
	 * @return
	 */
	public List<Long> fetchFacultyByCourseId(long courseId);
	
	/**
	 * Deletes all enrollees for a given course
	 * @param courseId
	 */
	public void deletePerCourse(long courseId);
}
