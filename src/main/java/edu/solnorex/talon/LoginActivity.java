/*
 * Runs the login screen. Each resume either starts a status check or, when the skipStatusCall
 * extra is true, goes straight to crash-reporter registration and an automatic login attempt. The
 * status, authentication and notification helpers report back by posting messages to the shared
 * handler. That handler chains status, auto login, authentication, notification fetch and then the
 * landing page. Manual login from the button or the enter key joins the same authentication path.
 * A failed authentication, or no credentials at all, triggers a Play Core check that may start an
 * immediate update, whose result returns in onActivityResult.
 */
package edu.solnorex.talon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import edu.solnorex.talon.contracts.AuthenticateEncryptedRequest;
import edu.solnorex.talon.helpers.IConfig;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.models.ICacheMetadataDb;
import edu.solnorex.talon.errors.AuthenticationErrorHandler;
import edu.solnorex.talon.helpers.AuthenticationHandler;
import com.telritia.ui.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IIntentProxy;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import edu.solnorex.talon.helpers.LogoutHandler;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.inject.Inject;

import edu.solnorex.talon.helpers.CrashReportingHelper;
import edu.solnorex.talon.helpers.NotificationHandler;
import edu.solnorex.talon.helpers.StatusHandler;

import java.util.Locale;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class LoginActivity extends ActionBarActivity
{
	/**
	 * Message "what" values the handler switches on; they are passed to the helpers so that each
	 * reply lands in the matching case.
	 */
	static final int STATUS_COMPLETED_MESSAGE_ID = 1;
	static final int AUTHENTICATION_COMPLETED_MESSAGE_ID = 2;
	static final int NOTIFICATION_COMPLETED_MESSAGE_ID = 3;
	static final int QUIT_APPLICATION = 4;
	public static final String SKIP_STATUS_CALL_EXTRA = "skipStatusCall";

    private static final String TAG = LoginActivity.class.getName();
    private static final boolean mIsDebuggable = true;

    @Inject protected IConfig config;
    @Inject protected IProgressDialogBuilder progressBuilder;
    @Inject protected IIntentProxy intentProxy;
	@Inject protected ISessionHandler sessionHandler;
	@Inject protected StatusHandler statusHandler;
	@Inject protected AuthenticationHandler authenticationHandler;
	@Inject protected NotificationHandler notificationHandler;
	@Inject protected CrashReportingHelper crashReporter;
	@Inject protected LogoutHandler logoutHandler;
	@Inject protected AuthenticationErrorHandler authenticationErrorHandler;
	@Inject protected InputMethodManager imm;
	@Inject protected ICacheMetadataDb cacheMetadataDb;
	@Inject protected IActivityStarter activityStarter;

	@InjectView(R.id.loginButton) protected Button loginButton;
	@InjectView(R.id.resetPasswordSubmitButton) protected TextView resetPasswordSubmitButton;
	@InjectView(R.id.loginUserIdEdit) protected EditText loginUserIdEdit;
	@InjectView(R.id.loginPasswordEdit) protected EditText loginPasswordEdit;
	@InjectView(R.id.helpCenterButton) protected ImageView helpCenterButton;
    /**
     * Optional extras stay null when absent; skipStatus is a boxed Boolean, which is why onResume
     * checks it for null before unboxing.
     */
    @InjectExtra(optional=true, value="UserId") protected String intentUserId;
    @InjectExtra(optional=true, value="AuthorizationCredentials") protected String intentAuthCreds;
    @InjectExtra(optional=true, value="skipStatusCall") protected Boolean skipStatus;
	
	/**
	 * True only after a success reply and reset on a failure reply.
	 */
	protected boolean authenticateCompletedSuccessfully;
	/**
	 * Set when a request starts and cleared only when the authentication reply arrives;
	 * performLogin ignores input while it is true.
	 */
	private boolean loginInProgress = false;
	protected AlertDialog bannerDialog;
	/**
	 * Replaced with a new instance on every setUpAppUpdateManager call; checkAppUpdate does
	 * nothing while it is null.
	 */
	private AppUpdateManager mAppUpdateManager;
	
	/**
	 * Created on the main thread during construction, so every helper reply runs here on the UI
	 * thread.
	 */
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case STATUS_COMPLETED_MESSAGE_ID:
				// A status reply that arrives after the activity started finishing, for example
				// after QUIT_APPLICATION, must not start a login.
				if(!isFinishing()){
					reportCrashesAndLogin();
				}
				break;
			case AUTHENTICATION_COMPLETED_MESSAGE_ID:
				loginInProgress = false;

				// arg1 carries the helper's result; any value other than success or failure only
				// clears loginInProgress and leaves the loader as it is.
				if(msg.arg1 == AuthenticationHandler.AUTHENTICATION_HANDLER_SUCCESS)
				{
					authenticateCompletedSuccessfully = true;
					// The landing page is not opened yet; notifications are fetched first, and
					// their reply arrives as NOTIFICATION_COMPLETED_MESSAGE_ID.
					notificationHandler.start(handler, NOTIFICATION_COMPLETED_MESSAGE_ID);
				}
				else if(msg.arg1 == AuthenticationHandler.AUTHENTICATION_HANDLER_FAILURE)
				{
					authenticateCompletedSuccessfully = false;
					progressBuilder.loaderhide();

					setUpAppUpdateManager();

				}
				break;
			case NOTIFICATION_COMPLETED_MESSAGE_ID:
				progressBuilder.loaderhide();
				// If the session is not logged in, the loader is hidden and the user stays on this
				// screen.
				if(sessionHandler.isLoggedIn())
				{
					TalonApplication application = (TalonApplication) getApplication();
					application.setupProfilePic();

					Intent intent = intentProxy.getIntent(LandingPageActivity.class);
					// CLEAR_TOP removes anything stacked above an existing landing page, and
					// finish() drops this screen so back cannot return to it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					activityStarter.startActivity(intent);
		            finish();
				}
				break;
			case QUIT_APPLICATION:
				finish();
			}
		}
	};

	/**
	 * Runs the cache metadata cleanup off the main thread; it is started once per onCreate.
	 */
	final class CleanupCacheTask extends AsyncTask<Void, Void, Void> {
    	@Override protected Void doInBackground(Void... inputs) {
    		cacheMetadataDb.cleanup();
    		return null;
    	}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.login);
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performLogin();
			}
		});
		
		loginPasswordEdit.setOnEditorActionListener(new EditText.OnEditorActionListener(){
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// A hardware enter key arrives with an event, while the soft keyboard's Go action
				// arrives with a null event. A repeated call during a running request is ignored
				// through loginInProgress. Returning false leaves the default editor handling in
				// place.
				if((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
						(event == null && actionId == EditorInfo.IME_ACTION_GO))
				{
					performLogin();
				}
				return false;
			}
		});
		
		resetPasswordSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the configured forgot-password address with ACTION_VIEW in whatever app
				// handles it.
				activityStarter.startActivity(intentProxy.getIntent(Intent.ACTION_VIEW, Uri.parse(config.getForgotPasswordUrl())));
			}
		});
		
		helpCenterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityStarter.startActivity(LoginHelpCenterActivity.class);
			}
		});

		new CleanupCacheTask().execute();
		
	}

	@Override
	public void onDestroy() {
		// Hides the loader before teardown so a progress indicator shown by this screen is not
		// left behind.
		progressBuilder.loaderhide();
		super.onDestroy();
	}

    @Override
    public void onResume() {
        super.onResume();
        
        // This runs on every resume, so returning from the help center or an update flow repeats
        // the status check and the auto-login attempt.
        if (skipStatus != null && skipStatus) {
        	reportCrashesAndLogin();
        } else {
        	statusHandler.start(handler, STATUS_COMPLETED_MESSAGE_ID, QUIT_APPLICATION);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        
    	//Dismiss the banner dialog if there is one so it will not leak the window
    	if(bannerDialog != null && bannerDialog.isShowing()) {
    		bannerDialog.dismiss();
    	}
    }
    
    /**
     * This method will login the user automatically if user ID and authorization credentials 
     * were passed in, or if stored credentials are available. Otherwise it will just focus on the user ID field.
     */
    private void performAutoLogin() {
    	// Credentials come from one of two sources. Intent extras are tried first, then
    	// credentials stored in the session; with neither, the user must type them.
    	AuthenticateEncryptedRequest authRequest = null;

    	// Both extras must be non-empty; a user ID with no credentials falls through to the
    	// stored-credentials check.
    	if(intentAuthCreds != null && intentAuthCreds.length() > 0 && 
    			intentUserId != null && intentUserId.length() > 0) {
    		authRequest = new AuthenticateEncryptedRequest();
        	authRequest.setAuthorizationCredentials(intentAuthCreds);
        	authRequest.setCampusName(config.getCampusName());
        	
        	// Check if user ID is same as currently logged-in profile's user ID.
        	if(sessionHandler.getProfile().getUsername().toUpperCase(Locale.getDefault()).equals(intentUserId.toUpperCase(Locale.getDefault()))) {
        		actualPerformAutoLogin(authRequest);
        	} else {
                /*  Clear all data stored locally when user ID is different than currently
                    logged-in profile's user ID. Pass in actualPerformAutoLogin as a runnable
                    to run once clearing is done. */
                final AuthenticateEncryptedRequest finalCreds = authRequest;
                // The login runs only after clearing finishes; authRequest is already non-null, so
                // the focus branch below is skipped.
                logoutHandler.clearData(new Runnable() {
		        	@Override
		        	public void run() {
		        		actualPerformAutoLogin(finalCreds);
		        	};
		        });
        	}
    	}
    	else if(sessionHandler.hasStoredCredentials()) { // Last check. See if stored credentials are available
    		authRequest = sessionHandler.getStoredCredentials();
    		actualPerformAutoLogin(authRequest);
    	}
    	else {

			// With no credentials to try, the app checks for an update.
			setUpAppUpdateManager();
    	}

    	// Reached only when neither source supplied credentials; it hides any loader left showing
    	// from earlier steps.
    	if(authRequest == null) {
    		// No credentials to authenticate with. Make the user login again.
    		loginUserIdEdit.requestFocus();
        	progressBuilder.loaderhide();
    	}
    }
    
    /**
     * A null request is ignored. Otherwise it marks a login in progress, shows the loader and
     * starts authentication, whose reply is handled in the AUTHENTICATION_COMPLETED case.
     */
    private void actualPerformAutoLogin(AuthenticateEncryptedRequest authRequest) {
    	if(authRequest != null) {
			loginInProgress = true;
			progressBuilder.loadershow();
			authenticationHandler.start(authRequest, handler, AUTHENTICATION_COMPLETED_MESSAGE_ID);
		}
    }

    /**
     * The user ID is checked before the password, so only the first empty field is reported. Only
     * length is tested, so a single space passes as a user ID.
     */
    private void performLogin() {
    	if(!loginInProgress) {
    		if(loginUserIdEdit.getText().toString().length() == 0){
    			authenticationErrorHandler.displayError(AuthenticationErrorHandler.AuthenticationError.INVALID_USERID);
    		}
    		else if(loginPasswordEdit.getText().toString().length() == 0){
    			authenticationErrorHandler.displayError(AuthenticationErrorHandler.AuthenticationError.INVALID_PASSWORD);
    		}
    		else {
    			loginInProgress = true;
        		progressBuilder.loadershow();
        		authenticationHandler.start(loginUserIdEdit.getText().toString(), loginPasswordEdit.getText().toString(), handler, AUTHENTICATION_COMPLETED_MESSAGE_ID);    			
    		}
    	}
    }
    
	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of finishing, so it never returns to
		// an earlier screen.
		moveTaskToBack(true);
	}
	
	/*
	 * Register the crash reporter and authenticate any stored credentials
	 */
	private void reportCrashesAndLogin() {
		// Registration repeats on every path that leads to an auto-login attempt.
		crashReporter.register();
		// Validate user auth creds to automatically log in the user.
		performAutoLogin();
	}

	/**
	 * This method creates the app update manager and checks for an app update.
	 */
	private void setUpAppUpdateManager() {
		mAppUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
		checkAppUpdate();

	}

	private void checkAppUpdate() {
		if (mAppUpdateManager != null) {
			// Requests information about an available update.
			Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();

			// Starts an immediate update if one is available and allowed.
			appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
				@Override
				public void onSuccess(AppUpdateInfo appUpdateInfo) {
					Log.v(TAG, "App Update info: " + appUpdateInfo.toString());
					// Both conditions must hold; an update allowed only as flexible is never
					// started here.
					if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
							&& appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
						// Request the update.
						try {
							// The request code REQUEST_CODE_APP_UPDATE must match the one checked in
							// onActivityResult.
							mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, LoginActivity.this, LandingPageActivity.REQUEST_CODE_APP_UPDATE);
						} catch (IntentSender.SendIntentException e) {
							// If the flow cannot start, the trace is printed and the login screen
							// stays usable.
							e.printStackTrace();
						}
					}
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					Log.v(TAG, "Failed to check app update info.");
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, and result codes other than OK or CANCELED, show nothing; super is
		// always called.
		if (requestCode == LandingPageActivity.REQUEST_CODE_APP_UPDATE) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					Toast.makeText(this, "App successfully updated.", Toast.LENGTH_SHORT).show();
					break;
				case Activity.RESULT_CANCELED:
					Toast.makeText(this, "Update cancelled. Please update app to the latest version in the App Store.", Toast.LENGTH_SHORT).show();
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


}
