/*
 * Turns a failed service response into one modal alert built from string resources. Subclasses
 * override handleResponse for their own status codes and fall back to this method, reusing
 * displayAlert. The checks run in a fixed order: no active network first, then server errors, with
 * a special case for the exact message "Lms unavailable", then a generic unknown error.
 * getErrorStrings makes the same choice but returns the texts instead of showing them. The context
 * is taken once from the provider in the constructor and reused for resources and connectivity.
 */
package edu.solnorex.talon.errors;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Inject;
import com.google.inject.Provider;

import edu.solnorex.talon.R;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.services.ServiceResponse;

public class ErrorHandler {

	protected Context context;
	protected IAlertBuilder alertBuilder;

	@Inject
	public ErrorHandler(Provider<Context> contextProvider, IAlertBuilder alertBuilder) {
		this.context = contextProvider.get();
		this.alertBuilder = alertBuilder;
	}

	public void handleResponse(ServiceResponse<?> response) {
		String messageText = response.getErrorMessage();

		// A response that is not an error shows nothing.
		if (response.isError()) {

			// Connectivity is checked before the status, so an offline device always gets the
			// connection alert, whatever the response says.
			if (isConnectionError()) {
				displayAlert(R.string.connectionUnavailableMessage, R.string.connectionUnavailableTitle, R.string.connectionUnavailableCode);
			} else if (response.isServerError()) {
				// The match is exact and case-sensitive; the null check keeps a missing message on
				// the generic service alert.
				if (messageText != null && messageText.equals("Lms unavailable")) {
					displayAlert(R.string.classRoomCommunicationErrorMessage, R.string.classRoomCommunicationErrorTitle, R.string.classRoomCommunicationErrorCode);
				} else {
					displayAlert(R.string.serviceUnavailableMessage, R.string.serviceUnavailableTitle, R.string.serviceUnavailableCode);
				}
			} else if (response.isClientError()) {
				// Client errors and any other error end in the same unknown-error alert.
				displayAlert(R.string.unknownErrorMessage, R.string.unknownErrorTitle, R.string.unknownErrorCode);
			} else {
				displayAlert(R.string.unknownErrorMessage, R.string.unknownErrorTitle, R.string.unknownErrorCode);
			}
		}
	}

	/**
	 * The texts handleResponse would show for an error response, chosen the same way but not
	 * shown: [0] message, [1] title, [2] code.
	 */
	public String[] getErrorStrings(ServiceResponse<?> response) {
		String messageText = response.getErrorMessage();

		// This does not check isError, so a successful response still yields texts: the connection
		// texts when offline, otherwise the unknown-error texts.
		if (isConnectionError()) {
			return getStrings(R.string.connectionUnavailableMessage, R.string.connectionUnavailableTitle, R.string.connectionUnavailableCode);
		} else if (response.isServerError()) {
			if (messageText != null && messageText.equals("Lms unavailable")) {
				return getStrings(R.string.classRoomCommunicationErrorMessage, R.string.classRoomCommunicationErrorTitle, R.string.classRoomCommunicationErrorCode);
			}
			return getStrings(R.string.serviceUnavailableMessage, R.string.serviceUnavailableTitle, R.string.serviceUnavailableCode);
		}
		return getStrings(R.string.unknownErrorMessage, R.string.unknownErrorTitle, R.string.unknownErrorCode);
	}

	private String[] getStrings(int messageResourceId, int titleResourceId, int failureResourceId) {
		// The order of message, title and code matches displayAlert's parameters.
		return new String[] { getString(messageResourceId), getString(titleResourceId), getString(failureResourceId) };
	}

	protected void displayAlert(int messageResourceId) {
		// Passing nulls makes the three-argument form skip both the title and the error-code
		// suffix.
		displayAlert(messageResourceId, null, null);
	}

	protected void displayAlert(int messageResourceId, int titleResourceId) {
		displayAlert(messageResourceId, titleResourceId, null);
	}

	protected void displayAlert(int messageResourceId, Integer titleResourceId, Integer failureResourceId) {

		// With no title, SetTitle is not called at all.
		if (titleResourceId != null) {
			alertBuilder.SetTitle(getString(titleResourceId));
		}

		String message = getString(messageResourceId);

		if (failureResourceId != null) {
			// Example: message "Try later" with code text "E1" becomes "Try later (Error E1)".
			message += " (Error " + getString(failureResourceId) + ")";
		}

		alertBuilder.SetMessage(message);
		alertBuilder.ShowModal();
	}

	protected String getString(int resourceId) {
		return context.getResources().getString(resourceId);
	}

	/**
	 * Counts as a connection error when there is no active network or the active one is not
	 * connected.
	 */
	private Boolean isConnectionError() {
		Boolean connectionError;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when no network is active, which is treated as
		// disconnected.
		if (networkInfo != null && networkInfo.isConnected()) {
			connectionError = false;
		} else {
			connectionError = true;
		}

		return connectionError;
	}

}
