/*
 * Signs a user in off the main thread and reports the result to a caller's Handler. Each start
 * overload stores its request, the handler and a message id in fields, then runs AuthenticateTask.
 * The task uses the plain request when one is set and the sealed one otherwise. On success the
 * session handler gets the profile and credentials; on failure the session is removed and the
 * error handler gets the response. Either way the caller receives one message: what is the given
 * id and arg1 is one of the two constants.
 */
package edu.solnorex.talon.helpers;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.inject.Inject;

import edu.solnorex.talon.R;
import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.contracts.AuthenticateEncryptedRequest;
import edu.solnorex.talon.contracts.AuthenticateRequest;
import edu.solnorex.talon.errors.AuthenticationErrorHandler;
import edu.solnorex.talon.services.IAuthenticateClient;
import edu.solnorex.talon.services.ServiceResponse;

import roboguice.inject.InjectResource;

public class AuthenticationHandler {
    /**
     * Values for arg1 of the result message; message.what carries the caller's own id instead.
     */
    public static final int AUTHENTICATION_HANDLER_FAILURE = 0;
    public static final int AUTHENTICATION_HANDLER_SUCCESS = 1;
    
    protected AuthenticateRequest authenticateRequest;
    protected AuthenticateEncryptedRequest authenticateEncryptedRequest;
    /**
     * These fields are read again in onPostExecute, so one instance should run one sign-in at a
     * time. A second start before the first finishes changes where and how the first reports.
     */
    protected Handler handler;
    protected IAuthenticateClient authenticateClient;
    protected IConfig config;
    protected ISessionHandler sessionHandler;
    protected AuthenticationErrorHandler authenticationErrorHandler;
    protected int messageId;
        
    protected @InjectResource(R.string.emptyFieldPrefix) String emptyFieldPrefix;
    protected @InjectResource(R.string.errorInvalidCredentials) String errorInvalidCredentials;
    
    @Inject
    public AuthenticationHandler(IAuthenticateClient authenticateClient, IConfig config, ISessionHandler sessionHandler, AuthenticationErrorHandler authenticationErrorHandler) {
        this.authenticateClient = authenticateClient;
        this.config = config;
        this.authenticationErrorHandler = authenticationErrorHandler;
        this.sessionHandler = sessionHandler;
    }
    
    public void start(String username, String password, Handler handler, int messageId) { 
        this.handler = handler;
        this.messageId = messageId;
        
        authenticateRequest = new AuthenticateRequest();
        authenticateRequest.setUsername(username);
        authenticateRequest.setPassword(password);
        authenticateRequest.setCampusName(config.getCampusName());
        new AuthenticateTask().execute();
    }

    /**
     * Signs in with sealed credentials (stored, or handed over by the sibling app). On success
     * they are kept as the hand-off credentials.
     */
    public void start(AuthenticateEncryptedRequest authenticateEncryptedRequest, Handler handler, int messageId) {
        this.handler = handler;
        this.messageId = messageId;

        // Clearing the plain request is what sends the task down the sealed path. The plain start
        // never clears the sealed request, because a set plain request takes precedence.
        authenticateRequest = null;
        this.authenticateEncryptedRequest = authenticateEncryptedRequest;
        authenticateEncryptedRequest.setCampusName(config.getCampusName());
        new AuthenticateTask().execute();
    }

    final class AuthenticateTask extends AsyncTask<Void, Void, ServiceResponse<?>> {

        @Override
        protected ServiceResponse<?> doInBackground(Void... params) {
            if (authenticateRequest == null) {
                return authenticateClient.fetch(authenticateEncryptedRequest);
            }
            return authenticateClient.fetch(authenticateRequest);
        }

        @Override
        protected void onPostExecute(ServiceResponse<?> result) {
            if (!result.isError()) {
                Authenticate profile = (Authenticate) result.getResponse();
                sessionHandler.putSession(profile);
                if (authenticateRequest == null) {
                    sessionHandler.putStoredCredentials(authenticateEncryptedRequest);
                } else {
                    // The username the server returned replaces the typed one before storing, so
                    // it matches the UserId that putSession just wrote.
                    authenticateRequest.setUsername(profile.getUsername());
                    sessionHandler.putStoredCredentials(authenticateRequest);
                }
            } else {
                // Failure drops stored credentials as well as the token, so credentials that
                // failed are not kept.
                sessionHandler.removeSession();
                authenticationErrorHandler.handleResponse(result);
            }
            
            Message message = new Message();
            message.what = messageId;
            message.arg1 = result.isError() ? AUTHENTICATION_HANDLER_FAILURE : AUTHENTICATION_HANDLER_SUCCESS; 
            handler.sendMessage(message);
        }
    }
}
