/*
 * Form for writing a course announcement and posting it. The top bar button acts as Submit. With
 * both fields filled it asks for confirmation through a dialog whose buttons send messages to
 * handler, and Send builds the request and runs the save task. Leaving with text typed, by back or
 * by the up arrow, asks whether to discard it. onUpPressed records which of the two started the
 * prompt, so confirming either navigates up or just finishes.
 */
package edu.solnorex.talon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import edu.solnorex.talon.contracts.AnnouncementRequest;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.services.IAnnouncementsClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.helpers.AlertBuilderButton;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;
import roboguice.inject.ResourcesProvider;

public class AnnouncementCreateActivity extends MenuTrackingActivity
{
	@Inject protected IAnnouncementsClient announcementsClient;
	@Inject protected ResourcesProvider resourcesProvider;
	@Inject protected IProgressDialogBuilder progressBuilder;
	@Inject protected IAlertBuilder alertBuilder;
	@Inject protected ErrorHandler errorHandler;
	
	/**
	 * Supplied by the opening screen; its LMS id becomes the course id of the request.
	 */
	@InjectExtra(value="course") protected Course course;
	@InjectView(R.id.newAnnouncementsSubject) protected EditText newAnnouncementsSubject;
	@InjectView(R.id.newAnnouncementsBody) protected EditText newAnnouncementsBody;
	/**
	 * The top bar button from the shared layout, shown because onCreate sets the BUTTON option.
	 */
	@InjectView(R.id.topButton) protected View newAnnouncementsSubmit;
	@InjectView(R.id.replyScroll) protected ScrollView scrollwidget;

	
	/**
	 * True when the discard prompt came from the up arrow, false when it came from back; read only
	 * when the prompt is confirmed.
	 */
	protected boolean onUpPressed = false;
	/**
	 * The what values of the messages that the confirmation dialog's buttons send to handler.
	 */
	private static final int ANNOUNCEMENT_SEND_MESSAGE_ID = 1;
	private static final int ANNOUNCEMENT_SEND_CANCEL_ID = 2;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcement_new);
		setUpButtonListener(new AnnouncementUpListener());
		
		setTopTitle("New Announcement");
		// The button text set next is applied when onStart refreshes the top bar.
		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_BUTTON);
		setTopButtonText("Submit");
		
		newAnnouncementsSubmit.setOnClickListener(new View.OnClickListener()
		{						
			@Override
			public void onClick(View v)
			{					
				// Both subject and body must be non-empty; whitespace counts as content.
				if(newAnnouncementsSubject.getText().toString().length() > 0 && 
		                newAnnouncementsBody.getText().toString().length() > 0)
		        {
		            alertBuilder.SetTitle("Confirm Announcement");
		            alertBuilder.SetMessage("Are you sure you want to create this Announcement?");
		            alertBuilder.SetButtons(
		                            new AlertBuilderButton("Send", handler, ANNOUNCEMENT_SEND_MESSAGE_ID),
		                            new AlertBuilderButton("Cancel", handler, ANNOUNCEMENT_SEND_CANCEL_ID));
		            alertBuilder.ShowModal();
		        }
		        else
		        {
		            alertBuilder.SetTitle("Announcements: All Fields Required");
		            alertBuilder.SetMessage("Verify all fields are populated and resubmit.");
		            alertBuilder.ShowModal();
		        }
		    }
		});
	}
	
	public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Only Send acts; Cancel's message is ignored and the form stays as it was. The
            // request reads the field text at the moment Send is handled.
            if(msg.what == ANNOUNCEMENT_SEND_MESSAGE_ID)
            {
                AnnouncementRequest request = new AnnouncementRequest();
                request.setCourseId(course.getLmsId());
                request.setTitle(newAnnouncementsSubject.getText().toString());
                request.setBody(newAnnouncementsBody.getText().toString());
                new NewAnnouncementSaveTask().execute(request);
            }
        }
    };
	
	@Override
	public void onResume()
	{
		super.onResume();	
		
		// Focus returns to the subject each time the screen resumes.
		newAnnouncementsSubject.requestFocus();	
	}
	
	@Override 
	public void onBackPressed()
	{		
		// With both fields empty there is nothing to lose, so the screen closes without asking.
		if(newAnnouncementsBody.getText().toString().length() > 0 ||
	                    newAnnouncementsSubject.getText().toString().length() > 0)
	    {
			onUpPressed = false;
			handleOnBack();
	    }
	    else
	    {
	        finish();
	    }
	}
	
	public void handleOnBack()
	{
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.replyAlertTitle))
		.setMessage(getString(R.string.replyAlertMessage))
		.setPositiveButton(getString(R.string.alertYes), new DialogInterface.OnClickListener()
		{					
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (onUpPressed)
				{
					onUpClicked();					
				}
				else
				{
					finish();
				}
			}
		})
		.setNegativeButton(getString(R.string.alertNo), new DialogInterface.OnClickListener()
		{					
			// No closes the prompt and keeps the user on the form with the text intact.
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).create();
		dialog.show();		
	}
	
	final class NewAnnouncementSaveTask extends AsyncTask<AnnouncementRequest, Void, ServiceResponse<?>>
	{
		@Override
		protected void onPreExecute()
		{
			// The loader covers the network post. finish follows once Post has succeeded; a
			// failure shows its alert and keeps the text.
			progressBuilder.loadershow();
		}

		@Override
		protected ServiceResponse<?> doInBackground(AnnouncementRequest... params)
		{
			return announcementsClient.Post(params[0]);
		}

		@Override
		protected void onPostExecute(ServiceResponse<?> result)
		{
			progressBuilder.loaderhide();
			// On error the form stays open so the same text can be sent again.
			if (result.isError())
			{
				errorHandler.handleResponse(result);
			}
			else
			{
				finish();
			}
		}		
	}
	class AnnouncementUpListener extends ActionBarActivity.UpButtonListener
	{					
		@Override
		public void onUpButtonClicked()
		{
			// Same rule as back, but confirming here leads to onUpClicked and the default up
			// navigation.
			if (newAnnouncementsBody.getText().toString().length() > 0 ||
                    newAnnouncementsSubject.getText().toString().length() > 0)
			{
				onUpPressed = true;
				handleOnBack();
			}
			else
			{
				onUpClicked();
			}
		}
	}
}
