/*
 * Fetches a course's assignment list and adds each assignment whose id is not stored yet, with the
 * course id and NO_UNIT set on it. It runs beside UnitsClient, which writes the same table unit by
 * unit. The response is returned whether or not anything was added.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Assignment;
import edu.solnorex.talon.models.IAssignmentsDb;

public class AssignmentsClient implements IAssignmentsClient {

  /**
   * The unit id of rows fetched per course, whose answer does not tell their unit (assignments
   * here, discussions in DiscussionsClient), so no unit's list shows them.
   */
  public static final long NO_UNIT = -1;

  @Inject
  protected IServicesClient servicesClient;

  @Inject
  protected IAssignmentsDb assignmentsDb;

  @Override
  public ServiceResponse<?> FetchAndPersist(long courseId) {

    final String url = "CourseService.svc/" + courseId + "/Assignments";

    ServiceResponse<Assignment[]> response = servicesClient.requestGet(url, Assignment[].class);

    // Nothing is deleted: the per-unit rows UnitsClient wrote stay, and only assignments not yet
    // stored are added.
    if (response.hasData()) {
      for (Assignment assignment : response.getResponse()) {
        // An id already present is skipped, so a row that UnitsClient stored keeps its real unit
        // id and is never moved to NO_UNIT.
        if (assignmentsDb.fetchAssignment(assignment.getId()) == null) {
          assignment.setCourseId(courseId);
          assignment.setUnitId(NO_UNIT);
          assignmentsDb.addAssignment(assignment);
        }
      }
    }

    return response;
  }

}
