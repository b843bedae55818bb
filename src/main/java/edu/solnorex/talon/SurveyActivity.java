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

	private boolean resumed = false;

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
		// The first resume follows onCreate, which has started the browser or the landing page
		// already; every later one, as on coming back from the browser, starts the landing page.
		if(resumed){
			activityStarter.startActivity(LandingPageActivity.class);
		}
		resumed = true;
	}
}
