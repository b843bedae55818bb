/*
 * Lists the approved courses passed in as the "approvedCourses" intent extra and opens a detail
 * screen for the tapped row. The list is added to the injected adapter before the adapter is
 * attached to the list view. A tap reads that row's ApprovedCourse back from the adapter. It
 * passes the course to ApprovedCourseDetailActivity as the "approvedcourse" extra through the
 * inherited activityStarter.
 */
package edu.solnorex.talon;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.inject.Inject;

import edu.solnorex.talon.adapters.ApprovedCoursesAdapter;
import edu.solnorex.talon.contracts.ApprovedCourse;

import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class ApprovedCoursesActivity extends MenuTrackingActivity {

	@Inject protected ApprovedCoursesAdapter approvedcoursesAdapter;
	@InjectExtra("approvedCourses") protected List<ApprovedCourse> approvedCourses;
	@InjectView(R.id.approved_courses_list) protected ListView approvedcoursesList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.approvedcourses);
				
		approvedcoursesAdapter.addData(approvedCourses);
		
		approvedcoursesList.setAdapter(approvedcoursesAdapter);
		
		approvedcoursesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				
				// The cast relies on the adapter returning ApprovedCourse items.
				startApprovedCourseDetailActivity((ApprovedCourse)adapter.getItemAtPosition(position));
			}
			});
		}
	
		private void startApprovedCourseDetailActivity(ApprovedCourse approvedcourse) {
			activityStarter.putExtra("approvedcourse", approvedcourse );
			activityStarter.startActivity(ApprovedCourseDetailActivity.class);
		}

}
