/*
 * Carries out a password reset request and reports the result. The progress dialog is shown before
 * the request is posted and hidden once the response is back. On success the session handler
 * stores the username and new password, and LoginActivity is started with skipStatusCall set. An
 * error response goes to the owner's reset error handler, and success is tracked as an interaction
 * click.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;

import edu.solnorex.talon.contracts.ResetFacultyPasswordRequest;
import edu.solnorex.talon.contracts.ResetStudentPasswordRequest;
import edu.solnorex.talon.services.ServiceResponse;

/**
 * Posts the reset request. It reads the owner's fields directly, so it must stay in the owner's
 * package. The faculty screen runs this task, the student screen the nested Student task.
 */
final class ResetPasswordTask extends AsyncTask<ResetFacultyPasswordRequest, Void, ServiceResponse<Void>> {
	/**
	 * The faculty activity whose client, helpers and strings this task uses.
	 */
	final ResetPasswordFacultyActivity		owner;

	ResetPasswordTask(final ResetPasswordFacultyActivity owner) {
		this.owner = owner;
	}

	@Override
	protected void onPreExecute() {
		this.owner.progressBuilder.show(this.owner.resettingPassword);
	}

	@Override
	protected ServiceResponse<Void> doInBackground(final ResetFacultyPasswordRequest... params) {
		// Only the first request passed to execute is used.
		final ResetFacultyPasswordRequest resetFacultyPasswordRequest = params[0];
		final ServiceResponse<Void> response = owner.resetFacultyPasswordClient.post(resetFacultyPasswordRequest);
		if (!response.isError()) {
			// The new credentials are stored before LoginActivity starts, so the stored pair
			// already matches the password just set.
			owner.sessionHandler.putStoredCredentials(resetFacultyPasswordRequest.getUsername(), resetFacultyPasswordRequest.getNewPassword());
			this.owner.activityStarter.putExtra("skipStatusCall", true);
			this.owner.activityStarter.startActivity(LoginActivity.class);
		}
		return response;
	}

	@Override
	protected void onPostExecute(final ServiceResponse<Void> response) {
		this.owner.progressBuilder.hide();
		if (response.isError()) {
			this.owner.resetPasswordErrorHandler.handleResponse(response);
		} else {
			owner.trackClick(owner.interactionCategory,"Reset Password","Success",0);
		}
	}

	/**
	 * Same steps as the faculty task, but posts a ResetStudentPasswordRequest through the owner's
	 * student client.
	 */
	static final class Student extends AsyncTask<ResetStudentPasswordRequest, Void, ServiceResponse<Void>> {
		final ResetPasswordStudentActivity owner;

		Student(ResetPasswordStudentActivity activity)
		{
			owner = activity;
		}

		@Override
		protected void onPreExecute() 
		{
			owner.progressBuilder.show(owner.resettingPassword);
		}

		@Override
		protected ServiceResponse<Void> doInBackground(ResetStudentPasswordRequest... params) 
		{
			ResetStudentPasswordRequest request = params[0];

			ServiceResponse<Void> response = owner.resetStudentPasswordClient.post(request);
			if (!response.isError()) 
			{
				owner.sessionHandler.putStoredCredentials(request.getUsername(), request.getNewPassword());
				owner.activityStarter.putExtra("skipStatusCall", true);
				owner.activityStarter.startActivity(LoginActivity.class);
			}
			return response;
		}

		@Override
		protected void onPostExecute(ServiceResponse<Void> result) 
		{
			owner.progressBuilder.hide();
			if (result.isError()) 
			{
				owner.resetPasswordErrorHandler.handleResponse(result);

			} 
			else
			{
				owner.trackClick(owner.interactionCategory, "Reset Password", "Success", 0);
			}
		}
	}
}
