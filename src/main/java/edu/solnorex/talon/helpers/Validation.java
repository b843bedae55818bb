/*
 * Checks EditText input and, when a check fails, shows a modal alert whose text is built from
 * injected string resources and the fields' hints. Each public method runs a private test, uses
 * the shared alert builder only on failure, and returns the test's result.
 */
package edu.solnorex.talon.helpers;

import android.widget.EditText;

import edu.solnorex.talon.helpers.IAlertBuilder;
import com.google.inject.Inject;

import edu.solnorex.talon.R;

import roboguice.inject.InjectResource;

public class Validation implements IValidation {
	private IAlertBuilder alertBuilder;
	
	@InjectResource(R.string.emptyFieldPrefix)
	protected String emptyFieldPrefix;

	@InjectResource(R.string.mustMatchMiddle)
	protected String mustMatchMiddle;

	@Inject
	public Validation(IAlertBuilder alertBuilder) {
		this.alertBuilder = alertBuilder;
	}

	@Override
	public Boolean notEmptyAlert(EditText value) {
		Boolean isValid = notEmpty(value);
		
		if (!isValid) {
			alertBuilder.SetMessage(emptyFieldPrefix + value.getHint());
			alertBuilder.ShowModal();
		}
		
		return isValid;
	}

	@Override
	public Boolean mustMatchAlert(EditText lValue, EditText rValue) {
		Boolean isValid = mustMatch(lValue, rValue);
		
		if (!isValid) {
			alertBuilder.SetMessage(lValue.getHint() + mustMatchMiddle + rValue.getHint());
			alertBuilder.ShowModal();
		}	
		return isValid;
	}

	private Boolean notEmpty(EditText value) {
		// Only zero-length text fails, so text made only of spaces counts as not empty.
		if (value.getText().length() == 0) {
			return false;
		}
		return true;
	}

	private Boolean mustMatch(EditText lValue, EditText rValue) {
		// The comparison is exact and case-sensitive on the text content, so two empty fields
		// match.
		if (lValue.getText().toString().equals(rValue.getText().toString())) {
			return true;
		}
		return false;
	}
}
