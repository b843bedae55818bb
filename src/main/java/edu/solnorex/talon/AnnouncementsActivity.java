/*
 * Shows a course's announcements. onCreate shows the loader and starts AnnouncementsTask, which
 * fetches the course's announcements from the server and persists them; when it ends, it starts
 * PopulateAnnouncementsTask, which reads the stored announcements and fills the list. Faculty
 * profiles also get a button that opens the create screen and sets forceRefresh, so onResume
 * re-reads storage when the activity is shown again. Tapping a row opens a detail view with that
 * announcement's title and body. The two tasks share loadingFromServer, which decides when the
 * loader may be hidden, and each task is registered with addTask and removes itself when it
 * finishes.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Announcement;
import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.models.IAnnouncementsDb;
import edu.solnorex.talon.services.IAnnouncementsClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.AnnouncementAdapter;

import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class AnnouncementsActivity extends SlideMenuTrackingActivity {


    @Inject
    protected IAnnouncementsDb announcementsStorage;
    @Inject
    protected IAnnouncementsClient announcementsClient;
    @Inject
    protected ISessionHandler sessionHandler;
    @InjectExtra("course")
    protected Course course;
    @InjectView(R.id.layout_new_announcement)
    protected LinearLayout layoutAnnouncement;
    @InjectView(R.id.no_announcements_label)
    protected TextView noAnnouncementsLabel;
    @InjectView(R.id.tabShadow)
    protected View announcementShadow;
    @InjectView(R.id.announcements_list)
    protected ListView announcementsList;
    @InjectView(R.id.new_announcement_button)
    protected Button newAnnouncementButton;
    @InjectExtra(value = "forceRefresh", optional = true)
    protected boolean forceRefresh = false;

    @Inject
    protected IProgressDialogBuilder progressBuilder;

    @Inject
    protected AnnouncementAdapter announcementAdapter;

    @Inject
    protected ErrorHandler announcementsErrorHandler;

    private Authenticate profile;
    /**
     * Stays true until the server task finishes; while true, an empty local list keeps the loader
     * showing because the server may still bring rows.
     */
    private boolean loadingFromServer = true;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcements);
        trackCreate(R.string.GAPageAnnouncements);

        setTopTitle("Announcements");
        setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_MENU);
        setCourseSubMenuFlag(true);
        setMenuCourse(course);

        profile = sessionHandler.getProfile();
        // Only the "faculty" role gets the new-announcement bar and its shadow; other roles keep
        // whatever visibility the layout gives those views.
        if (profile.getRole().equals("faculty")) {
            layoutAnnouncement.setVisibility(View.VISIBLE);
            announcementShadow.setVisibility(View.VISIBLE);

            newAnnouncementButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activityStarter.putExtra("course", course);
                    // Set before leaving so that onResume, run when this activity is shown again,
                    // re-reads storage and picks up the announcement just created.
                    forceRefresh = true;
                    activityStarter.startActivity(AnnouncementCreateActivity.class);
                }
            });
        }

        announcementsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long data) {
                // The adapter's items are Announcement objects, so this cast holds for any row.
                Announcement ann = (Announcement) parent.getItemAtPosition(position);
                activityStarter.putExtra("course", course);
                activityStarter.putExtra("courseMenuFlag", true);
                activityStarter.putExtra("body", ann.getBody());
                activityStarter.putExtra("bodyTitle", ann.getTitle());
                activityStarter.putExtra("title", "Announcement");
                activityStarter.putExtra("enableZoomControls", true);
                activityStarter.startActivity(DetailViewActivity.class);

            }

        });

        // Hidden later by PopulateAnnouncementsTask, once rows exist or the server load has ended.
        progressBuilder.loadershow();
        addTask(new AnnouncementsTask().execute());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (forceRefresh) {
            addTask(new PopulateAnnouncementsTask().execute());
            // Cleared so that later resumes reload only after a new trigger sets it again.
            forceRefresh = false;
        }
    }

    /**
     * Task for populating the views
     */
    final class PopulateAnnouncementsTask extends AsyncTask<Void, Void, List<Announcement>> {

        @Override
        protected List<Announcement> doInBackground(Void... params) {
            // Reads local storage only; new server data arrives through AnnouncementsTask, which
            // persists it before starting this task.
            return announcementsStorage.fetchPerCourse(course.getLmsId());
        }

        @Override
        protected void onPostExecute(List<Announcement> result) {
            announcementAdapter.setData(result);
            announcementsList.setAdapter(announcementAdapter);

            if (announcementAdapter.isEmpty()) {
                noAnnouncementsLabel.setVisibility(View.VISIBLE);
                announcementsList.setVisibility(View.GONE);
            } else {
                noAnnouncementsLabel.setVisibility(View.GONE);
                announcementsList.setVisibility(View.VISIBLE);
            }

            // Example: if a forceRefresh extra makes onResume populate before the server replies
            // and storage holds no rows, both tests fail and the loader stays; the run started
            // after the server task hides it.
            if (!announcementAdapter.isEmpty() || !loadingFromServer)
                progressBuilder.loaderhide();

            removeTask(this);
        }

    }

    /**
     * Functionality to peform to get the data.
     */
    final class AnnouncementsTask extends AsyncTask<Void, Void, ServiceResponse<?>> {
        @Override
        protected ServiceResponse<?> doInBackground(Void... params) {
            return announcementsClient.FetchAndPersist(course.getLmsId());
        }

        @Override
        protected void onPostExecute(ServiceResponse<?> result) {
            // Cleared before the populate task starts, so that task hides the loader even when the
            // course has no announcements.
            loadingFromServer = false;
            if (result.isError()) {
                // A failed fetch is reported, but the populate still runs, so announcements stored
                // earlier remain visible.
                announcementsErrorHandler.handleResponse(result);
            }

            addTask(new PopulateAnnouncementsTask().execute());
            removeTask(this);
        }
    }

}
