/*
 * Refreshes one course's stored hierarchy. requestCachingGet fetches it, and on a changed answer
 * that is not an error, the course's units and its current unit are deleted and written again,
 * each with the course id set. Both deletes run before the data check, so a changed answer without
 * data leaves the course with no units and no current unit. Other courses' rows are not touched.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.CourseHierarchyUnit;
import edu.solnorex.talon.contracts.CurrentUnit;
import edu.solnorex.talon.contracts.Hierarchy;
import edu.solnorex.talon.models.ICourseHierarchyUnitsDb;
import edu.solnorex.talon.models.ICurrentUnitDb;

public class HierarchyClient implements IHierarchyClient {

  @Inject
  protected IServicesClient servicesClient;

  @Inject
  protected ICourseHierarchyUnitsDb courseHierarchyUnitsDb;

  @Inject
  protected ICurrentUnitDb currentUnitDb;

  @Override
  public ServiceResponse<?> FetchAndPersist(long courseId) {

    final String url = "CourseService.svc/" + courseId + "/Hierarchy";

    ServiceResponse<Hierarchy> response = servicesClient.requestCachingGet(url, Hierarchy.class);

    // The course's units and current unit are replaced only by a changed answer; a 304 or an
    // error keeps them.
    if (response.isModified() && !response.isError()) {
      courseHierarchyUnitsDb.deletePerCourse(courseId);
      currentUnitDb.deletePerCourse(courseId);
      if (response.hasData()) {
        for (CourseHierarchyUnit unit : response.getResponse().getUnits()) {
          // The units arrive without their course, so each one is stamped before it is added.
          unit.setCourseId(courseId);
          courseHierarchyUnitsDb.addUnit(unit);
        }

        // A course that has not started has no current unit.
        CurrentUnit currentUnit = response.getResponse().getCurrentUnit();
        if (currentUnit != null) {
          currentUnit.setCourseId(courseId);
          currentUnitDb.addOrUpdateCurrentUnit(currentUnit);
        }
      }
    }

    return response;
  }

}
