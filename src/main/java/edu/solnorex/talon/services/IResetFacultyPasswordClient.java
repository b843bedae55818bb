/*
 * Declares one post call that sends a faculty password reset request and returns no data.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.ResetFacultyPasswordRequest;

public interface IResetFacultyPasswordClient {
  ServiceResponse<Void> post(ResetFacultyPasswordRequest resetFacultyPasswordRequest);
}
