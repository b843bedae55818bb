/*
 * Declares fetching a Notification and a Put call that takes a NotificationRequest.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.Notification;
import edu.solnorex.talon.contracts.NotificationRequest;

public interface INotificationClient {

  ServiceResponse<Notification> Fetch();

  ServiceResponse<?> Put(NotificationRequest request);

}
