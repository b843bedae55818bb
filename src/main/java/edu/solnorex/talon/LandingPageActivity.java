/*
 * Shows the home screen with the user's current courses and a set of resource shortcut buttons,
 * and checks for an in-app update. onCreate builds the layout, keeps the course list hidden, and
 * chooses which buttons appear from the configured campus name. Every onResume re-runs the update
 * check and starts a CurrentCourseTask. That task fetches and stores courses, reads the current
 * ones back from local storage, and for students starts one GradebookTask per course. The update
 * manager is created lazily, asks for an immediate update when one is allowed, and reports back
 * through onActivityResult. Its install listener is unregistered in onStop.
 */
package edu.solnorex.talon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.Gradebook;
import edu.solnorex.talon.helpers.IConfig;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.models.ICoursesDb;
import edu.solnorex.talon.models.IGradebookDb;
import edu.solnorex.talon.services.ICoursesClient;
import edu.solnorex.talon.services.IGradebookClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.helpers.IIntentProxy;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.CourseAdapter;
import edu.solnorex.talon.widget.LinearListView;

import java.util.List;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class LandingPageActivity extends SlideMenuTrackingActivity {

    @Inject
    protected ICoursesClient coursesClient;

    @Inject
    protected ICoursesDb coursesStorage;

    @Inject
    protected IGradebookClient gradebookClient;

    @Inject
    protected IGradebookDb gradebookDb;

    @InjectView(R.id.currentCoursesList)
    protected LinearListView currentCoursesList;

    @InjectView(R.id.wrapper)
    protected ScrollView listWrapper;

    @Inject
    protected CourseAdapter currentCoursesAdapter;

    @InjectView(R.id.noCurrentCoursesText)
    protected TextView noCurrentCoursesText;

    @Inject
    protected ErrorHandler errorhandler;

    @Inject
    protected Context context;

    @Inject
    protected IProgressDialogBuilder progressBuilder;

    @InjectView(R.id.jpoc)
    View jpocButton;

    @Inject
    protected ISessionHandler sessionHandler;

    @Inject
    protected IConfig config;

    @Inject
    protected IIntentProxy intentProxy;

    private static final String TAG = LandingPageActivity.class.getName();
    /**
     * Created on the first resume and reused afterwards; onStop checks it for null because it may
     * never have been created.
     */
    private AppUpdateManager mAppUpdateManager;
    /**
     * A constant that gates the verbose log lines in the update check.
     */
    private static final boolean mIsDebuggable = true;
    /**
     * Dismissed in onPause whenever it is showing, so a dialog never stays open after the activity
     * leaves the foreground.
     */
    private AlertDialog bannerDialog = null;

    public static final String PREF_UAGC_BANNER_SHOWN = "pref_uagc_banner_shown";

    /**
     * Analytics category used for every resource button tap tracked by trackResource.
     */
    @InjectResource(R.string.GACategoryInteraction)
    private String interactionCategory;

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);

        setContentView(R.layout.landing_page);
        currentCoursesList.setAdapter(currentCoursesAdapter);

        setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_MENU);
        setCourseSubMenuFlag(false);
        // INVISIBLE keeps the space in the layout but hides the list until the first
        // CurrentCourseTask finishes and makes it visible.
        listWrapper.setVisibility(View.INVISIBLE);

        // The campus name is compared ignoring case; only that one campus shows the JPOC button,
        // and setUpResources uses the same test.
        if(config.getCampusName().equalsIgnoreCase("rockies")){
            jpocButton.setVisibility(View.VISIBLE);
        }
        else{
            jpocButton.setVisibility(View.GONE);
        }

        setUpResources();
    }

	@Override
	public void onResume(){
		super.onResume();
        // Runs on every resume, so the update check and the course refresh both repeat whenever
        // the user returns to this screen.
        setUpAppUpdateManager();
		addTask(new CurrentCourseTask().execute());
        resetMenu();
		setAppIcon(getResources().getDrawable(R.drawable.login_logo), 400, 120);
	}

    @Override
    public void onPause(){
        super.onPause();

        if(bannerDialog != null){
            if(bannerDialog.isShowing()){
                bannerDialog.dismiss();
            }
        }
    }

    @Override
    protected void onStop() {
        // Removes the install listener that checkAppUpdate registers on resume.
        if (mAppUpdateManager != null) {
            mAppUpdateManager.unregisterListener(installStateUpdatedListener);
        }

        super.onStop();
    }


    /**
     * Wires the click handlers for all resource buttons. Shortcuts start visible; for the special
     * campus, writing center, constellation and the normal library image are hidden and the wide
     * library layout is shown. Otherwise the constellation and writing center handlers are
     * attached.
     */
    private void setUpResources(){

		ImageView writingCenter = (ImageView) findViewById(R.id.writing_center);
		ImageView library = (ImageView) findViewById(R.id.library);
		ImageView constellation = (ImageView) findViewById(R.id.constellation);
        ImageView facebook = (ImageView) findViewById(R.id.facebook);
        ImageView twitter = (ImageView) findViewById(R.id.twitter);
        ImageView youtube = (ImageView) findViewById(R.id.youtube);

        writingCenter.setVisibility(View.VISIBLE);
        constellation.setVisibility(View.VISIBLE);

		if (config.getCampusName().equalsIgnoreCase("rockies")) {
			writingCenter.setVisibility(View.GONE);
            constellation.setVisibility(View.GONE);
            library.setVisibility(View.GONE);
            // The variable is rebound to the wide image, so the shared library handler below
            // attaches to whichever library image is visible.
            library = (ImageView) findViewById(R.id.libraryWideImage);

            findViewById(R.id.libraryLinearLayout).setVisibility(View.VISIBLE);

		}
		else{
			constellation.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    trackResource("Constellation");
                    String constellation_packageName = config.getConstellationPackageName();
                    // Tries the configured package first and then a fixed fallback package. If
                    // neither is installed, it opens the store listing for the configured package
                    // through a market URI.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(constellation_packageName);
                    if (intent == null) {
                        intent = getPackageManager().getLaunchIntentForPackage("com.telritia.constellation");
                    }
                    if (intent != null) {
                        // launch the Constellation app with the current session credentials
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The launched app receives the stored authorization credentials and the
                        // profile's username as extras.
                        intent.putExtra("AuthorizationCredentials", sessionHandler.getStoredCredentials().getAuthorizationCredentials());
                        intent.putExtra("UserId", sessionHandler.getProfile().getUsername());
                    }
                    else {
                        intent = intentProxy.getIntent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + constellation_packageName));
                    }
                    // Any failure to start the activity, for example when nothing can handle the
                    // market URI, only shows a toast.
                    try {
                        activityStarter.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(LandingPageActivity.this, "Error launching!", Toast.LENGTH_SHORT).show();
                    }
                }
				
			});
		
			writingCenter.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {

                    trackResource("Writing Center");

                    Intent intent = intentProxy.getIntent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(config.getWritingCenterUrl()));
                    activityStarter.startActivity(intent);
				}
			});
			
		}
		
		library.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
                trackResource("Library");

                // The library URL comes from the profile's third-party tokens. resolveActivity
                // checks that some app can open it before starting, and shows a toast otherwise.
                String libUrl = sessionHandler.getProfile().getThirdPartyTokens().getLibraryUrl();
                Intent i = intentProxy.getIntent(Intent.ACTION_VIEW, Uri.parse(libUrl));
                if (context.getPackageManager().resolveActivity(i, 0) != null) {
                    activityStarter.startActivity(i);
                }
                else
                    Toast.makeText(LandingPageActivity.this, "No application can handle the link", Toast.LENGTH_SHORT).show();

			}
		});

        facebook.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                trackResource("Facebook");

                // Unlike the library button, the social buttons start their configured URLs
                // without first checking for a handler.
                Intent i = intentProxy.getIntent(Intent.ACTION_VIEW, Uri.parse(config.getFacebookUrl()));
                activityStarter.startActivity(i);

            }
        });

        twitter.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                trackResource("Twitter");

                Intent i = intentProxy.getIntent(Intent.ACTION_VIEW, Uri.parse(config.getTwitterUrl()));
                activityStarter.startActivity(i);

            }
        });

        youtube.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                trackResource("YouTube");

                Intent i = intentProxy.getIntent(Intent.ACTION_VIEW, Uri.parse(config.getYoutubeUrl()));
                activityStarter.startActivity(i);

            }
        });

        jpocButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                trackResource("JPOC");
                activityStarter.startActivity(JPOCActivity.class);
            }
        });
	}

	private void trackResource(String name) {
        // Records a button click with the label "Resource - " plus the name, e.g. "Resource -
        // Library", and a value of 0.
        trackClick(interactionCategory, "Button", "Resource - "+ name, 0);
    }

    /**
     * The current list is written in doInBackground and read in onPostExecute, which AsyncTask
     * runs after the background work completes.
     */
    final class CurrentCourseTask extends AsyncTask<Void,Void, ServiceResponse<?>>{

		List<Course> current;
		
		@Override
		protected void onPreExecute(){
            // The loader is shown only when the adapter has no rows yet, so later refreshes on
            // resume update the list without it.
            if(currentCoursesAdapter.isEmpty()) {
                progressBuilder.loadershow();
            }
		}
		
		@Override
		protected ServiceResponse<?> doInBackground(Void... params) {
			// Fetches from the service and stores the courses, then reads the current category
			// from local storage. The list therefore shows stored courses even when the fetch
			// reports an error.
			ServiceResponse<?> response = coursesClient.FetchAndPersist();

			current = coursesStorage.fetchByCategory("current");
			
			for(Course c : current){
                long courseId = c.getLmsId();
                // A gradebook is fetched only for student profiles and only for courses with a
                // positive LMS id; each fetch is a separate task.
                if(sessionHandler.getProfile().isStudent() && courseId > 0)
                    addTask(new GradebookTask().execute(courseId));
			}

			return response;
		}
		
		@Override
		protected void onPostExecute(ServiceResponse<?> response){
            updateMenuCourses();
			// The adapter data is set before the error is handled, so stored courses stay on
			// screen when the fetch failed.
			currentCoursesAdapter.setData(current);

            if(response.isError()) {
                errorhandler.handleResponse(response);
            }

            // The empty message is toggled from the adapter's contents after setData, not from the
            // service response.
            if(currentCoursesAdapter.isEmpty()){
                noCurrentCoursesText.setVisibility(View.VISIBLE);
            }
            else{
                noCurrentCoursesText.setVisibility(View.GONE);
            }

            // Reveals the list hidden in onCreate; it stays visible for all later refreshes.
            listWrapper.setVisibility(View.VISIBLE);
            progressBuilder.loaderhide();
			removeTask(CurrentCourseTask.this);
		}
		
	}

    /**
     * Fetches and stores one course's gradebook by LMS id. Its onPostExecute hands the response to
     * the error handler and notifies the course adapter so its rows re-render.
     */
    final class GradebookTask extends AsyncTask<Long, Void, ServiceResponse<?>> {

        @Override
        protected ServiceResponse<Gradebook> doInBackground(Long... id) {
            return gradebookClient.FetchAndPersist(id[0]);
        }

        @Override
        protected void onPostExecute(ServiceResponse<?> response) {
            errorhandler.handleResponse(response);
            currentCoursesAdapter.notifyDataSetChanged();
            removeTask(this);
        }
    }

    /**************************************************************
     *                                                             *
     *            IN-APP UPDATES FUNCTIONALITY                     *
     *                                                             *
     **************************************************************/
    public static final int REQUEST_CODE_APP_UPDATE = 1001;

    /**
     * Creates the manager once from the application context, then checks for an update on every
     * call.
     */
    private void setUpAppUpdateManager() {

        if (mAppUpdateManager == null) {
            mAppUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        }
        checkAppUpdate();
    }

    /**
     * Asks asynchronously for update info. On success it starts an immediate update flow when one
     * is available and allowed; on failure it only logs. The install listener is registered on
     * each call and removed in onStop.
     */
    private void checkAppUpdate() {

        if (mAppUpdateManager != null) {
            mAppUpdateManager.getAppUpdateInfo()
                    // The Task returned from getAppUpdateInfo() reports whether an update is available.
                    .addOnSuccessListener(new com.google.android.play.core.tasks.OnSuccessListener<AppUpdateInfo>() {
                        @Override
                        public void onSuccess(AppUpdateInfo appUpdateInfo) {
                            if (mIsDebuggable) Log.v(TAG, "App Update info: " + appUpdateInfo.toString());

                            // Start an immediate update when one is available and that update type is allowed
                            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                try {
                                    // The result of the update flow returns to onActivityResult
                                    // under REQUEST_CODE_APP_UPDATE.
                                    mAppUpdateManager.startUpdateFlowForResult(
                                            appUpdateInfo,
                                            AppUpdateType.IMMEDIATE,
                                            LandingPageActivity.this,
                                            REQUEST_CODE_APP_UPDATE);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if (mIsDebuggable) Log.v(TAG, "Failed to check app update info.");
                        }
                    });

            mAppUpdateManager.registerListener(installStateUpdatedListener);
        }
    }

    // Create a listener to track request state updates.
    private InstallStateUpdatedListener installStateUpdatedListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState installState) {

            // Only the DOWNLOADED install status triggers any action; all other states are
            // ignored.
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                notifyAppUpdateDownloaded();
            }
        }
    };

    /**
     * Called once an app update has finished downloading; currently does nothing.
     */
    private void notifyAppUpdateDownloaded() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle callbacks for app update requests from checkAppUpdate()
        if (requestCode == REQUEST_CODE_APP_UPDATE) {
            // Only RESULT_OK and RESULT_CANCELED show a toast; other result codes, and all other
            // request codes, fall through to the superclass call.
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "App successfully updated.", Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_CANCELED) {
                // App update cancelled by user
                Toast.makeText(this, "Update cancelled. Please update app to the latest version in the App Store.", Toast.LENGTH_SHORT).show();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**************************************************************
     *                                                             *
     *         END -- IN-APP UPDATES FUNCTIONALITY                 *
     *                                                             *
     **************************************************************/

}
