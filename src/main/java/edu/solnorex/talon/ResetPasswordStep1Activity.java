/*
 * First step of a password reset: collects a user id, checks that it is not empty, and starts a
 * RedirectBasedOnRoleTask that routes the user by role. The task reads this activity's fields
 * directly, such as the id field, the role client, the alert and progress helpers and the support
 * message, which is why they are not private. onCreate sets up the layout and top bar and wires
 * the button, and onResume focuses the id field and raises the keyboard shortly after.
 */
package edu.solnorex.talon;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import edu.solnorex.talon.services.IRoleClient;
import edu.solnorex.talon.errors.ResetPasswordErrorHandler;
import edu.solnorex.talon.errors.ResetPasswordErrorHandler.ResetPasswordError;
import com.telritia.ui.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class ResetPasswordStep1Activity extends ActionBarActivity
{
    @Inject
    protected IActivityStarter activityStarter;
    
    /**
     * Message the task shows when the role is neither student nor faculty.
     */
    @InjectResource(R.string.resetPasswordRoleCallSupport)
    protected String resetPasswordRoleCallSupport;
    
    @Inject
    protected IAlertBuilder alertBuilder;
    
    @Inject
    protected IRoleClient roleClient;
    
    /**
     * Category the task passes to trackClick.
     */
    @InjectResource(R.string.GACategoryInteraction)
    String interactionCategory;
    
    /**
     * Read by the task on a background thread, so it must already hold the trimmed id when the
     * task starts.
     */
    @InjectView(R.id.loginUserIdEdit)
    protected EditText loginUserIdEdit;
    
    @InjectView(R.id.topButton)
    protected Button resetPasswordNextButton;
    
    @Inject
    protected ResetPasswordErrorHandler resetPasswordErrorHandler;
    
    @Inject
    protected IProgressDialogBuilder progressBuilder;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_step_1);
        setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_BUTTON);
        setTopButtonText(getString(R.string.resetPasswordNextButton));
        setTopTitle(getString(R.string.resetPasswordTitle));
        
        resetPasswordNextButton.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v) 
        	{
        	    // The trimmed text is written back into the field because the task reads the
        	    // field, not a local copy; "  jdoe " becomes "jdoe", and an id of only spaces
        	    // becomes empty and fails validation.
        	    loginUserIdEdit.setText(loginUserIdEdit.getText().toString().trim());
        		if (validateFields())
        		{
        			// A fresh task is created for each valid click because an AsyncTask instance
        			// can execute only once.
        			new RedirectBasedOnRoleTask(
        			    ResetPasswordStep1Activity.this).execute();
        		}
        	}
        	
        });
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	// Focus is set first so the delayed showSoftInput call targets this field.
    	loginUserIdEdit.requestFocus();
    
    	// Delay showing keyboard
    	loginUserIdEdit.postDelayed(new Runnable(){

    		@Override
    		public void run() {
    			// Runs on the UI thread through the view's handler once the 500 ms delay has
    			// passed.
    			InputMethodManager imm = (InputMethodManager) ResetPasswordStep1Activity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

    			imm.showSoftInput(loginUserIdEdit,0);
    		}
    		
    	}, 500);
    }
    
    private Boolean validateFields()
    {
        Boolean result = true;
        // Only emptiness is checked here; any non-empty id passes and is reported as
        // USER_NOT_FOUND only when empty.
        if (loginUserIdEdit.getText().toString().length() == 0)
        {
            resetPasswordErrorHandler.displayError(ResetPasswordError.USER_NOT_FOUND);
            result = false;
        }
        return result;
    }
    
}
