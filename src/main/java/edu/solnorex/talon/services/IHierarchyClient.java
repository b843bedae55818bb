/*
 * courseId picks the course to refresh; HierarchyClient leaves other courses' rows as they are.
 */
package edu.solnorex.talon.services;

/**
 * Refreshes a course's stored units and its current unit when the server reports a change.
 */
public interface IHierarchyClient {

  ServiceResponse<?> FetchAndPersist(long courseId);
}
