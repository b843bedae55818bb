/*
 * FetchAndPersist takes a numbered unit and FetchCommonAndPersist takes the common one. Both
 * return the service response so callers can tell a failure.
 */
package edu.solnorex.talon.services;

/**
 * Stores everything of one course unit: assignments, exams, instructor guidance, week overviews
 * and discussions with their topics. The common unit is stored as unit 0.
 */
public interface IUnitsClient {

  ServiceResponse<?> FetchAndPersist(long courseId, long unitId);

  ServiceResponse<?> FetchCommonAndPersist(long courseId);
}
