package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.ApprovedCourse;

import java.util.List;

/**
 * Approved courses are added as a whole array and read back only all together.
 */
public interface IApprovedCoursesDb {
	/*
	 * Removes all approved courses from the database
	 */
	public void clear();
	
	/*
	 * Adds an array of approved courses
	 */
	public void addApprovedCourses(ApprovedCourse[] data);
	
	/*
	 * Fetches all the approved courses from the database
	 */
	public List<ApprovedCourse> fetchAll();
}
