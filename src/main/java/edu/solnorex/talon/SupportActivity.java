/*
 * Shows support contact options: the label gets the configured support number appended, one button
 * opens the FAQ page in an in-app web view, and the other hands a tel: URI to the system. Both
 * buttons record the click before acting.
 */
package edu.solnorex.talon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;

import edu.solnorex.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IConfig;
import edu.solnorex.talon.helpers.ISessionHandler;

import roboguice.inject.InjectView;

public class SupportActivity extends MenuTrackingActivity
{
	@InjectView(R.id.supportDescriptionLabel)
	protected TextView           supportDescriptionLabel;
	@InjectView(R.id.callSupportButton)
	protected Button             callSupportButton;
	@InjectView(R.id.faqButton)
	protected Button             faqButton;
	@Inject
	protected IConfig            config;
	@Inject
	protected IActivityStarter   activityStarter;
	@Inject
	protected ISessionHandler    sessionHandler;

	@Inject
	protected SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.support);

		// The number is appended to the layout's own label text, so the layout string supplies the
		// lead-in.
		String supportDescriptionLabelText = this.supportDescriptionLabel.getText().toString();

		supportDescriptionLabelText += this.config.getSupportNumber();

		this.supportDescriptionLabel.setText(supportDescriptionLabelText);
		
        this.faqButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				trackClick(v);

	
		        // The FAQ address's "<INSERT ROLE>" placeholder is replaced with the session
		        // profile's role; an address without the placeholder is used unchanged.
		        String faqUrl = SupportActivity.this.config.getFaqUrl().replace("<INSERT ROLE>", SupportActivity.this.sessionHandler.getProfile().getRole());
		        
				SupportActivity.this.activityStarter.putExtra("url", Uri.parse(faqUrl).toString());
				SupportActivity.this.activityStarter.putExtra("title", "FAQ");
				SupportActivity.this.activityStarter.startActivity(WebViewActivity.class);
			}
		});
        
        this.callSupportButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				trackClick(v);
		
		    	// A "+" is put before the configured number, so a number of 123 gives tel:+123.
		    	SupportActivity.this.activityStarter.startActivity(Intent.ACTION_VIEW, Uri.parse("tel:+" + SupportActivity.this.config.getSupportNumber()));
			}
		});
	}
}
