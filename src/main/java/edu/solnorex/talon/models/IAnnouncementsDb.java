package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.Announcement;

import java.util.List;

/**
 * Announcements are scoped by course. They are fetched and deleted per course id and cannot be
 * looked up one at a time.
 */
public interface IAnnouncementsDb {
	/**
	 * Adds an announcement to the database
	 * @param announcement
	 * @return
	 */
	public long addAnnouncement(Announcement announcement);
	
	/**
	 * Fetches the announcements for a given course
	 * @param courseId
	 * @return
	 */
	public List<Announcement> fetchPerCourse(long courseId);
	
	/**
	 * Deletes all the announcements per course
	 * @param courseId
	 */
	public void deletePerCourse(long courseId);
}
