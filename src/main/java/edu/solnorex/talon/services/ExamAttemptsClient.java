/*
 * Reads and starts attempts of one exam at the single address getUrl builds: a GET returns the
 * attempts, and a POST of the password starts one. Both return the service response as it is and
 * store nothing locally, so callers see errors directly.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.ExamAttemptPassword;
import edu.solnorex.talon.contracts.ExamAttemptResponse;

public class ExamAttemptsClient implements IExamAttemptsClient {

    @Inject
    protected IServicesClient servicesClient;

    @Override
    public ServiceResponse<ExamAttemptResponse> fetchAttempts(long courseId, long examId) {

        return servicesClient.requestGet(getUrl(courseId, examId), ExamAttemptResponse.class);
    }

    @Override
    public ServiceResponse<ExamAttemptResponse> startAttempt(long courseId, long examId, ExamAttemptPassword password) {

        return servicesClient.requestPost(getUrl(courseId, examId), ExamAttemptPassword.class, password,
                ExamAttemptResponse.class);
    }

    private String getUrl(long courseId, long examId) {

        return "CourseService.svc/" + courseId + "/Exam/" + examId + "/Attempts";
    }
}
