package edu.solnorex.talon.services;

/**
 * Refreshes a course's stored gradebook when the server reports a change.
 */
public interface IGradebookClient {

  ServiceResponse<?> FetchAndPersist(long courseId);
}
