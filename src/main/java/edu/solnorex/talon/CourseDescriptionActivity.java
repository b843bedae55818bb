package edu.solnorex.talon;

import android.os.Bundle;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Course;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Shows the name, code and description of the required "course" extra.
 */
public class CourseDescriptionActivity extends SlideMenuTrackingActivity {

	@InjectView(R.id.courseTitle) protected TextView courseTitle;
	@InjectView(R.id.courseCode) protected TextView courseCode;
	@InjectView(R.id.courseDescription) protected TextView courseDescription;

	/**
	 * Defaults to TOP_TYPE_UP. A subclass can call setTopOptions before super.onCreate, and the
	 * stored value is applied here after setContentView.
	 */
	private int topOptions = ActionBarActivity.TopBar.TOP_TYPE_UP;	// in case we're inherited, to
								// allow us to allow setTopOptions to be called
								// in a parent class before setContentView is called
	@InjectExtra("course") protected Course course;

	@InjectResource(R.string.courseDescriptionLabel) protected String courseDescriptionLabel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.course_description);

		setTopTitle(courseDescriptionLabel);
		// Calls the parent version directly, because the override below only stores the value.
		super.setTopOptions(topOptions);

		this.courseTitle.setText(this.course.getName());
		this.courseCode.setText(this.course.getCode());
		this.courseDescription.setText(this.course.getDescription());
	}
	
	/**
	 * Only records the value; onCreate passes it on to the base class.
	 */
	@Override
	protected void setTopOptions(int options) {
		this.topOptions = options;
	}

}
