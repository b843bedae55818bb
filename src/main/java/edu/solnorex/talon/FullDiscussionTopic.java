package edu.solnorex.talon;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Loads an activity that shows the discussion topic within a webview and has a back
 * button to return to the list view of discussions
 */

public class FullDiscussionTopic extends RoboActivity {

	@InjectView(R.id.discussionWebView) WebView discussionWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussion_full_webview);

		String extraKey = "FULL_DISCUSSION_TOPIC";
		// Callers must put the topic HTML under this key. An intent with no extras makes
		// getExtras() return null, and this line then throws.
		String data = getIntent().getExtras().getString(extraKey);

		// With a null base URL, relative links and images in the HTML have nothing to resolve
		// against.
		discussionWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

		// Exit the activity to the previous on back button click
		findViewById(R.id.readLess).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				FullDiscussionTopic.this.finish();		
			}
		});
	}
}
