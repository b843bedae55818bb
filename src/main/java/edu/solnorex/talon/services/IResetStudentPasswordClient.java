/*
 * Declares one post call that sends a student password reset request and returns no data.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.ResetStudentPasswordRequest;

public interface IResetStudentPasswordClient {
  ServiceResponse<Void> post(ResetStudentPasswordRequest resetStudentPasswordRequest);
}
