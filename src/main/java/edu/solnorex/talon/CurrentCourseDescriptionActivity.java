package edu.solnorex.talon;

import android.os.Bundle;

import edu.solnorex.talon.contracts.Course;

import roboguice.inject.InjectExtra;

public class CurrentCourseDescriptionActivity extends CourseDescriptionActivity {
	
	@InjectExtra("course") protected Course course;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate: the parent's override stores 3 and applies it after
		// setContentView.
		setTopOptions(3);
		
		super.onCreate(savedInstanceState);

		this.setCourseSubMenuFlag(true);
		this.setMenuCourse(this.course);
	}

}
