/*
 * Fetches the author of one post with an uncached GET and stores that person locally as an
 * enrollee of the course, so the author can be found later without calling the service.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Author;
import edu.solnorex.talon.contracts.Enrollee;
import edu.solnorex.talon.models.IEnrolleesDb;

public class PostAuthorClient implements IPostAuthorClient {

    @Inject
    protected IServicesClient servicesClient;
    @Inject
    protected IEnrolleesDb enrolleesDb;

    @SuppressWarnings("unchecked")
    @Override
    public ServiceResponse<?> FetchAndPersist(long courseId, long threadId, long topicId, long postId) {

        String url = "CourseService.svc/" + courseId + "/Thread/" + threadId + "/Topic/" + topicId +
                "/Post/" + postId + "/Author";

        ServiceResponse<Author> serviceResponse = servicesClient.requestGet(url, Author.class);

        // Nothing is stored when there is no body, as after an error, but the response is still
        // returned as it came.
        if (serviceResponse.hasData()) {
            Author author = serviceResponse.getResponse();

            // The enrollee is built from the author's id and names plus the course id of the call,
            // and its role is always set to the student constant.
            Enrollee enrollee = new Enrollee();
            enrollee.setId(author.getAuthorId());
            enrollee.setFirstName(author.getFirstName());
            enrollee.setLastName(author.getLastName());
            enrollee.setCourseId(courseId);
            enrollee.setRole(IEnrolleesDb.ROLE_STUDENT);

            enrolleesDb.addEnrollee(enrollee);
        }

        return serviceResponse;
    }

}
