/*
 * Shows the gradebook for the course passed in the "course" extra. It shows the course name, the
 * weighted grade to date and a list of graded items. onCreate binds the course to the slide menu
 * and the adapter, then starts GradebookTask. The task fetches and persists the gradebook by the
 * course's LMS id. It then always reads the grade and items back from local storage, so stored
 * data is shown even when the refresh reports an error.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.Gradebook;
import edu.solnorex.talon.contracts.GradebookItem;
import edu.solnorex.talon.models.IGradeDb;
import edu.solnorex.talon.models.IGradebookDb;
import edu.solnorex.talon.services.IGradebookClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.GradebookAdapter;

import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * Class to provide the functionality to display gradebook items according to the
 * selected course
 */

public class GradebookActivity extends SlideMenuTrackingActivity
{
	/**
	 * Declared here with its own injection, so this class's tasks use this instance.
	 */
	@Inject
	protected IProgressDialogBuilder progressBuilder;
	@Inject
	protected GradebookAdapter gradebookAdapter;
	@Inject
	protected IGradebookClient gradebookClient;
	@Inject
	protected IGradebookDb gradebookStorage;
	@Inject
	protected IGradeDb gradeStorage;
	@Inject
	protected ErrorHandler gradebookErrorHandler;

	@InjectView(R.id.courseName)
	protected TextView courseName;
	@InjectView(R.id.gradeToDateLabel)
	protected TextView gradeToDateLabel;
	@InjectView(R.id.no_grades_label)
	protected TextView noContentLabel;
	@InjectView(R.id.gradebookList)
	protected ListView gradebookList;

	/**
	 * Required extra: without a "course" extra the injection fails, and every later step depends
	 * on this course.
	 */
	@InjectExtra("course")
	protected Course course;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gradebook);

		trackCreate(R.string.GAPageGradebook);

		setTopTitle("Gradebook");
		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_MENU);
		setCourseSubMenuFlag(true);
		setMenuCourse(course);
		// The adapter is told the course before any data arrives, so rows built later can refer to
		// it.
		this.gradebookAdapter.setCourse(course);
		this.courseName.setText(this.course.getName());

		addTask(new GradebookTask().execute());
	}

	final class GradebookTask extends AsyncTask<Void, Void, ServiceResponse<?>>
	{

		List<GradebookItem> gradebookItems;

		@Override
		protected void onPreExecute()
		{
			progressBuilder.loadershow();
		}

		@Override
		protected ServiceResponse<?> doInBackground(Void... params)
		{
			// Only the fetch-and-persist call runs in the background; all storage reads happen in
			// onPostExecute on the UI thread.
			return gradebookClient.FetchAndPersist(course.getLmsId());
		}

		@Override
		protected void onPostExecute(ServiceResponse<?> result)
		{
			if (result.isError())
			{
				gradebookErrorHandler.handleResponse(result);
			}
			Gradebook gradebook = gradebookStorage.fetchGradebook(course.getLmsId());

			// With a stored gradebook whose weighted grade prints as 92.5, the label reads
			// "92.5%". Without a stored gradebook it reads "N/A".
			String gradeToDateDisplay = (gradebook != null ? String.valueOf(gradebook.getWeightedGrade()) + "%" : "N/A");
			gradeToDateLabel.setText(gradeToDateDisplay);

			gradebookItems = gradeStorage.fetchGradebookItems(course.getLmsId());

			// Items are added to what the adapter already holds rather than replacing it. Each
			// task run therefore appends the stored items once more.
			gradebookAdapter.addData(gradebookItems);
			gradebookList.setAdapter(gradebookAdapter);

			// The empty label only overlays; the list itself stays visible either way.
			if (gradebookAdapter.isEmpty())
			{
				noContentLabel.setVisibility(View.VISIBLE);
			}
			else
			{
				noContentLabel.setVisibility(View.GONE);
			}

			progressBuilder.loaderhide();
			// Pairs with addTask in onCreate so the finished task is dropped from tracking.
			removeTask(this);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
