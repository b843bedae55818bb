/*
 * Loads the raw privacy text into a text view under a title bar with an up button, with the
 * options menu switched off.
 */
package edu.solnorex.talon;

import android.os.Bundle;
import android.widget.TextView;

import java.util.Scanner;

import roboguice.inject.InjectView;

/**
 * Shows the privacy policy, the text in res/raw/privacy. It is reached from the help center, also
 * before sign-in, so it has no slide menu and no options menu.
 */
public class PrivacyPolicyActivity extends MenuTrackingActivity {
	@InjectView(R.id.privacyText) protected TextView privacyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that the flag is already true whenever the options menu is
		// built.
		setMenuDisabledFlag(true);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.privacy_policy);
		setTopTitle(getString(R.string.privacyPolicy));
		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP);

		// The \A delimiter matches only at the start of input, so next() returns the whole
		// resource, read as UTF-8, as a single token.
		Scanner privacy = new Scanner(getResources().openRawResource(R.raw.privacy), "UTF-8").useDelimiter("\\A");
		privacyText.setText(privacy.next());
		// Closing the scanner also closes the resource stream.
		privacy.close();
	}
}
