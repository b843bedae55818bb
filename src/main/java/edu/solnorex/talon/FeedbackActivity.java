/*
 * Lets the user send free-text feedback to support, or tap the support number to call it. Tapping
 * Send checks the body isn't empty, appends device, OS and app version lines, and passes that text
 * to FeedbackTask. FeedbackTask shows a loader, posts the text off the UI thread, then hides the
 * loader. On failure it shows an alert and keeps the screen with the typed text; on success it
 * closes the activity.
 */
package edu.solnorex.talon;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import edu.solnorex.talon.services.IFeedbackClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class FeedbackActivity extends MenuTrackingActivity
{

    @Inject
    protected PackageInfo packageInfo;
    @Inject
    protected IProgressDialogBuilder progressDialogBuilder;
    @Inject
    protected IAlertBuilder alertBuilder;
    @Inject
    protected IFeedbackClient feedbackClient;

    @InjectView(R.id.topButton)
    protected Button feedbackSubmitButton;
    @InjectView(R.id.supportPhoneNumber)
    protected TextView supportPhoneNumber;
    @InjectView(R.id.feedbackBody)
    protected EditText feedbackBody;

    @InjectResource(R.string.feedbackError)
    protected String feedbackError;
    @InjectResource(R.string.feedbackNoContent)
    protected String feedbackNoContent;
    @InjectResource(R.string.helpCenterTitle)
    protected String helpCenterTitle;

    @InjectResource(R.string.GACategoryInteraction)
    private String interactionCategory;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback);
        // The top bar gets both an up button and a text button; the text button is the view
        // injected as feedbackSubmitButton.
        setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_BUTTON);
        this.setTopButtonText(getString(R.string.feedbackSend));

        setTopTitle(helpCenterTitle);
        String phoneNumber = config.getSupportNumber();
        supportPhoneNumber.setText(phoneNumber);

        feedbackSubmitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String feedback = feedbackBody.getText().toString();
                // Only a truly empty body is refused here; a body of spaces has length above zero
                // and is sent.
                if (feedback.length() == 0)
                {
                    alertBuilder.SetTitle("Oh No!");
                    alertBuilder.SetMessage(feedbackNoContent);
                    alertBuilder.ShowModal();
                }
                else
                {
                	// The click is tracked only for a non-empty body, so refused attempts are not
                	// counted.
                	trackClick(interactionCategory, "Button", "Help Center - Feedback", 0);
                	
                    // Typing "Hi" yields "Hi", a blank line, then a Device line, an OS Version
                    // line with the SDK level, and an App version line. The version reads N/A when
                    // no PackageInfo was injected.
                    final String feedbackContent = feedback + "\n\n" +
                            "Device: " + Build.DEVICE + " - " + Build.MODEL + " (" + Build.PRODUCT + ")\n" +
                            "OS Version: " + Build.VERSION.SDK_INT + "\n" +
                            "App version: Talon " + (packageInfo != null ? packageInfo.versionName.toString() : "N/A");
                    new FeedbackTask().execute(feedbackContent);
                }
            }
        });

        supportPhoneNumber.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The number from config is prefixed with "tel:+", so it is expected without a
                // leading plus sign.
                activityStarter.startActivity(Intent.ACTION_VIEW, Uri.parse("tel:+" + config.getSupportNumber()));
            }
        });
    }

    /**
     * Runs on the standard AsyncTask thread split. The pre- and post-execute steps touch views and
     * dialogs on the UI thread, and only the network post runs in the background.
     */
    final class FeedbackTask extends AsyncTask<String, Void, ServiceResponse<Void>>
    {
        @Override
        protected void onPreExecute()
        {
            progressDialogBuilder.loadershow();
        }

        @Override
        protected ServiceResponse<Void> doInBackground(String... params)
        {
            // Only the first argument is sent; the click handler always passes exactly one string.
            return feedbackClient.postFeedback(params[0]);
        }

        @Override
        protected void onPostExecute(ServiceResponse<Void> result)
        {
            // The loader is hidden before the result is checked, so it never stays over the alert.
            progressDialogBuilder.loaderhide();
            if (result.isError())
            {
                alertBuilder.SetTitle("Oh No!");
                alertBuilder.SetMessage(feedbackError);
                alertBuilder.ShowModal();
            }
            else
            {
                finish();
            }
        }
    }
}
