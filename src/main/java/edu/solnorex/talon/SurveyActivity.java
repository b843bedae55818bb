package edu.solnorex.talon;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telritia.ui.talon.helpers.IActivityStarter;
import com.google.inject.Inject;

import roboguice.inject.InjectExtra;

public class SurveyActivity extends ActionBarActivity {

	@Inject protected IActivityStarter activityStarter;
	
	@InjectExtra(optional=true, value="surveyUrl")
	protected String surveyUrl;

	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Without a surveyUrl extra, the landing page opens instead of a browser.
		if(surveyUrl != null){
			Intent browser = new Intent(Intent.ACTION_VIEW);
			browser.setData(Uri.parse(surveyUrl));

			activityStarter.startActivity(browser);
		} else {
			activityStarter.startActivity(LandingPageActivity.class);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// This runs on every resume, including the first one right after onCreate. The landing
		// page is therefore started then as well.
		activityStarter.startActivity(LandingPageActivity.class);
	}
}
