/*
 * Turns login failures into modal alerts. handleResponse shows the invalid-credentials alert for
 * status 403 and hands every other status to ErrorHandler's general handling. displayError can
 * also be called directly, e.g. for a blank user ID or password.
 */
package edu.solnorex.talon.errors;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import edu.solnorex.talon.R;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.services.ServiceResponse;

public class AuthenticationErrorHandler extends ErrorHandler {

	@Inject
	public AuthenticationErrorHandler(Provider<Context> contextProvider, IAlertBuilder alertBuilder) {
		super(contextProvider, alertBuilder);
	}

	@Override
	public void handleResponse(ServiceResponse<?> response) {
		// Only 403 is treated as a login failure here; a 401 or 500, for example, takes the
		// default branch.
		switch (response.getStatusCode()) {
			case 403:
				displayError(AuthenticationError.INVALID_CREDENTIALS);
				break;
			default:
				// The base handler shows nothing unless the response reports an error, so a
				// success passes through silently.
				super.handleResponse(response);
				break;
		}
	}

	/**
	 * INVALID_CREDENTIALS is shown with an error code, the empty-field errors without one.
	 */
	public void displayError(AuthenticationError error) {
		switch (error) {
			case INVALID_CREDENTIALS:
				// Shown as "message (Error code)" under the credentials title.
				displayAlert(R.string.loginInvalidCredentialsMessage, R.string.loginInvalidCredentialsTitle, R.string.loginInvalidCredentialsCode);
				break;
			// An empty field: "Please enter your" and the field's hint, e.g. "Please enter your User ID".
			case INVALID_USERID:
				displayEmptyField(R.string.loginUserIdHint);
				break;
			case INVALID_PASSWORD:
				displayEmptyField(R.string.loginPasswordHint);
				break;
		}
	}

	private void displayEmptyField(int fieldResourceId) {
		// Only a message is set here; no title or error code is added.
		alertBuilder.SetMessage(getString(R.string.emptyFieldPrefix) + getString(fieldResourceId));
		alertBuilder.ShowModal();
	}

	public enum AuthenticationError {
		INVALID_CREDENTIALS,
		INVALID_USERID,
		INVALID_PASSWORD
	}

}
