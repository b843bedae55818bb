/*
 * Acknowledges the activity's alert on the server off the main thread, showing the activity's
 * progress loader around the call. It marks the alert acknowledged in local storage only when the
 * response is not an error.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;

import edu.solnorex.talon.services.ServiceResponse;

final class AcknowledgeAlertTask extends AsyncTask<Void, Void, ServiceResponse<?>> {

	/**
	 * Every collaborator and the alert id come from this activity.
	 */
	final AlertDetailActivity activity;
	
	AcknowledgeAlertTask(AlertDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		activity.progressBuilder.loadershow();
	}
	
	@Override
	protected ServiceResponse<?> doInBackground(Void... params) {
		return activity.alertsClient.Acknowledge(activity.alert.getId());
	}
	
	@Override
	protected void onPostExecute(ServiceResponse<?> result) {
		activity.errorHandler.handleResponse(result);
		activity.progressBuilder.loaderhide();
		// The local record is marked acknowledged after handleResponse, only when the server
		// acknowledged it.
		if (!result.isError())
			activity.alertsStorage.setAcknowledged(activity.alert.getId());		
	}
}
