/*
 * Fetches a list of server status commands in the background and works through them one at a time
 * on the main thread, showing a modal dialog for each. Every dialog button or back press posts an
 * id to statusHandler. Information ids move on to the next status, update ids open the store
 * listing for this app, and quit signals the caller with failMessageId. When the list is empty, or
 * a status needs no dialog, the caller's handler gets messageId. start must run first, because it
 * supplies the caller's handler and both ids.
 */
package edu.solnorex.talon.helpers;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import edu.solnorex.talon.contracts.Parameter;
import edu.solnorex.talon.contracts.Status;
import edu.solnorex.talon.services.IStatusClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.helpers.AlertBuilderButton;
import com.telritia.ui.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IntentProxy;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;

import roboguice.inject.ContextSingleton;
import roboguice.util.Ln;

/**
 * One instance per context, so the statuses list persists across start calls on the same screen.
 */
@ContextSingleton
public class StatusHandler {
	
	protected IStatusClient statusClient;
	protected IAlertBuilder errorAlertBuilder;
	protected IAlertBuilder statusAlertBuilder;
	protected IActivityStarter activityStarter;
	protected IntentProxy intentProxy;
	protected Provider<Application> applicationProvider;
	/**
	 * Queue of pending statuses. StatusTask fills it and performStatus drains it from the front.
	 */
	protected ArrayList<Status> statuses = new ArrayList<Status>();
	protected Handler handler;
	protected int messageId;
	protected int failMessageId;
	protected ErrorHandler errorHandler;
	
	/**
	 * Ids understood by statusHandler. Any id other than the update and quit ids,
	 * INFORMATION_MESSAGE_ID included, moves on to the next status.
	 */
	static final int INFORMATION_MESSAGE_ID = 1;
	static final int APP_FORCE_UPDATE_MESSAGE_ID = 2;
	static final int APP_OPTIONAL_UPDATE_MESSAGE_ID = 3;
	static final int QUIT_APPLICATION = 4;
		
	@Inject
	public StatusHandler(Provider<Application> applicationProvider,IStatusClient statusClient,IAlertBuilder errorAlertBuilder,IAlertBuilder statusAlertBuilder,IActivityStarter activityStarter,IntentProxy intentProxy,ErrorHandler errorHandler) {	
		this.applicationProvider = applicationProvider;
		this.statusClient = statusClient;
		this.statusAlertBuilder = statusAlertBuilder;
		this.errorAlertBuilder = errorAlertBuilder;
		this.activityStarter = activityStarter;
		this.intentProxy = intentProxy;
		this.errorHandler = errorHandler;
	}
	
	public void start(Handler handler,int messageId,int failMessageId) {
		this.handler = handler;
		this.messageId = messageId;	
		this.failMessageId = failMessageId;
		new StatusTask().execute();		
	}
	
	/**
	 * Opens a market URI built from this app's own package name. A successful launch posts
	 * nothing, so processing of the remaining statuses stops there. On failure, an optional update
	 * shows an error whose Ok continues with the next status. A forced update shows an Ok button
	 * that is given no handler.
	 */
	private void navigateToMarketplace(int what) {
			Application currentApplication = applicationProvider.get();
			try {
				PackageInfo pi = currentApplication.getPackageManager().getPackageInfo(currentApplication.getPackageName(), 0);
				Intent oIntent = intentProxy.getIntent(Intent.ACTION_VIEW);
				String strURI =  "market://details?id=" + pi.packageName;
				oIntent.setData(Uri.parse(strURI));
				
				Ln.v("Launching Marketplace: " + strURI);
				activityStarter.startActivity(oIntent);
			} catch (Exception e) {
				Ln.v("Marketplace launch exception: " + e.toString());
				if (what == APP_OPTIONAL_UPDATE_MESSAGE_ID) {
					errorAlertBuilder.SetTitle("Marketplace");
					errorAlertBuilder.SetMessage("Could not open marketplace.");
					errorAlertBuilder.SetButton(new AlertBuilderButton("Ok", statusHandler,INFORMATION_MESSAGE_ID));
					errorAlertBuilder.ShowModal();
				}
				else if (what == APP_FORCE_UPDATE_MESSAGE_ID) {
					errorAlertBuilder.SetTitle("Marketplace");
					errorAlertBuilder.SetMessage("Could not open marketplace. You must update to the latest version of the app to continue.");
					errorAlertBuilder.SetButton(new AlertBuilderButton("Ok"));
					errorAlertBuilder.ShowModal();
				}
			}
	}
	
