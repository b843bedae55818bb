/*
 * Declares one call that fetches an array of Status records.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.Status;

public interface IStatusClient {

  ServiceResponse<Status[]> fetch();

}
