/*
 * Second reset step for a student: shows the user id passed in as an extra and collects the last
 * four SSN digits, a date of birth, a new password and its confirmation. A date picker fills the
 * date field; it opens when the field is touched or gains focus and writes the chosen date back as
 * MM/dd/yyyy text. The Year, month and day fields are shared state: onCreate seeds them, the date
 * listener updates them, and onCreateDialog opens the picker at them. On submit the fields are
 * checked in a fixed order, and only if all pass is a ResetStudentPasswordRequest built and handed
 * to a new ResetPasswordTask.Student.
 */
package edu.solnorex.talon;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import edu.solnorex.talon.contracts.ResetStudentPasswordRequest;
import edu.solnorex.talon.extensions.StringExtensions;
import edu.solnorex.talon.helpers.IConfig;
import edu.solnorex.talon.helpers.IEncryption;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.services.IResetStudentPasswordClient;
import edu.solnorex.talon.errors.ResetPasswordErrorHandler;
import edu.solnorex.talon.errors.ResetPasswordErrorHandler.ResetPasswordError;
import com.telritia.ui.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import java.util.Calendar;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class ResetPasswordStudentActivity extends ActionBarActivity 
{
    /**
     * Dialog id both date-field listeners pass to showDialog and onCreateDialog matches on.
     */
    static final int DATE_DIALOG_ID = 1;

    protected @Inject ISessionHandler sessionHandler;
    protected @Inject IResetStudentPasswordClient resetStudentPasswordClient;
    protected @Inject IEncryption encryption;
    protected @Inject IActivityStarter activityStarter;
    protected @Inject IAlertBuilder alertBuilder;
    protected @Inject IConfig config;
    
    
    protected @Inject IProgressDialogBuilder progressBuilder;
    protected @InjectResource(R.string.resettingPassword) String resettingPassword;

    @InjectResource(R.string.GACategoryInteraction)
    String interactionCategory;

    @InjectView(R.id.topButton)
    protected Button resetPasswordSubmitButton;

    protected @InjectResource(R.string.errorInvalidData) String errorInvalidData;

    protected @InjectView(R.id.loginUserId) TextView loginUserId;
    protected @InjectView(R.id.resetPasswordLastFourSSN) EditText lastFourSSN;
    protected @InjectView(R.id.resetPasswordDateOfBirth) EditText dateOfBirth;
    protected @InjectView(R.id.resetPasswordNewPassword) EditText newPassword;
    protected @InjectView(R.id.resetPasswordConfirmPassword) EditText confirmPassword;
    /**
     * Filled from the "userId" extra that RedirectBasedOnRoleTask sets before starting this
     * screen.
     */
    protected @InjectExtra("userId") String userId;

    protected @Inject ResetPasswordErrorHandler resetPasswordErrorHandler;

    /**
     * The picker's current date. Month is zero-based, as Calendar and DatePicker use it.
     */
    private int Year;
    private int month;
    private int day;

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Stored in the shared fields that onCreateDialog reads when it builds the picker.
            Year = year;
            month = monthOfYear;
            day = dayOfMonth;
            // Time.set takes day, month, year in that order with a zero-based month; picking the
            // third month arrives as monthOfYear 2 and is printed as "03".
            Time chosenDate = new Time();
            chosenDate.set(day, month, Year);
            long dtDob = chosenDate.toMillis(true);
            // This text is what validateFields checks for emptiness and what is sent as the date
            // of birth.
            dateOfBirth.setText(DateFormat.format("MM/dd/yyyy", dtDob));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_student);
        setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_BUTTON);
        setTopButtonText(getString(R.string.resetPasswordSubmitButton));
        setTopTitle(getString(R.string.resetPasswordTitle));
      
        // Shown for reference; validateFields reads the id back from this view for its
        // contains-user-id check.
        loginUserId.setText(userId);

        final Calendar c = Calendar.getInstance();
        // The picker starts at year 1975 with today's month and day.
        Year = 1975;
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        lastFourSSN.setTypeface(Typeface.SANS_SERIF);
        // Each of the three secret fields gets a sans-serif typeface and masked input.
        lastFourSSN.setTransformationMethod(new PasswordTransformationMethod());
        lastFourSSN.requestFocus();
        newPassword.setTypeface(Typeface.SANS_SERIF);
        newPassword.setTransformationMethod(new PasswordTransformationMethod());
        confirmPassword.setTypeface(Typeface.SANS_SERIF);
        confirmPassword.setTransformationMethod(new PasswordTransformationMethod());
		
        dateOfBirth.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Acting only on ACTION_DOWN requests the dialog once per tap instead of on every
                // move or up event, and returning false lets the EditText still handle the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showDialog(DATE_DIALOG_ID);
                }
            	
                return false;
            }
        });
		
        dateOfBirth.setOnFocusChangeListener(new View.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Reaching the field by focus alone, not only by touch, also opens the picker.
                if (hasFocus) {
                    showDialog(DATE_DIALOG_ID);
                }
            }
        });

        resetPasswordSubmitButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // The request is built only after validation passes, from the field text at the
                // moment of the click.
                if (validateFields()) 
                {
                    ResetStudentPasswordRequest request = new ResetStudentPasswordRequest();
                    request.setUsername(userId);
                    request.setCampusName(config.getCampusName());
                    request.setSocialSecurityNumberLastFour(lastFourSSN.getText().toString());
                    request.setDateOfBirth(dateOfBirth.getText().toString());
                    request.setNewPassword(newPassword.getText().toString());

                    // A new task per submit, since an AsyncTask executes once; the activity is
                    // passed in so the task can use its helpers.
                    new ResetPasswordTask.Student(ResetPasswordStudentActivity.this).execute(request);
                }
            }
        });
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	// Same focus-then-delayed-keyboard pattern as step one, here aimed at the last-four field.
    	lastFourSSN.requestFocus();
    
    	// Delay showing keyboard
    	lastFourSSN.postDelayed(new Runnable(){

    		@Override
    		public void run() {
    			InputMethodManager imm = (InputMethodManager) ResetPasswordStudentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

    			imm.showSoftInput(lastFourSSN,0);
    		}
    		
    	}, 500);
    }
    
    /**
     * The checks run in order and stop at the first failure, so each click shows at most one
     * error. For example, "12a4" is four characters but not numeric and fails first, and the
     * password "Abcdefg1" for user "jdoe" passes every rule before the confirmation check.
     */
    private Boolean validateFields() 
    {
        Boolean isValid = false;
        if (lastFourSSN.getText().toString().length() != 4 || !StringExtensions.isNumeric(lastFourSSN.getText().toString())) 
        {
            resetPasswordErrorHandler.displayError(ResetPasswordError.INVALID_SOCIAL_SECURITY);
        }
        else if (dateOfBirth.getText().toString().length() == 0)
        {
            resetPasswordErrorHandler.displayError(ResetPasswordError.INVALID_DATE_OF_BIRTH);
        }
        else if (!StringExtensions.containsValidPasswordCharacters(newPassword.getText().toString())) 
        {
            resetPasswordErrorHandler.displayError(ResetPasswordError.INVALID_PASSWORD_CHARACTERS);
        }
        else if (newPassword.getText().toString().length() < 8 || newPassword.getText().toString().length() > 28) 
        {
            resetPasswordErrorHandler.displayError(ResetPasswordError.INVALID_PASSWORD_LENGTH);
        }
        else if (!StringExtensions.containsUpperCase(newPassword.getText().toString())) 
        {
            resetPasswordErrorHandler.displayError(ResetPasswordError.PASSWORD_REQUIRES_UPPER_CASE);
        }
        else if (!StringExtensions.containsLowerCase(newPassword.getText().toString())) 
        {
            resetPasswordErrorHandler.displayError(ResetPasswordError.PASSWORD_REQUIRES_LOWER_CASE);
        }
        else if (!StringExtensions.containsNumeric(newPassword.getText().toString())) 
        {
            resetPasswordErrorHandler.displayError(ResetPasswordError.PASSWORD_REQUIRES_DIGIT);
        }
        else if (newPassword.getText().toString().toLowerCase().indexOf(loginUserId.getText().toString().toLowerCase()) != -1) 
        {
            resetPasswordErrorHandler.displayError(ResetPasswordError.PASSWORD_CANNOT_CONTAIN_USER_ID);
        }
        else if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) 
        {
            resetPasswordErrorHandler.displayError(ResetPasswordError.PASSWORDS_DONT_MATCH);
        }
        else 
        {
            isValid = true;
        }
        return isValid;
    }

    @Override 
    protected Dialog onCreateDialog(int id) {
        // Only DATE_DIALOG_ID builds a dialog, opened at the Year, month and day fields; any other
        // id returns null.
        switch (id) {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this, mDateSetListener, Year, month, day);
        }
        return null;
    }
}
