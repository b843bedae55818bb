package edu.solnorex.talon.services;

/**
 * Replaces stored contacts with those fetched from the student service.
 */
public interface IContactsClient {
  ServiceResponse<?> FetchAndPersist();
}
