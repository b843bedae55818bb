package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Grade;
import edu.solnorex.talon.contracts.Gradebook;
import edu.solnorex.talon.models.IGradebookDb;

public class GradebookClient implements IGradebookClient {

  @Inject
  protected IGradebookDb gradebookStorage;

  @Inject
  protected IServicesClient servicesClient;

  @Override
  public ServiceResponse<Gradebook> FetchAndPersist(long courseId) {

    final String url = "CourseService.svc/" + courseId + "/Gradebook";

    ServiceResponse<Gradebook> response = servicesClient.requestCachingGet(url, Gradebook.class);

    // The course's gradebook is replaced only when the caching GET reports a change; a failed
    // fetch keeps the stored one.
    if (response.isModified() && !response.isError()) {
      gradebookStorage.deletePerCourse(courseId);
      if (response.hasData()) {
        // the gradebook should be updated so that it is known which course
        // it's a part of
        for (Grade grade : response.getResponse().getGrades()) {
          // Each grade is also stamped, not only the gradebook itself.
          grade.setCourseId(courseId);
        }
        response.getResponse().setCourseId(courseId);
        gradebookStorage.addGradebook(response.getResponse());
      }
    }

    return response;
  }

}
