/*
 * Declares one call that fetches the enrollees of a course by its id.
 */
package edu.solnorex.talon.services;

public interface IEnrolleesClient {
  ServiceResponse<?> FetchAndPersist(long courseId);
}
