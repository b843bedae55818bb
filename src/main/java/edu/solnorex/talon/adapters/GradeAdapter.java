/*
 * Shows each grade in a grade_row as its title and earned/possible points; pointFormatter drops a
 * zero fraction, so 8.0 and 10.0 give "8/10", 8.5 stays "8.5", and a null score shows "--".
 */
package edu.solnorex.talon.adapters;

import android.view.View;

import edu.solnorex.talon.contracts.Grade;
import edu.solnorex.talon.adapters.TalonBaseAdapter;

import edu.solnorex.talon.R;

public class GradeAdapter extends TalonBaseAdapter<Grade> {

	public GradeAdapter() {
		super(R.layout.grade_row);
	}

	@Override
	public void populateView(View row, Grade grade) {
		setTextViewsText(R.id.gradeTitle, grade.getTitle());
		setTextViewsText(R.id.gradePoints, pointFormatter(grade.getPoints()) + "/" + pointFormatter(grade.getPointsPossible()));
	}

	public String pointFormatter(Double point) {
		if (point == null)
			return "--";
		// Subtracting the integer part leaves 0 only for whole values, which print without ".0".
		return (point - point.intValue() == 0) ? String.valueOf(point.intValue()) : point.toString();
	}

	@Override
	public boolean areAllItemsEnabled() { // can override in sub classes
		return true;
	}

	@Override
	public boolean isEnabled(int position) { // can override in sub classes
		return true;
	}
}
