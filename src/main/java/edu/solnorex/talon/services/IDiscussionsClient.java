/*
 * Declares one call that fetches the discussions of a course by its id.
 */
package edu.solnorex.talon.services;

public interface IDiscussionsClient {
  ServiceResponse<?> FetchAndPersist(long courseId);
}
