/*
 * Fetches one unit of a course, or its common part, and rewrites every local table that holds that
 * unit's content. Both public methods build the unit's address and pass it to the shared
 * fetchAndPersist. For each kind of item, that method deletes the rows for the course and unit,
 * then adds the answer's items stamped with both ids. Discussions also have their topics replaced,
 * keyed by discussion id. The response is returned in every case, and nothing is deleted when it
 * carries no data.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Assignment;
import edu.solnorex.talon.contracts.Discussion;
import edu.solnorex.talon.contracts.Exam;
import edu.solnorex.talon.contracts.InstructorGuidance;
import edu.solnorex.talon.contracts.Topic;
import edu.solnorex.talon.contracts.Unit;
import edu.solnorex.talon.contracts.WeekOverview;
import edu.solnorex.talon.models.IAssignmentsDb;
import edu.solnorex.talon.models.IDiscussionsDb;
import edu.solnorex.talon.models.IExamsDb;
import edu.solnorex.talon.models.IInstructorGuidanceDb;
import edu.solnorex.talon.models.ITopicsDb;
import edu.solnorex.talon.models.IWeekOverviewDb;

public class UnitsClient implements IUnitsClient {

    @Inject
    protected IServicesClient servicesClient;
    @Inject
    protected IAssignmentsDb assignmentsDb;
    @Inject
    protected IExamsDb examsDb;
    @Inject
    protected IInstructorGuidanceDb instructorGuidanceDb;
    @Inject
    protected IWeekOverviewDb weekOverviewDb;
    @Inject
    protected IDiscussionsDb discussionsDb;
    @Inject
    protected ITopicsDb topicsDb;

    @Override
    public ServiceResponse<?> FetchAndPersist(long courseId, long unitId) {
        // For course 12 and unit 3, the address is CourseService.svc/12/Units/3, and the rows are
        // stored under unit 3.
        return fetchAndPersist("CourseService.svc/" + courseId + "/Units/" + unitId, courseId, unitId);
    }

    @Override
    public ServiceResponse<?> FetchCommonAndPersist(long courseId) {
        // The common unit is kept as unit 0.
        return fetchAndPersist("CourseService.svc/" + courseId + "/Units/Common", courseId, 0);
    }

    /**
     * A plain GET: other clients also write some of these tables (DiscussionsClient clears a
     * course's discussions), so each visit stores the unit afresh. A failed call keeps what is
     * stored.
     */
    private ServiceResponse<Unit> fetchAndPersist(String url, long courseId, long unitId) {

        ServiceResponse<Unit> response = servicesClient.requestGet(url, Unit.class);

        if (response.hasData()) {
            Unit unit = response.getResponse();

            // Without this delete, an item removed on the server would stay in the unit's list.
            assignmentsDb.deletePerCourseUnit(courseId, unitId);
            for (Assignment assignment : unit.getAssignments()) {
                // These rows carry the real unit id. AssignmentsClient skips ids already stored,
                // so it does not overwrite them with NO_UNIT.
                assignment.setCourseId(courseId);
                assignment.setUnitId(unitId);
                assignmentsDb.addAssignment(assignment);
            }

            examsDb.deletePerCourseUnit(courseId, unitId);
            for (Exam exam : unit.getExams()) {
                exam.setCourseId(courseId);
                exam.setUnitId(unitId);
                examsDb.addExam(exam);
            }

            instructorGuidanceDb.deletePerCourseUnit(courseId, unitId);
            for (InstructorGuidance instructorGuidance : unit.getInstructorGuidance()) {
                instructorGuidance.setCourseId(courseId);
                instructorGuidance.setUnitId(unitId);
                instructorGuidanceDb.addInstructorGuidance(instructorGuidance);
            }

            weekOverviewDb.deletePerCourseUnit(courseId, unitId);
            for (WeekOverview weekOverview : unit.getWeekOverviews()) {
                weekOverview.setCourseId(courseId);
                weekOverview.setUnitId(unitId);
                weekOverviewDb.addWeekOverview(weekOverview);
            }

            // Topics are replaced per discussion, as DiscussionsClient does.
            discussionsDb.deletePerCourseUnit(courseId, unitId);
            // Only discussions present in this answer get their topics cleared below, because
            // topic rows are keyed by discussion id, not by course or unit.
            for (Discussion discussion : unit.getDiscussions()) {
                discussion.setCourseId(courseId);
                discussion.setUnitId(unitId);
                discussionsDb.addDiscussion(discussion);

                // Clearing before adding means a repeat visit leaves exactly this answer's topics
                // for the discussion.
                topicsDb.deleteByDiscussionId(discussion.getId());
                for (Topic topic : discussion.getTopics()) {
                    // Topics arrive without their discussion id, so it is copied from the parent
                    // before each add.
                    topic.setDiscussionId(discussion.getId());
                    topicsDb.addTopic(topic);
                }
            }
        }

        return response;
    }
}
