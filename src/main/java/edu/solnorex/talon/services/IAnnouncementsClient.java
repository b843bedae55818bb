/*
 * Declares fetching a course's announcements and posting a new announcement request.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.AnnouncementRequest;

public interface IAnnouncementsClient {

  ServiceResponse<?> FetchAndPersist(long courseId);

  ServiceResponse<?> Post(AnnouncementRequest request);

}
