/*
 * Builds each course row of the slide menu and highlights the row of the current course. Students
 * see the course name, and other profiles see the code with the start and end dates. Clicking the
 * name opens Canvas courses through CanvasStarter and opens the course sub menu for every other
 * LMS type, through the injected activity. setCurrentCourse changes the highlight only when a row
 * is next populated.
 */
package edu.solnorex.talon.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.extensions.DateExtensions;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.adapters.TalonBaseAdapter;
import edu.solnorex.talon.helpers.CanvasStarter;
import com.google.inject.Inject;

import edu.solnorex.talon.R;
import edu.solnorex.talon.SlideMenuTrackingActivity;

import roboguice.inject.InjectResource;

public class MenuCourseAdapter extends TalonBaseAdapter<Course> {

    /*******************
     * Handlers *
     *******************/

    @InjectResource(R.string.tbdLabel)
    protected String tbdLabel;

    @Inject
    protected ISessionHandler sessionHandler;

    @Inject
    protected CanvasStarter canvasStarter;

    /**
     * Injected as a plain Activity but cast to SlideMenuTrackingActivity on click, so the adapter
     * must be used inside that kind of activity.
     */
    @Inject
    public Activity slideMenuActivity;

    /*******************
     * Fields *
     *******************/

    private Course currentCourse;

    /**
     * Passes the menu row layout id to the base class.
     */
    public MenuCourseAdapter() {
        super(R.layout.menu_course_section);
    }

    /**
     * Assigns the current course.
     *
     * @param course The current course.
     */
    public void setCurrentCourse(Course course) {
        currentCourse = course;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Adds/updates the record in the menu.
     * </p>
     */
    @Override
    public void populateView(View rowView, final Course viewData) {
        TextView menuCourseName = (TextView) rowView.findViewById(R.id.menuCourseName);

        String menuCourseNameString;

        // The profile is checked on every bind, so the label format follows the current session's
        // role.
        if (sessionHandler.getProfile().isStudent()) {
            menuCourseNameString = viewData.getName();
        } else {
            // Non-students get the code, " | ", then the start and end dates joined by " - ", each
            // formatted by DateExtensions with tbdLabel passed as the second argument.
            menuCourseNameString = viewData.getCode()
                    + " | "
                    + DateExtensions.convertDateToShortNumericUSFormat(viewData.getConvertedStartDate(), tbdLabel)
                    + " - "
                    + DateExtensions.convertDateToShortNumericUSFormat(viewData.getConvertedEndDate(), tbdLabel);
        }

        setTextViewsText(R.id.menuCourseName, menuCourseNameString);

        // Only the name text view takes clicks, not the whole row.
        menuCourseName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (viewData.getLmsTypeId() == Course.LmsTypesEnum.Canvas) {
                    // Open in Canvas
                    canvasStarter.openCanvas(viewData, getContext());
                } else {
                    // Show the course sub menu
                    SlideMenuTrackingActivity trackingMenuActivity = (SlideMenuTrackingActivity) slideMenuActivity;
                    trackingMenuActivity.showSubMenu(viewData, true);
                }
            }
        });

        // If the current course represents this row, set it to active.
        if (currentCourse != null
                && viewData.getLmsId() == currentCourse.getLmsId()
                && viewData.getSectionId() == currentCourse.getSectionId()) {
            // A row is highlighted only when both its LMS id and its section id match the current
            // course, and a null current course leaves every row transparent.
            rowView.setBackgroundResource(R.drawable.menu_row_background_selected);
        } else {
            // Resetting the background here keeps a reused row view from keeping a highlight it
            // had before.
            rowView.setBackgroundColor(Color.TRANSPARENT);
        }

    }

}
