/*
 * The response type is Void, so only the call's outcome comes back.
 */
package edu.solnorex.talon.services;

/**
 * Sends the user's feedback text to the student service.
 */
public interface IFeedbackClient {
  ServiceResponse<Void> postFeedback(String feedback);
}
