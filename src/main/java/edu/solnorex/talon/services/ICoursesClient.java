/*
 * Declares one call that fetches courses and returns an untyped service response.
 */
package edu.solnorex.talon.services;

public interface ICoursesClient {
  ServiceResponse<?> FetchAndPersist();
}
