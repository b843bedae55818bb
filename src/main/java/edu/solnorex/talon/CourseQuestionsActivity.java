/*
 * Runs the course home screen: a `ViewPager` of course units with a synthetic "course home" page
 * at index 0, followed by units read from the local database. For courses with an LMS id above
 * zero, `onCreate` shows a loader and builds the pages from cached data. It then selects the
 * current unit and starts two background tasks, one for enrollees and one for the unit hierarchy.
 * Each task decrements `tasksLoading` and calls `hideLoader` when it finishes, and the hierarchy
 * task first rebuilds the pages from refreshed data. `showPager` then chooses between the pager
 * and the no-data panel.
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
import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class CourseQuestionsActivity extends SlideMenuTrackingActivity {

	@InjectView(R.id.pagerDots) protected PagerDots pagerDots;
	@InjectView(R.id.weekViewPager) protected ViewPager viewPager;
	@Inject protected ICourseHierarchyUnitsDb unitsDb;
	@Inject protected ICurrentUnitDb currentUnitDb;
	@Inject protected WeekViewPagerAdapter weekViewPagerAdapter;
	@InjectExtra("course") protected Course course;
	@InjectExtra(value="unit", optional=true) protected CourseHierarchyUnit returnUnit;
	@InjectResource(R.string.courseHomeLabel) protected String courseHomeLabel;
	@Inject protected IUnitsClient unitsClient;
	@Inject protected IHierarchyClient hierarchyClient;
	@Inject protected IEnrolleesClient enrolleesClient;
	@Inject protected ErrorHandler errorHandler;
	@Inject protected IProgressDialogBuilder progressBuilder;
	@InjectView(R.id.noCourseData) protected LinearLayout noCourseData;
	protected CurrentUnit currentUnit;
	/**
	 * After `populateUnits`, index 0 is always the synthetic home page, so the indexes match the
	 * adapter's pages and the dots.
	 */
	protected CourseHierarchyUnit[] units;
	
	/**
	 * Counts unfinished background tasks; the loader is hidden only once it drops to zero.
	 */
	private int tasksLoading = 0;
	/**
	 * Kept so `onDestroy` can cancel it; the enrollees task is not kept.
	 */
	private HierarchyTask hierarchyTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.week_view);
		trackCreate(R.string.GAPageCourseHome);
		this.setTopTitle(this.courseHomeLabel);
		this.setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_MENU);
		this.setCourseSubMenuFlag(true);
		this.setMenuCourse(this.course);
		
		weekViewPagerAdapter.setCourse(course);
		viewPager.setVisibility(View.GONE);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int state) {}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			// Reads `units` by page position, which stays valid because the adapter and this array
			// are both set from the same array in `populateUnits`.
			public void onPageSelected(int position) {
				pagerDots.setSelected(position);
				setTopTitle(units[position].getName());
			}
			
		});
		if (this.course.getLmsId() > 0) {
			this.progressBuilder.loadershow();
			populateUnits();
			// Must follow `populateUnits`, because it searches `units` for the page to select.
			updateCurrentUnit();
			this.addTask(new EnrolleesTask().execute());
			this.addTask(this.hierarchyTask = (HierarchyTask) new HierarchyTask().execute());
			// Assigned after `execute`, but it still precedes both decrements, because
			// `onPostExecute` runs on the main thread only after `onCreate` returns.
			tasksLoading = 2;
		} else {
			showPager();
		}
	}
	
	@Override
	public void onDestroy() {
		// When an `AsyncTask` is cancelled, its `onPostExecute` is not called, so the hierarchy
		// task won't rebuild views after destroy.
		if (hierarchyTask != null) hierarchyTask.cancel(true);
		super.onDestroy();
	}

	protected void showPager() {
		// After `populateUnits` runs, `units` holds at least the home page, so the no-data panel
		// appears only when `units` was never built and tasks are still registered.
		if ((this.units != null && this.units.length > 0)|| this.numberOfTasks() == 0) {
			this.viewPager.setVisibility(View.VISIBLE);
			this.pagerDots.setVisibility(View.VISIBLE);
			this.noCourseData.setVisibility(View.GONE);
		} else {
			this.viewPager.setVisibility(View.GONE);
			this.pagerDots.setVisibility(View.GONE);
			this.noCourseData.setVisibility(View.VISIBLE);
		}
	}
	
	protected void hideLoader() {
		// For example, if enrollees finishes first the counter goes 2→1 and the loader stays; when
		// hierarchy finishes it goes 1→0 and the loader hides. The pager visibility is refreshed
		// on each call.
		if (tasksLoading <= 0) {
			this.progressBuilder.loaderhide();
		}
		this.showPager();

	}
	
	private void populateUnits() {
		this.units = this.unitsDb.fetchPerCourse(course.getLmsId());
		List<CourseHierarchyUnit> unitsArray = new ArrayList<CourseHierarchyUnit>(); 
		if (this.units != null) {
			unitsArray.addAll(Arrays.asList(this.units));
		}
		// Prepended with id 0, which shifts every stored unit one page to the right.
		CourseHierarchyUnit courseHome = new CourseHierarchyUnit();
		courseHome.setName(this.courseHomeLabel);
		courseHome.setId(0);
		courseHome.setCourseId(course.getLmsId());
		unitsArray.add(0, courseHome);
		this.units = unitsArray.toArray(new CourseHierarchyUnit[unitsArray.size()]);
		
		weekViewPagerAdapter.setUnits(this.units);
		viewPager.setAdapter(weekViewPagerAdapter);
		
		this.pagerDots.setTotalDots(this.units.length);
	}
	
	private void updateCurrentUnit() {
		// -1 marks "no known current unit", which selects page 0.
		long currentUnitId = -1;
		// A unit passed back in the intent takes priority over the stored current unit.
		if (returnUnit != null) {
			currentUnitId = returnUnit.getId();
		} else {
			currentUnit = this.currentUnitDb.fetchByCourse(this.course.getLmsId());
			if (currentUnit != null) { 
				currentUnitId = currentUnit.getCurrentUnitId();
			}
		}
		// If the id matches no unit, the loop below ends without changing the selection; id 0
		// matches the home page.
		if (this.units == null || this.units.length <= 0 || currentUnitId < 0) {
			viewPager.setCurrentItem(0, false);
			pagerDots.setSelected(0);
			return;
		}
		for (int index = 0; index < this.units.length; index++) {
			if (currentUnitId == this.units[index].getId()) {
				viewPager.setCurrentItem(index, false);
				pagerDots.setSelected(index);
				return;
			}
		}
	}

	final class EnrolleesTask extends AsyncTask<Void, Void, ServiceResponse<?>> {

		@Override
		protected ServiceResponse<?> doInBackground(Void... params) {
			return enrolleesClient.FetchAndPersist(course.getLmsId());
		}
		@Override
		protected void onPostExecute(ServiceResponse<?> result) {
			errorHandler.handleResponse(result);
			removeTask(this);

			CourseQuestionsActivity.this.tasksLoading--;
			CourseQuestionsActivity.this.hideLoader();
		}


	}

	final class HierarchyTask extends AsyncTask<Void, Void, ServiceResponse<?>> {

		@Override
		protected ServiceResponse<?> doInBackground(Void... params) {
			return hierarchyClient.FetchAndPersist(course.getLmsId());
		}
		@Override
		protected void onPostExecute(ServiceResponse<?> result) {
			errorHandler.handleResponse(result);
			currentUnit = currentUnitDb.fetchByCourse(course.getLmsId());
			// Rebuilds the pages from the freshly persisted hierarchy and then re-selects the
			// current unit.
			populateUnits();
			updateCurrentUnit();
			removeTask(this);

			CourseQuestionsActivity.this.tasksLoading--;
			CourseQuestionsActivity.this.hideLoader();
		}


	}

}