	/**
	 * Each call removes the first queued status, so repeated calls visit the statuses in fetch
	 * order until the list is empty.
	 */
	private void performStatus() {
		if ((statuses != null) && (statuses.size() > 0)) {
			Boolean migrated = false;
			Status status = statuses.get(0);
			this.statuses.remove(status);
			// The first Message parameter sets the dialog text and ends the scan. A parameter
			// matching the text below only marks the status as skipped.
			for (Parameter parameter : status.getParameters()) {
				if (parameter.getKey().equals("Message")) {
					// this message is skipped without showing a dialog
					if (parameter.getValue().equalsIgnoreCase("TalonDEV has been migrated to consolidated SQL Servers")) { 
						migrated = true;
					}
					else {
						this.statusAlertBuilder.SetMessage(parameter.getValue());
						break;
					}
				}
			}
				
			// Only these three commands show a dialog. Any other command sends messageId without
			// looking at the remaining statuses.
			if ((status.getCommand().equals(Status.CommandInformation)) || (status.getCommand().equals(Status.CommandForceUpdate)) || (status.getCommand().equals(Status.CommandOptionalUpdate))) {
				if (status.getCommand().equals(Status.CommandInformation)) {
					this.statusAlertBuilder.SetButton(new AlertBuilderButton("Ok",statusHandler,INFORMATION_MESSAGE_ID));
					this.statusAlertBuilder.SetBackAction(statusHandler,INFORMATION_MESSAGE_ID);
				} else if (status.getCommand().equals(Status.CommandForceUpdate)) {
					this.statusAlertBuilder.SetButton(new AlertBuilderButton("Update",statusHandler,APP_FORCE_UPDATE_MESSAGE_ID));
					// On a forced update, back quits instead of continuing, so the user cannot get
					// past it.
					this.statusAlertBuilder.SetBackAction(statusHandler,QUIT_APPLICATION);
				} else if (status.getCommand().equals(Status.CommandOptionalUpdate)) {
					this.statusAlertBuilder.SetButtons(new AlertBuilderButton("Ok",statusHandler,INFORMATION_MESSAGE_ID),new AlertBuilderButton("Update",statusHandler,APP_OPTIONAL_UPDATE_MESSAGE_ID));
					this.statusAlertBuilder.SetBackAction(statusHandler,INFORMATION_MESSAGE_ID);
				}			
				
				// A skipped status still has its buttons configured, but sends messageId instead
				// of showing the dialog.
				if (migrated) {
					handler.sendEmptyMessage(messageId);
				} else {
					this.statusAlertBuilder.ShowModal();
				}
			} else { 
				handler.sendEmptyMessage(messageId);
			}
		} else {
			handler.sendEmptyMessage(messageId);
		}
	}
	
    public Handler statusHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
           // Update ids go to the store, QUIT_APPLICATION fails the caller, and every other id
           // continues with the next status.
           if ((msg.what == StatusHandler.APP_FORCE_UPDATE_MESSAGE_ID) || (msg.what == StatusHandler.APP_OPTIONAL_UPDATE_MESSAGE_ID)) {
        	   navigateToMarketplace(msg.what);
           } else if (msg.what == QUIT_APPLICATION) {
        	   handler.sendEmptyMessage(failMessageId);
           }
           else {
        	   performStatus();
        	}
       }
    };
    
    final class StatusTask extends AsyncTask<Void, Void, ServiceResponse<Status[]>> {

		@Override
		protected ServiceResponse<edu.solnorex.talon.contracts.Status[]> doInBackground(Void... params) {
			ServiceResponse<edu.solnorex.talon.contracts.Status[]> serviceResponse = statusClient.fetch();
    		// The list is replaced only when the server returns at least one status; otherwise it
    		// keeps whatever was left.
    		if(serviceResponse.hasData() && serviceResponse.getResponse().length > 0) {
    			statuses.clear();
    			for(edu.solnorex.talon.contracts.Status item : serviceResponse.getResponse()) { 
    				statuses.add(item);
    			}
    		}
			return serviceResponse;
		}

		@Override
		protected void onPostExecute(ServiceResponse<edu.solnorex.talon.contracts.Status[]> response)
		{
			// The response goes to the error handler first. performStatus then runs with whatever
			// list is present, even after a failed fetch.
			errorHandler.handleResponse(response);
			performStatus();
		}
	}     
}
