/*
 * Fetches a pending survey notification off the main thread and, if there is one, shows a modal
 * alert whose two buttons post message ids to notificationHandler. "Remind Me Later" sends a DELAY
 * status update in the background and then signals the caller's handler with the stored messageId.
 * "Take Survey" logs the click and opens the survey screen with the notification URL. When there
 * is no data, the caller is signalled at once. The notification field is written in onPostExecute
 * and read later by the button messages, so it is set before either button can fire.
 */
package edu.solnorex.talon.helpers;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import edu.solnorex.talon.contracts.Notification;
import edu.solnorex.talon.contracts.NotificationRequest;
import edu.solnorex.talon.services.INotificationClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.helpers.AlertBuilderButton;
import com.telritia.ui.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IAlertBuilder;
import com.google.inject.Inject;

import edu.solnorex.talon.ActionBarActivity;
import edu.solnorex.talon.SurveyActivity;

public class NotificationHandler extends ActionBarActivity {
	protected INotificationClient notificationClient;
	protected IAlertBuilder notificationAlertBuilder;
	protected Handler handler;
	protected Notification notification;
	protected int messageId;
	protected IActivityStarter activityStarter;
	
	/**
	 * These ids are only compared inside notificationHandler, so they cannot clash with the
	 * messageId sent to the caller's own handler.
	 */
	static int NOTIFICATION_REMIND_ME_MESSAGE_ID = 1;
	static int NOTIFICATION_TAKE_SURVEY_MESSAGE_ID = 2;
	static int NOTIFICATION_PUT_SURVEY = 3;
	
	@Inject
	public NotificationHandler(IAlertBuilder notificationAlertBuilder,INotificationClient notificationClient,IActivityStarter activityStarter) {	
		this.notificationAlertBuilder = notificationAlertBuilder;
		this.notificationClient = notificationClient;
		this.activityStarter = activityStarter;
	}
	
	/**
	 * Stores the caller's handler and completion id before starting the fetch, because
	 * onPostExecute and the PUT path read both later.
	 */
	public void start(Handler handler,int messageId) {
		this.handler = handler;
		this.messageId = messageId;
		new NotificationTask().execute();		
	}
		
	final class PutNotificationTask extends AsyncTask<NotificationRequest, Void, Void> {

		@Override
		protected Void doInBackground(NotificationRequest... request) {
			notificationClient.Put(request[0]);
			// Sent from the worker thread; handleMessage then runs on the handler's own looper,
			// where the caller is signalled.
			notificationHandler.sendEmptyMessage(NOTIFICATION_PUT_SURVEY);
			return null;
		}
	}
	
    public Handler notificationHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
           if (msg.what == NOTIFICATION_REMIND_ME_MESSAGE_ID) {
                NotificationRequest request = new NotificationRequest();
                request.setId(notification.getId());
                // Asks the service to retry later, using the delay hours carried by the
                // notification itself.
                request.setStatus("DELAY");
                request.setNextAttemptHours(notification.getNextAttemptHours());
                new PutNotificationTask().execute(request);
	        }
            else if (msg.what == NOTIFICATION_PUT_SURVEY) {
                handler.sendEmptyMessage(messageId);
            }
            else if (msg.what == NOTIFICATION_TAKE_SURVEY_MESSAGE_ID) {
            	// This path opens the survey screen and does not signal the caller's handler.
            	trackClick("Interaction","Button","Survey",0);
    			activityStarter.putExtra("surveyUrl", notification.getUrl());
    			activityStarter.startActivity(SurveyActivity.class);
			}
       }
    };

	final class NotificationTask extends AsyncTask<Void, Void, ServiceResponse<Notification>> {

		@Override
		protected ServiceResponse<Notification> doInBackground(Void... voids) {
			return notificationClient.Fetch();
		}

		@Override
		protected void onPostExecute(ServiceResponse<Notification> response)
		{
			if(response.hasData()) {
				notification = response.getResponse();
                notificationAlertBuilder.SetTitle("Survey");		
                notificationAlertBuilder.SetMessage(notification.getMessage());
                // Each button carries notificationHandler plus an id, so a press becomes one of
                // the messages handled above.
                notificationAlertBuilder.SetButtons(new AlertBuilderButton("Remind Me Later",notificationHandler,NOTIFICATION_REMIND_ME_MESSAGE_ID), new AlertBuilderButton("Take Survey",notificationHandler, NOTIFICATION_TAKE_SURVEY_MESSAGE_ID));
                notificationAlertBuilder.ShowModal();
			}
        	else {
        		handler.sendEmptyMessage(messageId);
        	}
		}
	}
}
