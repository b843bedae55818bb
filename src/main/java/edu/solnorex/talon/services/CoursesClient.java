package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseInstructor;
import edu.solnorex.talon.models.ICourseInstructorsDb;
import edu.solnorex.talon.models.ICoursesDb;

public class CoursesClient implements ICoursesClient {

  @Inject
  protected ICourseInstructorsDb courseInstructorsDb;

  @Inject
  protected ICoursesDb coursesDb;

  @Inject
  protected IServicesClient servicesClient;

  @Override
  public ServiceResponse<?> FetchAndPersist() {

    final String url = "StudentService.svc/Schedule";

    ServiceResponse<Course[]> response = servicesClient.requestCachingGet(url, Course[].class);
    // Both tables are rebuilt only when the caching GET reports a change without an error.
    // Otherwise (no change, or an error) the stored courses and instructors stay as they are.
    if (response.isModified() && !response.isError()) {
      coursesDb.clear();
      courseInstructorsDb.clear();
      if (response.hasData()) {
        for (Course course : response.getResponse()) {

          coursesDb.addCourse(course);

          // A course may have no instructor list. Each instructor is tagged with its course's
          // section id.
          if (course.getCourseInstructors() != null) {
            for (CourseInstructor instructor : course.getCourseInstructors()) {
              instructor.setSectionId(course.getSectionId());
              courseInstructorsDb.addCourseInstructor(instructor);
            }
          }
        }
      }
    }

    return response;
  }

}
