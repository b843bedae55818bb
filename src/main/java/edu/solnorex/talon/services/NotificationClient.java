/*
 * Wraps the student notification endpoints in an uncached GET and a PUT that sends a changed
 * notification back; the StudentService path makes the shared services client add the stored
 * token.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Notification;
import edu.solnorex.talon.contracts.NotificationRequest;

public class NotificationClient implements INotificationClient {

    @Inject
    protected IServicesClient servicesClient;

    @Override
    public ServiceResponse<Notification> Fetch() {

        String url = "StudentService.svc/Notification";

        return servicesClient.requestGet(url, Notification.class);
    }

    @Override
    public ServiceResponse<?> Put(NotificationRequest notificationRequest) {
        // The request's id picks the resource, so with id 7 the PUT goes to
        // StudentService.svc/Notification/7.
        String url = "StudentService.svc/Notification/" + notificationRequest.getId();

        return servicesClient.requestPut(url, NotificationRequest.class, notificationRequest, Void.class);
    }

}
