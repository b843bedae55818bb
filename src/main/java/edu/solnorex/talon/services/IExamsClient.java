/*
 * completeExam posts the same ExamPostToken type that question fetching posts, along with the ids
 * that locate the attempt.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.ExamAttemptResponse;
import edu.solnorex.talon.contracts.ExamPostToken;

/**
 * Hands in an attempt; the answer holds the completed attempt.
 */
public interface IExamsClient {

    ServiceResponse<ExamAttemptResponse> completeExam(long courseId, long examId, long attemptId, ExamPostToken token);
}
