/*
 * Shows one alert passed in the "alert" extra. Items in the news category render their HTML
 * message in a web view. Every other category shows plain text plus a mark-read button. That
 * button runs AcknowledgeAlertTask, which calls the alerts service off the main thread, hands the
 * response to the error handler and closes the screen after marking the stored alert acknowledged.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Alert;
import edu.solnorex.talon.helpers.IConfig;
import edu.solnorex.talon.models.IAlertsDb;
import edu.solnorex.talon.services.IAlertsClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class NewsAlertDetailActivity extends MenuTrackingActivity {

	@Inject protected IProgressDialogBuilder progressBuilder;
	@Inject protected IConfig config;
	@Inject protected ErrorHandler errorHandler;
	@Inject protected IAlertsDb alertsStorage;
	@Inject protected IAlertsClient alertsClient;

	@InjectView(R.id.webView) protected WebView webView;
	@InjectView(R.id.title) protected TextView title;
	@InjectView(R.id.textView) protected TextView textView;
	@InjectView(R.id.textViewWrapper) protected View textViewWrapper; 
	@InjectView(R.id.topButton) protected Button markReadButton;
	
	@InjectExtra(optional=true, value="displayHtml") protected boolean displayHtml = false;
	/**
	 * This extra is not optional, unlike displayHtml.
	 */
	@InjectExtra("alert") protected Alert alert;
	
	protected boolean enableAcknowledge = false;

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadActivity();
	}

	private void loadActivity() {
		setContentView(R.layout.news_alert_detail);

		trackCreate(R.string.GAPageNewsAlertsModal);
		
		// The match is exact and case-sensitive, so a category of "News" takes the alert branch.
		if(alert.getCategory().equals("news")) {
			this.setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP);
			setTopTitle("News");
			webView.setVisibility(View.VISIBLE);
			textViewWrapper.setVisibility(View.GONE); 
			// The RSS base URL resolves relative links and images inside the message HTML.
			webView.loadDataWithBaseURL(config.getRssFeedBaseUrl(), alert.getMessage(), "text/html", "utf-8", null);
			// News subjects are parsed as HTML, while alert subjects at the end of the else branch
			// are set as plain text.
			title.setText(Html.fromHtml(alert.getSubject()));
		} else {
			// The top button is the mark-read button.
			setTopButtonText(getString(R.string.alertDetailMarkReadButton));
			this.setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_BUTTON);
			setTopTitle("Alert");
			webView.setVisibility(View.GONE);
			textViewWrapper.setVisibility(View.VISIBLE); 
			textView.setText(alert.getMessage());
			
			markReadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button is hidden right after the tap so a second acknowledge cannot
					// start. It stays hidden even if the service call then fails.
					addTask(new AcknowledgeAlertTask().execute());
					markReadButton.setVisibility(View.GONE);  // Hide the button once it's clicked
				}
			});
			
			title.setText(alert.getSubject());
		}
	}

	final class AcknowledgeAlertTask extends AsyncTask<Void, Void, ServiceResponse<?>> {
		@Override 
		protected void onPreExecute() {
			progressBuilder.loadershow();
		}

		@Override 
		protected ServiceResponse<?> doInBackground(Void... input){
			// Runs off the main thread; the response object decides in onPostExecute whether the
			// alert is marked locally.
			return alertsClient.Acknowledge(alert.getId());
		}

		@Override protected void onPostExecute(ServiceResponse<?> response) {
			errorHandler.handleResponse(response);
			// The loader is hidden only after the error handler has seen the response.
			progressBuilder.loaderhide();
			removeTask(this);
			// A 204 counts as success even when the response is flagged as an error. Only then is
			// the alert marked acknowledged locally; otherwise the screen stays open after the
			// error is shown.
			if (!response.isError() || response.getStatusCode() == 204) {
				alertsStorage.setAcknowledged(alert.getId());
				finish();
			}
		}
	}
}
