/*
 * Fills each instructor contact row with the full name and the instructor's type text.
 */
package edu.solnorex.talon.adapters;

import android.view.View;

import edu.solnorex.talon.contracts.CourseInstructor;
import edu.solnorex.talon.models.ICoursesDb;
import edu.solnorex.talon.adapters.TalonBaseAdapter;
import com.google.inject.Inject;

import edu.solnorex.talon.R;

/**
 * Adapter for the instructor contact rows, provides a view data layer.
 *
 */
public class InstructorAdapter extends TalonBaseAdapter<CourseInstructor> {

    /****************
     * Handlers *
     ****************/

    protected ICoursesDb coursesStorage;

    @Inject
    public InstructorAdapter() {
        super(R.layout.contact_row);
    }

    @Override
    public void populateView(View rowView, CourseInstructor viewData) {

        // First and last name are joined by one space, and a null part shows as "null" through
        // string concatenation.
        setTextViewsText(R.id.contactFullName, viewData.getFirstName() + " " + viewData.getLastName());
        setTextViewsText(R.id.contactType, viewData.getType());
    }
}
