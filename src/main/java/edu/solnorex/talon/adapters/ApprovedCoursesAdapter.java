/*
 * Fills each approvedcourse_row with the course's code, and puts the course's name into the title
 * view. No state is kept between rows.
 */
package edu.solnorex.talon.adapters;

import android.view.View;

import edu.solnorex.talon.contracts.ApprovedCourse;
import edu.solnorex.talon.adapters.TalonBaseAdapter;

import edu.solnorex.talon.R;

public class ApprovedCoursesAdapter extends TalonBaseAdapter<ApprovedCourse>
{
    public ApprovedCoursesAdapter()
    {
        super(R.layout.approvedcourse_row);
    }

    @Override
    public void populateView(View v, ApprovedCourse c)
    {
        setTextViewsText(R.id.approvedCourseCode, c.getCode());
        setTextViewsText(R.id.approvedCourseTitle, c.getName());
    }
}
