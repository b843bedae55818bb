/*
 * Sends a faculty password reset request as a POST to the authentication service; the path is
 * outside the token-protected services, so no token header is sent.
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.ResetFacultyPasswordRequest;

public class ResetFacultyPasswordClient implements IResetFacultyPasswordClient {

    @Inject
    protected IServicesClient servicesClient;

    @Override
    public ServiceResponse<Void> post(ResetFacultyPasswordRequest resetFacultyPasswordRequest) {

        String url = "AuthenticateService.svc/ResetFacultyPassword";

        return servicesClient.requestPost(url, ResetFacultyPasswordRequest.class, resetFacultyPasswordRequest, Void.class);
    }

}
