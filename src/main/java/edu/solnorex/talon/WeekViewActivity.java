/*
 * Shows a course's units as swipeable pages with matching dot indicators, starting at a page
 * chosen from the intent or the stored current unit. populateUnits builds the page list from
 * locally stored units, putting a course-home page first, and updateCurrentUnit then picks the
 * starting page. When the course has a positive LMS id, two background fetches start (enrollees
 * and hierarchy). Each completion decrements the shared tasksLoading counter, and the loader hides
 * once it reaches zero. The hierarchy completion also rebuilds the pages and the selection from
 * the refreshed store.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseHierarchyUnit;
import edu.solnorex.talon.contracts.CurrentUnit;
import edu.solnorex.talon.models.ICourseHierarchyUnitsDb;
import edu.solnorex.talon.models.ICurrentUnitDb;
import edu.solnorex.talon.services.IEnrolleesClient;
import edu.solnorex.talon.services.IHierarchyClient;
import edu.solnorex.talon.services.IUnitsClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.WeekViewPagerAdapter;
import edu.solnorex.talon.widget.PagerDots;

import java.util.ArrayList;
import java.util.Arrays;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Fields are injected by RoboGuice, so views, extras and services are ready once super.onCreate
 * returns.
 */
public class WeekViewActivity extends SlideMenuTrackingActivity {

	@InjectView(R.id.weekViewPager)
	protected ViewPager viewPager;

	@InjectView(R.id.pagerDots)
	protected PagerDots pagerDots;

	@InjectExtra("course")
	protected Course course;

	@Inject
	protected IProgressDialogBuilder progressBuilder;

	@Inject
	protected IEnrolleesClient enrolleesClient;

	@Inject
	protected IUnitsClient unitsClient;

	@Inject
	protected IHierarchyClient hierarchyClient;

	@Inject
	protected ErrorHandler errorHandler;

	@Inject
	protected ICourseHierarchyUnitsDb unitsDb;

	@Inject
	protected ICurrentUnitDb currentUnitDb;

	@Inject
	protected WeekViewPagerAdapter weekViewPagerAdapter;

	@InjectResource(R.string.courseHomeLabel)
	protected String courseHomeLabel;

	@InjectView(R.id.noCourseData)
	protected LinearLayout noCourseData;

	/**
	 * Page list shared with the adapter and the title listener; index 0 is always the synthetic
	 * course-home unit once populateUnits has run.
	 */
	protected CourseHierarchyUnit units[];

	protected CurrentUnit currentUnit;

	@InjectExtra(value = "unit", optional = true)
	protected CourseHierarchyUnit returnUnit;

