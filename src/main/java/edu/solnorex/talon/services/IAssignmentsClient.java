/*
 * Implemented by AssignmentsClient, which files new rows under NO_UNIT.
 */
package edu.solnorex.talon.services;

/**
 * Stores a course's assignments that are not stored yet, so they can be found by id.
 */
public interface IAssignmentsClient {

  ServiceResponse<?> FetchAndPersist(long courseId);
}
