/*
 * Edits the three signature lines of the signed-in user and saves them to shared preferences.
 * onCreate reads the profile and fills the fields through SignatureHelper. It then wires the
 * title-bar button to write each field under a username-prefixed key and commit.
 */
package edu.solnorex.talon;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.helpers.ISharedPreferencesWrapper;
import edu.solnorex.talon.helpers.SignatureHelper;

import roboguice.inject.InjectView;

/**
 * The user's preferences, opened from the profile: the signature put under their posts, a name, a
 * title and an e-mail line. They are kept per username; until saved, the profile's values show.
 */
public class UserPreferencesActivity extends MenuTrackingActivity {
	/**
	 * The preference keys are "<username>.SignatureName" and so on.
	 */
	public static final String SIGNATURE_NAME_KEY = ".SignatureName";
	public static final String SIGNATURE_TITLE_KEY = ".SignatureTitle";
	public static final String SIGNATURE_EMAIL_KEY = ".SignatureEmail";

	@Inject protected ISessionHandler sessionHandler;
	@Inject protected ISharedPreferencesWrapper preferences;
	@Inject protected SignatureHelper signatureHelper;
	@InjectView(R.id.signatureName) protected EditText signatureName;
	@InjectView(R.id.signatureTitle) protected EditText signatureTitle;
	@InjectView(R.id.signatureEmail) protected EditText signatureEmail;
	@InjectView(R.id.topButton) protected Button saveButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_preferences);

		// Read once; the button later writes under this captured username.
		final Authenticate profile = sessionHandler.getProfile();
		final String username = profile.getUsername();

		// Faculty get a screen title of their own.
		setTopTitle(getString(profile.isFaculty() ? R.string.preferencesFacultyLabel : R.string.preferencesLabel));
		setTopButtonText("Save");
		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_BUTTON);

		// SignatureHelper supplies each starting value for this username.
		signatureName.setText(signatureHelper.getName(username));
		signatureTitle.setText(signatureHelper.getTitle(username));
		signatureEmail.setText(signatureHelper.getEmail(username));

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is stored as typed, so a cleared field is saved as an empty string, not
				// removed.
				preferences.putString(username + SIGNATURE_NAME_KEY, signatureName.getText().toString());
				preferences.putString(username + SIGNATURE_TITLE_KEY, signatureTitle.getText().toString());
				preferences.putString(username + SIGNATURE_EMAIL_KEY, signatureEmail.getText().toString());
				// Nothing is written until commit; the toast is shown after it.
				preferences.commit();
				Toast.makeText(UserPreferencesActivity.this, R.string.preferencesSaved, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
