package edu.solnorex.talon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import edu.solnorex.talon.helpers.IConfig;
import edu.solnorex.talon.helpers.ISessionHandler;
import com.telritia.ui.talon.helpers.IActivityStarter;
import com.google.inject.Inject;

import java.util.Calendar;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Displays the 'Help Center' section containing links to the FAQ, the tutorial, support by
 * phone, feedback and the privacy policy.
 * 
 * It also contains an easter-egg.
 */

public class HelpCenterActivity extends SlideMenuTrackingActivity
{
	/**
	 * One injected fragment instance is reused for every tap on the image.
	 */
	@Inject
	protected EasterEggDialogFragment easterEggDialogFragment;

	@Inject
	protected IConfig config;

	@Inject
	protected IActivityStarter activityStarter;

	@Inject
	protected ISessionHandler sessionHandler;

    @Inject
    PackageInfo packageInfo;
	@Inject
	protected SharedPreferences preferences;

	@InjectResource(R.string.university_name)
	protected String appNameFull;

	@InjectResource(R.string.helpCenterTitle)
	protected String helpCenterTitle;

	@InjectView(R.id.callSupportButton)
	protected Button callSupportButton;
	@InjectView(R.id.tutorialButton)
	protected Button tutorialButton;
	@InjectView(R.id.privacyButton)
	protected Button privacyButton;
	@InjectView(R.id.feedbackButton)
	protected Button feedbackButton;
	@InjectView(R.id.faqButton)
	protected Button faqButton;
	@InjectView(R.id.helpFooter1)
	protected TextView helpFooter1;
	@InjectView(R.id.helpFooter2)
	protected TextView helpFooter2;
	
	@InjectResource(R.string.GACategoryInteraction)
	private String interactionCategory;
	@InjectResource(R.string.GACategoryContact)
	private String contactCategory;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help_center);

		setTopTitle(helpCenterTitle);

		// A missing PackageInfo yields "Unknown" in the footer rather than failing.
		final String appVersion = (packageInfo != null ? packageInfo.versionName.toString() : "Unknown");
		// The year is read once, at creation, so the footer keeps the year the screen was opened
		// in.
		final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		// With a version name of 3.1, this reads as the university name followed by " for Android
		// version 3.1".
		final String footer1Content = appNameFull.concat(" for Android version " + appVersion);
		helpFooter1.setText(footer1Content);
		final String footer2Content = "\u00A9 " + currentYear + " by The University of Arizona Global Campus. All rights reserved.";
		helpFooter2.setText(footer2Content);
		// The support number is appended to the label from the layout. The label is re-read at
		// each creation, so the number appears once.
		final String phoneContent = callSupportButton.getText().toString() + (config.getSupportNumber());
		callSupportButton.setText(phoneContent);

		faqButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The FAQ tap is tracked under the interaction category. The tutorial and call
				// taps below use the contact category.
				trackClick(interactionCategory, "Button", "Help Center - FAQ", 0);
				activityStarter.startActivity(android.content.Intent.ACTION_VIEW, Uri.parse(config.getFaqUrl()));
			}
		});

		tutorialButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				trackClick(contactCategory, "Button", "Help Center - Tutorial", 0);
				// The tutorial opens through the activity's own startActivity, unlike the other
				// buttons, which go through the injected starter.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.getTutorialUrl()));
				startActivity(browserIntent);
			}
		});

		callSupportButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				trackClick(contactCategory, "Call", "Support", 0);
				// Uses the same "tel:+" prefix as the feedback screen, so the configured number
				// has no leading plus.
				activityStarter.startActivity(android.content.Intent.ACTION_VIEW, Uri.parse("tel:+" + config.getSupportNumber()));
			}
		});

		// Feedback is offered only when credentials are stored. Otherwise the button is hidden and
		// the top bar shows the up button alone instead of up and menu.
		if (sessionHandler.hasStoredCredentials())
		{
			feedbackButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					activityStarter.startActivity(FeedbackActivity.class);
				}
			});

			setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_MENU);
		}
		else
		{
			feedbackButton.setVisibility(View.GONE);
			setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP);
		}

		privacyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activityStarter.startActivity(PrivacyPolicyActivity.class);
			}
		});

		// Easter egg code
		// -------------------------------------------------------------------------------------
		// Launches the easter egg on image click
		ImageView image = (ImageView) findViewById(R.id.easterEgg);
		image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The method name suggests any dialog already shown is removed first, so repeated
				// taps don't stack copies.
				easterEggDialogFragment.removePreviousAndShow();
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		// Mirrors the future-courses screen: it goes back, then brings the landing page to the
		// front, clearing activities above it.
		Intent i = intentProxy.getIntent(LandingPageActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activityStarter.startActivity(i);
	}
}
