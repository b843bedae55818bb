package edu.solnorex.talon;

import android.os.Bundle;

import edu.solnorex.talon.contracts.Course;

import roboguice.inject.InjectExtra;

public class CurrentCourseDescriptionActivity extends CourseDescriptionActivity {
	
	@InjectExtra("course") protected Course course;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate: the parent's override stores the flags and applies them
		// after setContentView.
		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_MENU);
		
		super.onCreate(savedInstanceState);

		this.setCourseSubMenuFlag(true);
		this.setMenuCourse(this.course);
	}

}
