/*
 * Lists the user's courses in three tabs (past, current and future) and opens on the current tab.
 * On creation a background task refreshes courses from the service, reads each category back from
 * local storage, sorts the lists and fills one adapter per tab. Back on the UI thread it attaches
 * the adapters, updates the shared empty label, hides the loader and reports any error. Tapping a
 * course opens CourseDetailActivity with that course as the "course" extra, and Back moves the
 * task to the background instead of finishing.
 */
package edu.solnorex.talon;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.inject.Inject;

import edu.solnorex.talon.adapters.CourseAdapter;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import edu.solnorex.talon.models.ICoursesDb;
import edu.solnorex.talon.services.ICoursesClient;
import edu.solnorex.talon.services.ServiceResponse;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class CoursesActivity extends MenuTrackingTabActivity {
	@InjectView(R.id.pastCoursesList)
	protected ListView pastCoursesList;
	@InjectView(R.id.futureCoursesList)
	protected ListView futureCoursesList;
	@InjectView(R.id.currentCoursesList)
	protected ListView currentCoursesList;
	/**
	 * A single label serves all three tabs, and labelVisible resets its text and visibility each
	 * time the tab or the data changes.
	 */
	@InjectView(R.id.noCoursesLabel)
	protected TextView noCourseLabel;
	@InjectResource(R.string.pastLabel)
	protected String pastLabel;
	@InjectResource(R.string.futureLabel)
	protected String futureLabel;
	@InjectResource(R.string.currentLabel)
	protected String currentLabel;
	@InjectResource(R.string.pastCoursesNoContentLabel)
	protected String pastCourseNoContent;
	@InjectResource(R.string.currentCoursesNoContentLabel)
	protected String currentNoContent;
	@InjectResource(R.string.futureCoursesNoContentLabel)
	protected String futureNoContent;

	@Inject
	protected Context context;
	@Inject
	protected ICoursesDb coursesStorage;
	@Inject
	protected ICoursesClient coursesClient;
	@Inject
	protected CourseAdapter pastCoursesAdapter;
	@Inject
	protected CourseAdapter futureCoursesAdapter;
	@Inject
	protected CourseAdapter currentCoursesAdapter;
	@Inject
	protected IProgressDialogBuilder progressBuilder;
	@Inject
	protected ErrorHandler errorhandler;

	private TabHost courseTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.courses);

		courseTabHost = getTabHost();

		// The order in which tabs are added fixes indexes 0 = past, 1 = current and 2 = future,
		// which both setCurrentTab(1) and labelVisible depend on.
		courseTabHost.addTab(courseTabHost.newTabSpec(pastLabel).setIndicator(setupTabView(pastLabel)).setContent(pastCoursesList.getId()));
		courseTabHost.addTab(courseTabHost.newTabSpec(currentLabel).setIndicator(setupTabView(currentLabel)).setContent(currentCoursesList.getId()));
		courseTabHost.addTab(courseTabHost.newTabSpec(futureLabel).setIndicator(setupTabView(futureLabel)).setContent(futureCoursesList.getId()));

		courseTabHost.setCurrentTab(1);

		courseTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Each tab has its own adapter, so the empty label must be rechecked on every
				// switch.
				trackClick(courseTabHost);
				labelVisible();
			}
		});

		// The three list listeners are the same, and each casts the tapped adapter item to a
		// Course.
		pastCoursesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				startCourseDetailActivity((Course) adapter.getItemAtPosition(position));
			}
		});

		currentCoursesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				startCourseDetailActivity((Course) adapter.getItemAtPosition(position));
			}
		});

		futureCoursesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				startCourseDetailActivity((Course) adapter.getItemAtPosition(position));
			}
		});

		final class CourseTask extends AsyncTask<Void, Void, ServiceResponse<?>> {

			@Override
			protected void onPreExecute() {
				progressBuilder.loadershow();
			}

			@Override
			protected ServiceResponse<?> doInBackground(Void... params) {
				// The fetch runs first and storage is read regardless of its result, so courses
				// stored earlier still appear when the service call fails.
				ServiceResponse<?> serviceResponse = coursesClient.FetchAndPersist();
				// The past tab is filled from the category "previous", unlike the "past" wording
				// used for the tab itself.
				List<Course> pastCourses = coursesStorage.fetchByCategory("previous");
				List<Course> currentCourses = coursesStorage.fetchByCategory("current");
				List<Course> futureCourses = coursesStorage.fetchByCategory("future");
				sortCourses(pastCourses, currentCourses, futureCourses);
				// Adapters are filled here off the UI thread but attached to their lists only in
				// onPostExecute.
				pastCoursesAdapter.addData(pastCourses);
				currentCoursesAdapter.addData(currentCourses);
				futureCoursesAdapter.addData(futureCourses);
				return serviceResponse;
			}

			@Override
			protected void onPostExecute(ServiceResponse<?> result) {
				pastCoursesList.setAdapter(pastCoursesAdapter);
				currentCoursesList.setAdapter(currentCoursesAdapter);
				futureCoursesList.setAdapter(futureCoursesAdapter);

				labelVisible();

				progressBuilder.loaderhide();

				// Errors are reported only after the lists and the empty label have been updated
				// and the loader hidden.
				if (result.isError()) {
					errorhandler.handleResponse(result);
				}
			}

			/**
			 * All three lists are sorted by ascending start date, and a pair where either date is
			 * null compares as equal. Past and current are then reversed so the newest comes
			 * first, while future stays oldest first. For example, past starts 1, 3 and 2 sort to
			 * 1, 2, 3 and reverse to 3, 2, 1.
			 */
			private void sortCourses(List<Course> pastCourses, List<Course> currentCourses, List<Course> futureCourses) {
				Collections.sort(pastCourses, new Comparator<Course>() {

					@Override
					public int compare(Course c1, Course c2) {
						int result = 0;

						if (c1.getStartDate() != null && c2.getStartDate() != null) {
							result = c1.getStartDate().compareTo(c2.getStartDate());
						}

						return result;
					}
				});

				Collections.reverse(pastCourses);

				Collections.sort(currentCourses, new Comparator<Course>() {

					@Override
					public int compare(Course c1, Course c2) {
						int result = 0;

						if (c1.getStartDate() != null && c2.getStartDate() != null) {
							result = c1.getStartDate().compareTo(c2.getStartDate());
						}

						return result;
					}
				});

				Collections.reverse(currentCourses);

				Collections.sort(futureCourses, new Comparator<Course>() {

					@Override
					public int compare(Course c1, Course c2) {
						int result = 0;

						if (c1.getStartDate() != null && c2.getStartDate() != null) {
							result = c1.getStartDate().compareTo(c2.getStartDate());
						}

						return result;
					}
				});
			}
		}

		new CourseTask().execute();
	}

	/**
	 * Inflates the tab layout with no parent and puts the label in its tab_text view, so each tab
	 * gets a fresh indicator.
	 */
	private View setupTabView(String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_background, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_text);
		tv.setText(text);
		return view;
	}

	/**
	 * The label appears only when the selected tab's adapter is empty, and any tab index other
	 * than 0, 1 or 2 leaves it unchanged.
	 */
	public void labelVisible() {
		if (courseTabHost.getCurrentTab() == 0) {
			noCourseLabel.setText(pastCourseNoContent);

			if (pastCoursesAdapter.isEmpty()) {
				noCourseLabel.setVisibility(View.VISIBLE);
			} else {
				noCourseLabel.setVisibility(View.GONE);
			}
		} else if (courseTabHost.getCurrentTab() == 1) {
			noCourseLabel.setText(currentNoContent);

			if (currentCoursesAdapter.isEmpty()) {
				noCourseLabel.setVisibility(View.VISIBLE);
			} else {
				noCourseLabel.setVisibility(View.GONE);
			}
		} else if (courseTabHost.getCurrentTab() == 2) {
			noCourseLabel.setText(futureNoContent);

			if (futureCoursesAdapter.isEmpty()) {
				noCourseLabel.setVisibility(View.VISIBLE);
			} else {
				noCourseLabel.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Sends the whole task to the background, so this activity stays alive rather than being
		// destroyed.
		moveTaskToBack(true);
	}

	private void startCourseDetailActivity(Course course) {
		activityStarter.putExtra("course", course);
		activityStarter.startActivity(CourseDetailActivity.class);
	}
}
