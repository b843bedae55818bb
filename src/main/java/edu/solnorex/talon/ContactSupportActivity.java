/*
 * Shows a support description followed by the configured support number. A button opens that
 * number as a tel: URI with ACTION_VIEW through the activity starter. The layout background is
 * picked for portrait or landscape on create and picked again on each configuration change.
 */
package edu.solnorex.talon;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import edu.solnorex.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IConfig;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class ContactSupportActivity extends MenuTrackingActivity {
	@Inject protected IActivityStarter activityStarter;
	@Inject protected IConfig config;
	@InjectView(R.id.contactSupportButton) protected Button contactSupportButton;
	@InjectView(R.id.ContactSupportLayout) protected LinearLayout contactSupportLayout;
	@InjectView(R.id.supportDescriptiontextView) protected TextView supportDescriptiontextView;
	@InjectResource(R.string.supportDescriptionLabel) protected String supportDescription;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_support);
		
		this.drawPortOrLandBackground(getResources(), contactSupportLayout);
		
		// The number is appended straight after the resource text with no separator, so the
		// resource string must supply any spacing or punctuation.
		supportDescriptiontextView.setText(supportDescription + config.getSupportNumber());
		contactSupportButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				trackClick(v);
				// A plus sign is always put before the number, so the configured value should omit
				// its own; for example, 15551234 becomes tel:+15551234.
				activityStarter.startActivity(Intent.ACTION_VIEW, Uri.parse("tel:+" + config.getSupportNumber()));
			}
		});		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	        
	   // The background is redrawn before the superclass handles the change, using the resources
	   // as they are when this is called.
	   this.drawPortOrLandBackground(getResources(), contactSupportLayout);
	   super.onConfigurationChanged(newConfig);
	}

}
