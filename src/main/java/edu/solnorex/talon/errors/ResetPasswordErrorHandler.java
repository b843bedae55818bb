/*
 * Shows alerts for the reset-password flow. handleResponse sends statuses 400, 403 and 404 to the
 * user-not-found alert and leaves all other statuses to ErrorHandler. displayError maps each
 * ResetPasswordError to a message resource under the shared invalid-information title. Only
 * USER_NOT_FOUND adds an error code to its message.
 */
package edu.solnorex.talon.errors;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import edu.solnorex.talon.R;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.services.ServiceResponse;

public class ResetPasswordErrorHandler extends ErrorHandler {

	@Inject
	public ResetPasswordErrorHandler(Provider<Context> contextProvider, IAlertBuilder alertBuilder) {
		super(contextProvider, alertBuilder);
	}

	@Override
	public void handleResponse(ServiceResponse<?> response) {
		// Three different statuses lead to one alert, so the user cannot tell from the alert which
		// of them occurred.
		switch (response.getStatusCode()) {
			case 404:
			case 403:
			case 400:
				displayError(ResetPasswordError.USER_NOT_FOUND);
				break;
			default:
				super.handleResponse(response);
				break;
		}
	}

	public void displayError(ResetPasswordError error) {
		// Each enum constant has a case; a constant added without one would show no alert.
		switch (error) {
			case INVALID_PASSWORD_LENGTH:
				displayAlert(R.string.resetPasswordInvalidPasswordLengthMessage, R.string.resetPasswordInvalidInformationTitle);
				break;
			case PASSWORD_CANNOT_CONTAIN_USER_ID:
				displayAlert(R.string.resetPasswordInvalidPasswordPasswordCannotContainUserId, R.string.resetPasswordInvalidInformationTitle);
				break;
			case INVALID_DATE_OF_BIRTH:
				displayAlert(R.string.resetPasswordInvalidDateOfBirthMessage, R.string.resetPasswordInvalidInformationTitle);
				break;
			case INVALID_SOCIAL_SECURITY:
				displayAlert(R.string.resetPasswordInvalidSocialSecurityMessage, R.string.resetPasswordInvalidInformationTitle);
				break;
			case INVALID_PASSWORD_CHARACTERS:
				displayAlert(R.string.resetPasswordInvalidCharactersMessage, R.string.resetPasswordInvalidInformationTitle);
				break;
			case USER_NOT_FOUND:
				// The only case with a code, shown as "message (Error code)".
				displayAlert(R.string.resetPasswordUserNotFoundMessage, R.string.resetPasswordInvalidInformationTitle, R.string.resetPasswordUserNotFoundCode);
				break;
			case INVALID_SECONDARY_EMAIL:
				displayAlert(R.string.resetPasswordInvalidSecondaryEmailMessage, R.string.resetPasswordInvalidInformationTitle);
				break;
			case PASSWORDS_DONT_MATCH:
				displayAlert(R.string.resetPasswordInvalidPasswordPasswordsDontMatchMessage, R.string.resetPasswordInvalidInformationTitle);
				break;
			case PASSWORD_REQUIRES_DIGIT:
				displayAlert(R.string.resetPasswordInvalidPasswordDigitRequiredMessage, R.string.resetPasswordInvalidInformationTitle);
				break;
			case PASSWORD_REQUIRES_LOWER_CASE:
				displayAlert(R.string.resetPasswordInvalidPasswordLowerCaseRequiredMessage, R.string.resetPasswordInvalidInformationTitle);
				break;
			case PASSWORD_REQUIRES_UPPER_CASE:
				displayAlert(R.string.resetPasswordInvalidPasswordUpperCaseRequiredMessage, R.string.resetPasswordInvalidInformationTitle);
				break;
		}
	}

	/**
	 * handleResponse produces only USER_NOT_FOUND; the other values reach displayError only
	 * through direct calls.
	 */
	public enum ResetPasswordError {
		USER_NOT_FOUND,
		INVALID_SOCIAL_SECURITY,
		INVALID_DATE_OF_BIRTH,
		INVALID_SECONDARY_EMAIL,
		INVALID_PASSWORD_LENGTH,
		PASSWORDS_DONT_MATCH,
		PASSWORD_CANNOT_CONTAIN_USER_ID,
		PASSWORD_REQUIRES_UPPER_CASE,
		PASSWORD_REQUIRES_LOWER_CASE,
		PASSWORD_REQUIRES_DIGIT,
		INVALID_PASSWORD_CHARACTERS
	}
}
