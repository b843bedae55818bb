/*
 * Collects a faculty member's secondary email and a new password for the user id received as an
 * extra, and validates them in a fixed order. On success it builds a ResetFacultyPasswordRequest,
 * adding the campus name from config, and runs ResetPasswordTask. That task reads this activity's
 * non-private fields directly. onResume focuses the email field and opens the keyboard after a
 * short delay.
 */
package edu.solnorex.talon;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import edu.solnorex.talon.contracts.ResetFacultyPasswordRequest;
import edu.solnorex.talon.extensions.StringExtensions;
import edu.solnorex.talon.helpers.IConfig;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.services.IResetFacultyPasswordClient;
import edu.solnorex.talon.errors.ResetPasswordErrorHandler;
import edu.solnorex.talon.errors.ResetPasswordErrorHandler.ResetPasswordError;
import com.telritia.ui.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class ResetPasswordFacultyActivity extends ActionBarActivity {

	/**
	 * These fields are protected or package-visible because ResetPasswordTask reads them from the
	 * same package.
	 */
	@InjectView(R.id.loginUserId) protected TextView				loginUserId;
	@InjectView(R.id.resetPasswordSecondary) protected EditText secondary;
	@InjectView(R.id.resetPasswordNewPassword) protected EditText newPassword;
	@InjectView(R.id.resetPasswordConfirmPassword) protected EditText confirmPassword;
	@InjectView(R.id.topButton)	protected Button	resetPasswordSubmitButton;
	@InjectResource(R.string.resettingPassword) protected String resettingPassword;
	@InjectResource(R.string.errorInvalidData) protected String 	errorInvalidData;
	@InjectExtra("userId")	protected String userId;
	@InjectResource(R.string.GACategoryInteraction) String interactionCategory;

	@Inject	protected IActivityStarter			activityStarter;
	@Inject	protected IAlertBuilder 			alertBuilder;
	@Inject	protected IProgressDialogBuilder 	progressBuilder;
	@Inject	protected IResetFacultyPasswordClient 	resetFacultyPasswordClient;
	@Inject ISessionHandler sessionHandler;
	@Inject	protected ResetPasswordErrorHandler resetPasswordErrorHandler;
	@Inject	protected IConfig				config;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_faculty);
		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_BUTTON);
		setTopButtonText(getString(R.string.resetPasswordSubmitButton));
		setTopTitle(getString(R.string.resetPasswordTitle));

		// Setting the sans serif typeface alongside PasswordTransformationMethod keeps the masked
		// fields in the same font as the other fields.
		newPassword.setTypeface(Typeface.SANS_SERIF);
		newPassword.setTransformationMethod(new PasswordTransformationMethod());
		confirmPassword.setTypeface(Typeface.SANS_SERIF);
		confirmPassword.setTransformationMethod(new PasswordTransformationMethod());
		
		loginUserId.setText(userId);

		resetPasswordSubmitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if (validateFields()){
					final ResetFacultyPasswordRequest resetFacultyPasswordRequest = new ResetFacultyPasswordRequest();
					resetFacultyPasswordRequest.setUsername(userId);
					resetFacultyPasswordRequest.setCampusName(config.getCampusName());
					resetFacultyPasswordRequest.setAlternateEmailAddress(secondary.getText().toString());
					resetFacultyPasswordRequest.setNewPassword(newPassword.getText().toString());
					new ResetPasswordTask(ResetPasswordFacultyActivity.this).execute(resetFacultyPasswordRequest);
				}
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
		secondary.requestFocus();
		// Asks for the soft keyboard 500 ms after requestFocus instead of at once inside onResume.
		secondary.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(secondary, 0);
			}
		}, 500);
	}

	private Boolean validateFields() {
		boolean valid = true;
		if (secondary.getText().toString().length() <= 4 ||
			secondary.getText().toString().indexOf("@") == -1 || 
			secondary.getText().toString().indexOf(".") == -1) {
			resetPasswordErrorHandler.displayError(ResetPasswordError.INVALID_SECONDARY_EMAIL);
			valid = false;
		} else if (!StringExtensions.containsValidPasswordCharacters(newPassword.getText().toString())) {
			resetPasswordErrorHandler.displayError(ResetPasswordError.INVALID_PASSWORD_CHARACTERS);
			valid = false;
		} else if (newPassword.getText().toString().length() < 8 ||
				   newPassword.getText().toString().length() > 28) {
			resetPasswordErrorHandler.displayError(ResetPasswordError.INVALID_PASSWORD_LENGTH);
			valid = false;
		} else if (!StringExtensions.containsUpperCase(newPassword.getText().toString())) {
			resetPasswordErrorHandler.displayError(ResetPasswordError.PASSWORD_REQUIRES_UPPER_CASE);
			valid = false;
		} else if (!StringExtensions.containsLowerCase(newPassword.getText().toString())) {
			resetPasswordErrorHandler.displayError(ResetPasswordError.PASSWORD_REQUIRES_LOWER_CASE);
			valid = false;
		} else if (!StringExtensions.containsNumeric(newPassword.getText().toString())) {
			resetPasswordErrorHandler.displayError(ResetPasswordError.PASSWORD_REQUIRES_DIGIT);
			valid = false;
		} else if(newPassword.getText().toString().toLowerCase().indexOf(loginUserId.getText().toString().toLowerCase()) != -1) {
			resetPasswordErrorHandler.displayError(ResetPasswordError.PASSWORD_CANNOT_CONTAIN_USER_ID);
			valid = false;
		} else if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
			resetPasswordErrorHandler.displayError(ResetPasswordError.PASSWORDS_DONT_MATCH);
			valid = false;
		}
		
		return valid;
	}
}
