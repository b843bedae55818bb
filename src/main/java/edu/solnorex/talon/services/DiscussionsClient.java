/*
 * Fetches a course's discussions and stores each discussion along with its topics, replacing the
 * course's stored discussions and each returned discussion's topics.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Discussion;
import edu.solnorex.talon.contracts.Topic;
import edu.solnorex.talon.models.IDiscussionsDb;
import edu.solnorex.talon.models.ITopicsDb;

public class DiscussionsClient implements IDiscussionsClient {

  @Inject
  protected IDiscussionsDb discussionsDb;

  @Inject
  protected IServicesClient servicesClient;

  @Inject
  protected ITopicsDb topicsDb;

  @Override
  public ServiceResponse<?> FetchAndPersist(long courseId) {

    final String url = "CourseService.svc/" + courseId + "/Discussions";

    ServiceResponse<Discussion[]> response = servicesClient.requestGet(url, Discussion[].class);

    // This runs before the data check, so a failed fetch leaves the course with no stored
    // discussions.
    discussionsDb.deletePerCourse(courseId);
    if (response.hasData()) {
      for (Discussion discussion : response.getResponse()) {
        discussion.setCourseId(courseId);
        // Kept under no unit, so that the week view's course home (unit 0) does not list them.
        discussion.setUnitId(AssignmentsClient.NO_UNIT);
        discussionsDb.addDiscussion(discussion);

        // Old topics of the discussion are removed first, so a repeated fetch does not duplicate
        // them.
        topicsDb.deleteByDiscussionId(discussion.getId());
        for (Topic topic : discussion.getTopics()) {
          // Setting the discussion id is what makes these topics reachable through
          // fetchPerDiscussion.
          topic.setDiscussionId(discussion.getId());
          topicsDb.addTopic(topic);
        }
      }
    }

    return response;
  }

}
