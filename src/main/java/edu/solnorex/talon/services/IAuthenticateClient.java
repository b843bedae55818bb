/*
 * Declares one authentication call that takes an encrypted request and returns typed Authenticate
 * data.
 */
package edu.solnorex.talon.services;

import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.contracts.AuthenticateEncryptedRequest;

public interface IAuthenticateClient {

  ServiceResponse<Authenticate> fetch(AuthenticateEncryptedRequest request);

}
