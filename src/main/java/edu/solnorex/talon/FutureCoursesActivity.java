/*
 * Shows the user's future courses in a list, or a "no future courses" card when there are none.
 * onCreate attaches the adapter and starts FutureCourseTask through the inherited task tracking.
 * The task refreshes courses from the service, then reads the "future" category from local
 * storage. Back it updates the slide menu's courses, fills the adapter, reports any error and
 * toggles the list and the card. Pressing back also reopens the landing page.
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

/**
 * Class to provide the functionality to display all future courses to the user
 */

public class FutureCoursesActivity extends SlideMenuTrackingActivity
{

	@Inject
	protected PastFutureCourseAdapter futureCoursesAdapter;

	@InjectView(R.id.futureCoursesList)
	protected ListView futureCoursesList;
	@InjectView(R.id.noFutureCoursesText)
	protected TextView noFutureCoursesText;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.future_courses);

		setTopTitle("Future Courses");
		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_MENU);

		// Future courses secondary bar should not have a submenu item
		this.setCourseSubMenuFlag(false);
		// The adapter is attached while still empty; the task later feeds it data, so the list
		// needs no second setAdapter call.
		this.futureCoursesList.setAdapter(futureCoursesAdapter);

		addTask(new FutureCourseTask().execute());
	}

	final class FutureCourseTask extends AsyncTask<Void, Void, ServiceResponse<?>>
	{
		List<Course> future;

		@Override
		protected void onPreExecute()
		{
			progressBuilder.loadershow();
		}

		@Override
		protected ServiceResponse<?> doInBackground(Void... params)
		{
			ServiceResponse<?> result = coursesClient.FetchAndPersist();
			// Storage is read even when the fetch failed, so previously stored future courses can
			// still be shown alongside the error.
			future = coursesStorage.fetchByCategory("future");

			return result;
		}

		@Override
		protected void onPostExecute(ServiceResponse<?> result)
		{
            updateMenuCourses();
			// Data is set before the error is handled, so stored courses appear even when the
			// refresh failed.
			futureCoursesAdapter.setData(future);

			if (result.isError())
			{
				errorhandler.handleResponse(result);
			}

			// Determines if the list view or the "no future courses" card are
			// displayed
			if (futureCoursesAdapter.isEmpty())
			{
				noFutureCoursesText.setVisibility(View.VISIBLE);
				futureCoursesList.setVisibility(View.GONE);
			}
			else
			{
				noFutureCoursesText.setVisibility(View.GONE);
				futureCoursesList.setVisibility(View.VISIBLE);
			}

			progressBuilder.loaderhide();
			// Pairs with the addTask call in onCreate, so the finished task is no longer tracked.
			removeTask(this);
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		// CLEAR_TOP removes activities above an existing landing page instance instead of stacking
		// a new copy on top.
		Intent i = intentProxy.getIntent(LandingPageActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activityStarter.startActivity(i);
	}
}