	/**
	 * Counts the background fetches still running; starts at 2 in onCreate and each onPostExecute
	 * decrements it.
	 */
	private int tasksLoading = 0;
	/**
	 * Kept so onDestroy can cancel it; the enrollees task is not kept.
	 */
	private HierarchyTask hierarchyTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.week_view);

		trackCreate(R.string.GAPageCourseHome);
		setTopTitle(courseHomeLabel);
		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_MENU);
		this.setCourseSubMenuFlag(true);
		this.setMenuCourse(course);
		weekViewPagerAdapter.setCourse(course);

		// Hidden until showPager decides between the pager and the no-data message.
		viewPager.setVisibility(View.GONE);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				pagerDots.setSelected(position);
				// Titles come from the page list, so page 0 shows the course-home label.
				setTopTitle(units[position].getName());
			}

		});

		// set the view pager's position based on whether or not
		// the user has come in fresh or is returning to the screen
		if (this.course.getLmsId() > 0) {
			// Pages are first filled from the local store so the user sees cached units while the
			// fetches run.
			progressBuilder.loadershow();
			populateUnits();
			updateCurrentUnit();

			// load the enrollees
			addTask(new EnrolleesTask().execute());

			// load the week view data
			hierarchyTask = new HierarchyTask();
			addTask(hierarchyTask.execute());
			// Setting the count after execute is fine because onPostExecute runs on the UI thread
			// only after onCreate returns.
			tasksLoading = 2;
		} else {
			showPager();
		}
	}

	@Override
	public void onDestroy() {
		if (hierarchyTask != null) {
			// Cancelling with interrupt keeps onPostExecute from running, so it never rebuilds
			// views of a destroyed activity.
			hierarchyTask.cancel(true);
		}

		super.onDestroy();
	}

	protected void showPager() {
		// if we have unit data, don't worry about error messaging
		if ((units != null && units.length > 0) || numberOfTasks() == 0) {
			viewPager.setVisibility(View.VISIBLE);
			pagerDots.setVisibility(View.VISIBLE);
			noCourseData.setVisibility(View.GONE);
		}
		// unit data is missing so display error message
		else {
			viewPager.setVisibility(View.GONE);
			pagerDots.setVisibility(View.GONE);
			noCourseData.setVisibility(View.VISIBLE);
		}
	}

	protected void hideLoader() {
		// The loader waits for both fetches, but visibility is refreshed after every completion.
		if (tasksLoading <= 0) {
			progressBuilder.loaderhide();
		}

		showPager();
	}

	private void populateUnits() {
		// May return null when nothing is stored; the list below then holds only the home page.
		units = unitsDb.fetchPerCourse(course.getLmsId());

		ArrayList<CourseHierarchyUnit> l = new ArrayList<CourseHierarchyUnit>();

		if (units != null) {
			l.addAll(Arrays.asList(units));
		}

		// the first unit is always going to be the course overview
		// 0 tells the back end we want to load up the course
		CourseHierarchyUnit courseUnit = new CourseHierarchyUnit();
		courseUnit.setName(courseHomeLabel);
		courseUnit.setId(0);
		courseUnit.setCourseId(course.getLmsId());
		// Example: three stored units give four pages, with the home page at index 0 and the
		// stored units shifted to 1 through 3, and four dots.
		l.add(0, courseUnit);

		units = l.toArray(new CourseHierarchyUnit[l.size()]);
		weekViewPagerAdapter.setUnits(units);
		viewPager.setAdapter(weekViewPagerAdapter);

		pagerDots.setTotalDots(units.length);
	}

	private void updateCurrentUnit() {
		// -1 marks that no unit was requested or stored, which falls through to the home page.
		long id = -1;

		// a unit was passed in to the intent
		if (returnUnit != null) {
			// An explicit unit from the intent wins over the stored current unit.
			id = returnUnit.getId();
		} else {
			currentUnit = currentUnitDb.fetchByCourse(course.getLmsId());

			if (currentUnit != null) {
				id = currentUnit.getCurrentUnitId();
			}
		}

		// if we have unit data, display the current unit
		if (units != null && units.length > 0 && id >= 0) {
			for (int i = 0; i < units.length; i++) {
				// Id 0 matches the home page. If no page has the id, the pager keeps its current
				// item.
				if (id == units[i].getId()) {
					viewPager.setCurrentItem(i, false);
					pagerDots.setSelected(i);
					break;
				}
			}
		}
		// otherwise start at the course overview
		else {
			viewPager.setCurrentItem(0, false);
			pagerDots.setSelected(0);
		}
	}

	final class EnrolleesTask extends AsyncTask<Void, Void, ServiceResponse<?>> {
		protected ServiceResponse<?> doInBackground(Void... args) {
			return (enrolleesClient
					.FetchAndPersist(WeekViewActivity.this.course.getLmsId()));
		}

		@Override
		protected void onPostExecute(ServiceResponse<?> response) {
			// Errors are reported, but the counter still decrements so the loader can hide.
			errorHandler.handleResponse(response);
			removeTask(this);
			tasksLoading--;
			hideLoader();
		}
	}

	final class HierarchyTask extends AsyncTask<Void, Void, ServiceResponse<?>> {

		protected ServiceResponse<?> doInBackground(Void... args) {
			return (hierarchyClient.FetchAndPersist(course.getLmsId()));
		}

		@Override
		protected void onPostExecute(ServiceResponse<?> response) {
			errorHandler.handleResponse(response);

			// reload the current unit now that the hierarchy has been fetched
			currentUnit = currentUnitDb.fetchByCourse(course.getLmsId());

			// Rebuilds the adapter's units and the dot count from the store the fetch just filled.
			populateUnits();
			updateCurrentUnit();
			removeTask(this);
			tasksLoading--;
			hideLoader();
		}
	}
}
