/*
 * Renders each course as a contact_course_row with its title, code, section and term dates, plus a
 * nested list of its instructors. Each bind builds a fresh InstructorAdapter from the course's
 * instructor array and installs it on the row's AbsoluteListWidget. Tapping an instructor stages
 * that instructor as the "courseInstructor" extra and opens ContactDetailActivity. The courses
 * storage is supplied through the @Inject constructor and kept in a field.
 */
package edu.solnorex.talon.adapters;

import android.view.View;
import android.widget.AdapterView;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseInstructor;
import edu.solnorex.talon.extensions.DateExtensions;
import edu.solnorex.talon.models.ICoursesDb;
import edu.solnorex.talon.adapters.TalonBaseAdapter;
import com.telritia.ui.talon.helpers.IActivityStarter;
import com.google.inject.Inject;

import edu.solnorex.talon.ContactDetailActivity;
import edu.solnorex.talon.R;
import edu.solnorex.talon.widget.AbsoluteListWidget;

import java.util.ArrayList;
import java.util.Arrays;

import roboguice.inject.InjectResource;

public class CourseInstructorAdapter extends TalonBaseAdapter<Course>
{
    
    /*
     * Inject Fields
     */
    @Inject protected IActivityStarter   activityStarter;
    
    /*
     * Injected Fields
     */
    @InjectResource(R.string.tbdLabel)       protected String         tbdLabel;
    
    /*
     * 
     * Fields
     */
    protected ICoursesDb          coursesStorage;
    
    // -------------------------------------------------------------------------------------------------------
    // CONSTRUCTOR
    // -------------------------------------------------------------------------------------------------------
    
    @Inject
    public CourseInstructorAdapter(ICoursesDb coursesStorage)
    {
        super(R.layout.contact_course_row);
        this.coursesStorage = coursesStorage; 
    }
    
    /*
     * Method(s)
     */
    @Override
    public void populateView(final View v, final Course course)
    {
        // A null course leaves the row's views exactly as they were.
        if (course != null)
        {
            setTextViewsText(R.id.courseTitle, course.getName());
            setTextViewsText(R.id.courseCode, course.getCode());
            setTextViewsText(R.id.courseSection, course.getSection());
            
            setTextViewsText(R.id.courseTermStart, DateExtensions.convertDateToShortNumericUSFormat(course.getConvertedStartDate(), tbdLabel));
            setTextViewsText(R.id.courseTermEnd, DateExtensions.convertDateToShortNumericUSFormat(course.getConvertedRealEndDate(), tbdLabel));
            
            InstructorAdapter adapter = new InstructorAdapter();
            // The instructor array is copied into a new ArrayList. If the array is null,
            // Arrays.asList throws a NullPointerException.
            adapter.addData(new ArrayList<CourseInstructor>(Arrays.asList(course.getCourseInstructors())));
            
            // The view with id contact_list must be an AbsoluteListWidget, or this cast throws a
            // ClassCastException.
            AbsoluteListWidget instructorList = (AbsoluteListWidget)v.findViewById(R.id.contact_list);
            instructorList.setAdapter(adapter);
            
            // A new listener replaces the one from any earlier bind, so taps always refer to this
            // course's instructors.
            instructorList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // getItemAtPosition reads from the nested adapter, which was filled only with
                    // CourseInstructor items, so this cast holds.
                    CourseInstructor selectedInstructor = (CourseInstructor)parent.getItemAtPosition(position);
                    
                    // The extra is staged on the activity starter before the start call that
                    // launches ContactDetailActivity.
                    activityStarter.putExtra("courseInstructor", selectedInstructor);
                    activityStarter.startActivity(ContactDetailActivity.class);
                }
            });
        }
    }
}
