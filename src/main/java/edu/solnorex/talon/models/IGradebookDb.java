package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.Gradebook;

/**
 * In the SQLite implementation, deleting a gradebook also deletes that course's grades.
 */
public interface IGradebookDb {
	/**
	 * Adds a gradebook to the database
	 * @param gradebook
	 * @return
	 */
	public long addGradebook(Gradebook gradebook);
	/**
	 * Fetches a gradebook by the course id
	 * @param courseId
	 * @return
	 */
	public Gradebook fetchGradebook(long courseId);
	
	/**
	 * Deletes a gradebook per course
	 * @param courseId
	 */
	public void deletePerCourse(long courseId);
}
