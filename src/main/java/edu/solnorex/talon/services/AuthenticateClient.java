/*
 * Authenticates with an encrypted request and, when the reply has data, rebuilds the stored list
 * of approved courses from it.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.contracts.AuthenticateEncryptedRequest;
import edu.solnorex.talon.models.IApprovedCoursesDb;

public class AuthenticateClient implements IAuthenticateClient {

  @Inject
  protected IApprovedCoursesDb approvedCoursesStorage;

  @Inject
  protected IServicesClient servicesClient;

  @Override
  public ServiceResponse<Authenticate> fetch(AuthenticateEncryptedRequest request) {

    final String url = "AuthenticateService.svc/Authenticate";

    ServiceResponse<Authenticate> response = servicesClient.requestPost(url, AuthenticateEncryptedRequest.class, request,
        Authenticate.class);

    if (response.hasData()) {
      // Every data reply first empties the store, which drops courses that are no longer approved.
      // A reply with zero approved courses leaves the store empty.
      approvedCoursesStorage.clear();
      if (response.getResponse().getApprovedCourses().length > 0) {
        approvedCoursesStorage.addApprovedCourses(response.getResponse().getApprovedCourses());
      }
    }

    return response;
  }

}
