/*
 * Fetches a course's announcements into local storage and posts new announcements. Both methods
 * tag stored announcements with the course id, and both return the raw response.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Announcement;
import edu.solnorex.talon.contracts.AnnouncementRequest;
import edu.solnorex.talon.models.IAnnouncementsDb;

public class AnnouncementsClient implements IAnnouncementsClient {

  @Inject
  protected IAnnouncementsDb announcementDb;

  @Inject
  protected IServicesClient servicesClient;

  @Override
  public ServiceResponse<?> FetchAndPersist(long courseId) {

    final String url = "CourseService.svc/" + courseId + "/Announcements";

    ServiceResponse<Announcement[]> response = servicesClient.requestGet(url, Announcement[].class);

    // The course's stored announcements are replaced only by an answer; an error keeps them.
    if (response.hasData()) {
      announcementDb.deletePerCourse(courseId);
      for (Announcement announcement : response.getResponse()) {
        // Tagging with the requested course id is what lets deletePerCourse find these rows on the
        // next fetch.
        announcement.setCourseId(courseId);
        announcementDb.addAnnouncement(announcement);
      }
    }

    return response;
  }

  @Override
  public ServiceResponse<?> Post(AnnouncementRequest request) {
    final String url = "CourseService.svc/" + request.getCourseId() + "/Announcements";

    ServiceResponse<Announcement> response = servicesClient.requestPost(url, AnnouncementRequest.class, request,
        Announcement.class);

    // A successful post adds the returned announcement directly, with no refetch. An error or
    // empty reply stores nothing.
    if (response.hasData()) {
      Announcement announcement = response.getResponse();
      announcement.setCourseId(request.getCourseId());
      announcementDb.addAnnouncement(announcement);
    }

    return response;
  }

}
