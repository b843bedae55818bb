/*
 * Takes no ids, because CalendarClient fetches one fixed calendar address.
 */
package edu.solnorex.talon.services;

/**
 * Refreshes the student's stored calendar when the server reports a change.
 */
public interface ICalendarClient {

  ServiceResponse<?> FetchAndPersist();
}
