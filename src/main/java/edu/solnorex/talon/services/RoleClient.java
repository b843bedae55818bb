/*
 * Looks up the role of a user by id with an uncached GET, form-encoding the id first so that
 * characters such as a slash cannot break the path; a space becomes "+".
 */
package edu.solnorex.talon.services;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Role;

import java.net.URLEncoder;

public class RoleClient implements IRoleClient {

    @Inject
    protected IServicesClient servicesClient;

    @Override
    public ServiceResponse<Role> fetch(String userId) {

        String encodedUserId = URLEncoder.encode(userId);

        String url = "AuthenticateService.svc/Role/" + encodedUserId;

        return servicesClient.requestGet(url, Role.class);
    }

}
