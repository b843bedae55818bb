/*
 * Declares fetching alerts and acknowledging one alert by id.
 */
package edu.solnorex.talon.services;

public interface IAlertsClient {

  ServiceResponse<?> Acknowledge(long alertId);

  ServiceResponse<?> FetchAndPersist();
}
