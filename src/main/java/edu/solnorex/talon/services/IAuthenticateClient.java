package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.contracts.AuthenticateEncryptedRequest;
import edu.solnorex.talon.contracts.AuthenticateRequest;

/**
 * Authenticates a user. The response carries the approved courses.
 */
public interface IAuthenticateClient {

  ServiceResponse<Authenticate> fetch(AuthenticateRequest request);

  ServiceResponse<Authenticate> fetch(AuthenticateEncryptedRequest request);

}
