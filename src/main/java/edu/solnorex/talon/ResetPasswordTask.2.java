package edu.solnorex.talon;

import android.os.AsyncTask;

import edu.solnorex.talon.contracts.ResetStudentPasswordRequest;
import edu.solnorex.talon.services.ServiceResponse;

/**
 * Posts the student reset. On success it stores the new credentials and opens LoginActivity with
 * skipStatusCall set.
 */
final class ResetPasswordTask extends AsyncTask<ResetStudentPasswordRequest, Void, ServiceResponse<Void>> {
    final ResetPasswordStudentActivity owner;

    ResetPasswordTask(ResetPasswordStudentActivity this_)
    {
        owner = this_;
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
            // Stores the username and new password from the request, not from the fields, which
            // may have changed since.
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
        // Every error goes to the handler here, unlike step one, which passes on only client
        // errors. Success alone is tracked.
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
