/*
 * Keeps the signed-in session and profile, and the credentials used to sign in again. Credentials
 * are stored as a plain request, as a username and password, or in sealed hand-off form, and are
 * read back as a sealed request.
 */
package edu.solnorex.talon.helpers;

import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.contracts.AuthenticateEncryptedRequest;
import edu.solnorex.talon.contracts.AuthenticateRequest;

public interface ISessionHandler {
    Boolean hasStoredCredentials();
    Boolean isLoggedIn();
    AuthenticateEncryptedRequest getStoredCredentials();
    void putStoredCredentials(AuthenticateRequest authenticateRequest);
    void putStoredCredentials(String username, String password);
    void putStoredCredentials(AuthenticateEncryptedRequest authenticateEncryptedRequest);
    void putSession(Authenticate authenticate);
    Authenticate getProfile();
    void removeSession();
}
