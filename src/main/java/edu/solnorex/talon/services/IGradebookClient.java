/*
 * Declares one call that fetches a course's gradebook and returns it typed.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.Gradebook;

public interface IGradebookClient {

  ServiceResponse<Gradebook> FetchAndPersist(long courseId);
}
