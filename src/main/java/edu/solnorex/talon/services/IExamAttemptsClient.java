/*
 * Both calls take the course and exam ids that form the attempts address. Only startAttempt sends
 * a body, the password.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.ExamAttemptPassword;
import edu.solnorex.talon.contracts.ExamAttemptResponse;

/**
 * The attempts of one exam: the latest one, or a new one started with the exam's password.
 */
public interface IExamAttemptsClient {

    ServiceResponse<ExamAttemptResponse> fetchAttempts(long courseId, long examId);

    ServiceResponse<ExamAttemptResponse> startAttempt(long courseId, long examId, ExamAttemptPassword password);
}
