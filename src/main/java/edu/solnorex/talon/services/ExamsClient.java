/*
 * Completes an attempt by posting its exam token to the attempt's Complete address and returning
 * the service's answer unchanged. The address is the same attempt path that ExamQuestionsClient
 * uses, with /Complete appended.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.ExamAttemptResponse;
import edu.solnorex.talon.contracts.ExamPostToken;

public class ExamsClient implements IExamsClient {

    @Inject
    protected IServicesClient servicesClient;

    @Override
    public ServiceResponse<ExamAttemptResponse> completeExam(long courseId, long examId, long attemptId,
                                                             ExamPostToken token) {

        final String url = "CourseService.svc/" + courseId + "/Exam/" + examId + "/Attempt/" + attemptId + "/Complete";

        return servicesClient.requestPost(url, ExamPostToken.class, token, ExamAttemptResponse.class);
    }
}
