/*
 * Sends a student password reset request as a POST to the authentication service; the path is
 * outside the token-protected services, so no token header is sent.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.ResetStudentPasswordRequest;

public class ResetStudentPasswordClient implements IResetStudentPasswordClient {

    @Inject
    protected IServicesClient servicesClient;

    @Override
    public ServiceResponse<Void> post(ResetStudentPasswordRequest resetStudentPasswordRequest) {

        String url = "AuthenticateService.svc/ResetStudentPassword";

        return servicesClient.requestPost(url, ResetStudentPasswordRequest.class, resetStudentPasswordRequest, Void.class);
    }

}
