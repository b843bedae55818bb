/*
 * Shows one alert, received as the "alert" intent extra, with a scrolling body and an acknowledge
 * button. The injected client, storage, error handler and progress builder are not used here
 * directly; AcknowledgeAlertTask reads them through this activity.
 */
package edu.solnorex.talon;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Alert;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import edu.solnorex.talon.models.IAlertsDb;
import edu.solnorex.talon.services.IAlertsClient;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class AlertDetailActivity extends MenuTrackingActivity {

	@Inject protected ErrorHandler errorHandler;
	@Inject protected IAlertsClient alertsClient;
	@Inject protected IAlertsDb alertsStorage;
	@Inject protected IProgressDialogBuilder progressBuilder;

	@InjectView(R.id.alertTitle) protected TextView alertTitleLabel;
	@InjectView(R.id.alertBody) protected TextView alertBodyLabel;
	@InjectView(R.id.acknowledgeButton) protected Button markReadButton;
	@InjectExtra("alert") protected Alert alert;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.alert_detail);
		
		alertBodyLabel.setMovementMethod(ScrollingMovementMethod.getInstance());		 
		
		markReadButton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				trackClick(v);
				// The task is started first and the button is hidden straight away, so the alert
				// cannot be acknowledged twice from this screen while the request runs.
				new AcknowledgeAlertTask(AlertDetailActivity.this).execute();
				markReadButton.setVisibility(View.GONE);
			}
		});
		
		// only unread alerts (status 1) can be acknowledged
		if (alert.getStatusId() != 1L)
		{
			// Hiding here runs after the listener is set, so the listener exists but the button is
			// never visible for alerts with any other status.
			markReadButton.setVisibility(View.GONE);
		}
		
		alertTitleLabel.setText(alert.getSubject());
		alertBodyLabel.setText(alert.getMessage());
	}
}
