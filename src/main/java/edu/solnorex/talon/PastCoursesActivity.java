/*
 * Shows the courses stored under the "previous" category. A single task refreshes courses from the
 * service, reads past courses from storage off the main thread, then updates the menu courses,
 * fills the adapter, reports any error and toggles between the list and the empty label. Back
 * navigation reopens the landing page.
 */
package edu.solnorex.talon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.services.ServiceResponse;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.PastFutureCourseAdapter;

import java.util.List;

import roboguice.inject.InjectView;

public class PastCoursesActivity extends SlideMenuTrackingActivity
{
	@InjectView(R.id.pastCoursesList) protected ListView pastCoursesList;
	@InjectView(R.id.noPastCoursesText) protected TextView noPastCoursesText;

	@Inject protected PastFutureCourseAdapter pastCoursesAdapter;

	@Override public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.past_courses);
		setTopTitle("Past Courses");
		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_MENU);
		setCourseSubMenuFlag(false);
		pastCoursesList.setAdapter(pastCoursesAdapter);
	
		final class PastCourseTask extends AsyncTask<Void, Void, ServiceResponse<?>> {
			List<Course> past;
	
			@Override protected void onPreExecute() {
				progressBuilder.loadershow();
			}
			
			@Override protected ServiceResponse<?> doInBackground(Void... params) {
				// The local read runs after the fetch even when the fetch failed, so courses
				// stored earlier still appear.
				ServiceResponse<?> response = coursesClient.FetchAndPersist();
				past = coursesStorage.fetchByCategory("previous");
				return response;
			}
	
			@Override protected void onPostExecute(ServiceResponse<?> response) {
				// The slide menu's course entries are refreshed from the same fetch.
				updateMenuCourses();
				pastCoursesAdapter.setData(past);
				// Errors are reported after the adapter is filled, so the list shows alongside the
				// error.
				if(response.isError()) errorhandler.handleResponse(response);
				// An empty result shows the no-past-courses text in place of the list.
				if (pastCoursesAdapter.isEmpty()) {
					noPastCoursesText.setVisibility(View.VISIBLE);
					pastCoursesList.setVisibility(View.GONE);
				} else {
					noPastCoursesText.setVisibility(View.GONE);
					pastCoursesList.setVisibility(View.VISIBLE);
				}
				progressBuilder.loaderhide();
				removeTask(this);
			}
		}
	
		addTask(new PastCourseTask().execute());
	
	}
	
	@Override public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the landing page is started; CLEAR_TOP removes anything
		// above an existing instance of it.
		Intent intent = intentProxy.getIntent(LandingPageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		activityStarter.startActivity(intent);
	}

}
