/*
 * Fetches a course's enrollees through a caching GET and replaces the stored list only when the
 * server reports a change.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Enrollee;
import edu.solnorex.talon.models.IEnrolleesDb;

public class EnrolleesClient implements IEnrolleesClient {

  @Inject
  protected IEnrolleesDb enrolleesDb;

  @Inject
  protected IServicesClient servicesClient;

  @Override
  public ServiceResponse<?> FetchAndPersist(long courseId) {

    final String url = "CourseService.svc/" + courseId + "/Enrollees";

    ServiceResponse<Enrollee[]> response = servicesClient.requestCachingGet(url, Enrollee[].class);

    // An unmodified reply keeps the stored enrollees. A modified reply clears them even when it
    // carries no data.
    if (response.isModified()) {
      enrolleesDb.deletePerCourse(courseId);
      if (response.hasData()) {
        for (Enrollee enrollee : response.getResponse()) {
          enrollee.setCourseId(courseId);
          enrolleesDb.addEnrollee(enrollee);
        }
      }
    }

    return response;
  }

}
