/*
 * The token reaches the server in two ways. fetch sends it as an ExamPostToken body, while Put
 * takes it as a plain string because the answer fills the body. Put's response type is Void, so
 * only the outcome is of use.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.ExamAnswerBase;
import edu.solnorex.talon.contracts.ExamPostToken;
import edu.solnorex.talon.contracts.ExamQuestionsResponse;

/**
 * The questions of one section of an attempt, and the answer to one question. Both need the
 * attempt's exam token.
 */
public interface IExamQuestionsClient {

    ServiceResponse<ExamQuestionsResponse> fetch(long courseId, long examId, long attemptId, long sectionId,
                                                 ExamPostToken token);

    ServiceResponse<Void> Put(long courseId, long examId, long attemptId, long questionId, String examToken,
                              ExamAnswerBase answer);
}
