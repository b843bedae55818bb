/*
 * Carries one attempt's exam traffic. fetch posts the token to a section's questions address, and
 * Put sends one answer to a question's address. Both addresses extend the attempt path that getUrl
 * builds from the course, exam and attempt ids. For example, course 5, exam 7 and attempt 9 give
 * CourseService.svc/5/Exam/7/Attempt/9. Nothing is stored, and the responses are returned as they
 * come.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.ExamAnswerBase;
import edu.solnorex.talon.contracts.ExamPostToken;
import edu.solnorex.talon.contracts.ExamQuestionsResponse;

public class ExamQuestionsClient implements IExamQuestionsClient {

    @Inject
    protected IServicesClient servicesClient;

    @Override
    public ServiceResponse<ExamQuestionsResponse> fetch(long courseId, long examId, long attemptId, long sectionId,
                                                        ExamPostToken token) {

        final String url = getUrl(courseId, examId, attemptId) + "/Section/" + sectionId + "/Questions";

        // A POST, because the token travels in the body.
        return servicesClient.requestPost(url, ExamPostToken.class, token, ExamQuestionsResponse.class);
    }

    @Override
    public ServiceResponse<Void> Put(long courseId, long examId, long attemptId, long questionId, String examToken,
                                     ExamAnswerBase answer) {

        // For question 3 of that attempt, the address ends in /Attempt/9/Question/3.
        final String url = getUrl(courseId, examId, attemptId) + "/Question/" + questionId;

        // The body is the answer itself, so the token goes in a header.
        return servicesClient.requestPut(url, ExamAnswerBase.class, answer, Void.class, "X-ExamToken", examToken);
    }

    private String getUrl(long courseId, long examId, long attemptId) {

        return "CourseService.svc/" + courseId + "/Exam/" + examId + "/Attempt/" + attemptId;
    }
}
