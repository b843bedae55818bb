/*
 * Shows one approved course's code, name and description, taken from the required "approvedcourse"
 * intent extra, in three text views under a "Course Description" title that has only an up option.
 */
package edu.solnorex.talon;

import android.os.Bundle;
import android.widget.TextView;

import edu.solnorex.talon.contracts.ApprovedCourse;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class ApprovedCourseDetailActivity extends MenuTrackingActivity {

    @InjectView(R.id.approvedCourseDetailCode)
    protected TextView approvedCourseDetailCode;
    @InjectView(R.id.approvedCourseDetailTitle)
    protected TextView approvedCourseDetailTitle;
    @InjectView(R.id.approvedCourseDetailDescription)
    protected TextView approvedCourseDetailDescription;
    /**
     * Not marked optional, unlike extras in other screens; onCreate reads its getters with no null
     * check.
     */
    @InjectExtra("approvedcourse")
    protected ApprovedCourse approvedcourse;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approvedcourse_detail);
        setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP);
        setTopTitle("Course Description");

        approvedCourseDetailCode.setText(approvedcourse.getCode());
        approvedCourseDetailTitle.setText(approvedcourse.getName());
        approvedCourseDetailDescription.setText(approvedcourse.getDescription());
    }
}
