/*
 * Looks up the role for the entered user id off the UI thread and sends the user to a reset screen
 * for that role. onPreExecute shows a loader, doInBackground fetches the role through the owner's
 * roleClient, and onPostExecute hides the loader and hands client errors to the error handler. On
 * a successful fetch it records a tracking event, stores the user id as an extra, then starts the
 * student or faculty screen, or shows a modal message for any other role.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;

import edu.solnorex.talon.contracts.Role;
import edu.solnorex.talon.services.ServiceResponse;

final class RedirectBasedOnRoleTask extends AsyncTask<Void, Void, ServiceResponse<?>> {
    
    /**
     * Activity whose injected helpers, views and strings the task reads and drives for its whole
     * run.
     */
    final ResetPasswordStep1Activity owner;

    RedirectBasedOnRoleTask(ResetPasswordStep1Activity activity) {
        owner = activity;
    }

    @Override
    protected void onPreExecute() {
        owner.progressBuilder.loadershow();
    }

    @Override
    protected ServiceResponse<?> doInBackground(Void... voids) 
    {
        // The click handler trims this field before calling execute, so the id read here has no
        // surrounding whitespace.
        String userId = owner.loginUserIdEdit.getText().toString();
        ServiceResponse<Role> response = owner.roleClient.fetch(userId);
        Role role = response.getResponse();

        // On an error response nothing is tracked and no screen opens, but the response still
        // reaches onPostExecute.
        if (!response.isError())
        {
            owner.trackClick(owner.interactionCategory, "Reset Password", "Attempt", 0);
            // The extra is set before either start call so the next screen can inject "userId".
            owner.activityStarter.putExtra("userId", userId);

            //determine the action based on role
            if (role.getRole().equals("student")) 
            {
                owner.activityStarter.startActivity(ResetPasswordStudentActivity.class);
            }
            else if (role.getRole().equals("faculty")) 
            {
                owner.activityStarter.startActivity(ResetPasswordFacultyActivity.class);
            }
            //any other role: display the default message.
            else 
            {
                // A dialog can only be shown from the UI thread.
                owner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        owner.alertBuilder.SetMessage(owner.resetPasswordRoleCallSupport);
                        owner.alertBuilder.ShowModal();
                    }
                });
            }
        }
        // Returned on success and on error alike so onPostExecute can inspect it.
        return response;
    }
    
    @Override
    protected void onPostExecute(ServiceResponse<?> result) 
    {
    	owner.progressBuilder.loaderhide();
    	
        // Only client errors go to the handler; any other error just hides the loader.
        if (result.isClientError())
        {
            owner.resetPasswordErrorHandler.handleResponse(result);
        }
    }
}
