/*
 * Syncs alerts with the student service. FetchAndPersist replaces the stored alerts with the
 * server's list, and Acknowledge sends a PUT, marking the stored alert as acknowledged only when
 * the call succeeds. Both methods hand the raw ServiceResponse back to the caller.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Alert;
import edu.solnorex.talon.contracts.ResetStudentPasswordRequest;
import edu.solnorex.talon.models.IAlertsDb;

public class AlertsClient implements IAlertsClient {

  @Inject
  protected IAlertsDb alertsDb;

  @Inject
  protected IServicesClient servicesClient;

  @Override
  public ServiceResponse<?> FetchAndPersist() {
    final String url = "StudentService.svc/Alert";

    ServiceResponse<Alert[]> response = servicesClient.requestGet(url, Alert[].class);

    // The fetched alerts replace the stored ones, so each shows once.
    if (response.hasData()) {
      alertsDb.clear("alert");
      for (Alert alert : response.getResponse()) {
        // The category tag lets clear("alert") remove these rows without touching other
        // categories, such as the news rows that NewsClient stores.
        alert.setCategory("alert");
        alertsDb.addAlert(alert);
      }
    }

    return response;
  }

  @Override
  public ServiceResponse<?> Acknowledge(long alertId) {
    final String url = "StudentService.svc/Alert/" + String.valueOf(alertId) + "/Acknowledge";

    // The PUT carries no body object (null), and its reply is typed Void.
    ServiceResponse<?> response = servicesClient
        .requestPut(url, ResetStudentPasswordRequest.class, null, Void.class);

    // A failed PUT leaves the alert unacknowledged locally.
    if (!response.isError()) {
      alertsDb.setAcknowledged(alertId);
    }

    return response;
  }
}
