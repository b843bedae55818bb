/*
 * Fills course_row views with a course's name, term dates, code, section, grade, first listed
 * Instructor and description. Faculty profiles see no grade. Other users see the weighted grade
 * from the gradebook database, or 0.0% when none is stored. Outside CoursesActivity, tapping a row
 * opens Canvas for Canvas courses and otherwise opens WeekViewActivity with the course attached.
 * The session, gradebook and launch helpers are injected.
 */
package edu.solnorex.talon.adapters;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseInstructor;
import edu.solnorex.talon.contracts.Gradebook;
import edu.solnorex.talon.extensions.DateExtensions;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.models.IGradebookDb;
import edu.solnorex.talon.adapters.TalonBaseAdapter;
import edu.solnorex.talon.helpers.CanvasStarter;
import com.telritia.ui.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IIntentProxy;
import com.google.inject.Inject;

import edu.solnorex.talon.CoursesActivity;
import edu.solnorex.talon.R;
import edu.solnorex.talon.WeekViewActivity;

import roboguice.inject.InjectResource;

@SuppressWarnings("deprecation")
public class CourseAdapter extends TalonBaseAdapter<Course>
{
    /*
     * Inject Fields
     */
    @Inject protected IIntentProxy   intentProxy;
    @Inject protected IActivityStarter   activityStarter;
    @Inject protected ISessionHandler    sessionHandler;
    @Inject protected IGradebookDb        gradebookDb;
    @Inject protected CanvasStarter     canvasStarter;

    @InjectResource(R.string.toBeDetermined) protected String toBeDetermined;
    @InjectResource(R.string.tbdLabel)       protected String tbdLabel;

    public CourseAdapter()
    {
        super(R.layout.course_row);
    }

    @Override
    public void populateView(View v, final Course course)
    {
        setTextViewsText(R.id.courseName, course.getName());
        // tbdLabel is the fallback text given to the formatter, for both the start date and the
        // real end date.
        setTextViewsText(R.id.courseTermStart, DateExtensions.convertDateToShortNumericUSFormat(course.getConvertedStartDate(), tbdLabel));
        setTextViewsText(R.id.courseTermEnd, DateExtensions.convertDateToShortNumericUSFormat(course.getConvertedRealEndDate(), tbdLabel));
        setTextViewsText(R.id.courseCode, course.getCode());
        setTextViewsText(R.id.courseSection, course.getSection());
        TextView grade= (TextView)v.findViewById(R.id.courseGrade);


        // The session profile is read on every bind, so it must be available whenever rows are
        // bound.
        if (sessionHandler.getProfile().isFaculty())
        {
            // Both branches set the grade and progress views' visibility, so a reused row's look
            // does not depend on the course it showed before.
            setViewVisibility(R.id.course_grade_to_date_progress, View.GONE);
            grade.setVisibility(View.GONE);
        }
        else
        {
            // The gradebook is looked up by the course's LMS id. For example, a weighted grade of
            // 87.5 is shown as "87.5%".
            Gradebook gb = gradebookDb.fetchGradebook(course.getLmsId());

            if (gb !=null)
            {
                String percentile=gb.getWeightedGrade() + "%";
                setViewVisibility(R.id.course_grade_to_date_progress, View.GONE);
                grade.setVisibility(View.VISIBLE);
                grade.setText(percentile);
            }
            else
            {
                setViewVisibility(R.id.course_grade_to_date_progress, View.GONE);
                grade.setVisibility(View.VISIBLE);
                grade.setText( "0.0%");
            }

        }




        // Starts as the "to be determined" text. It is replaced by the first instructor whose type
        // is exactly "Instructor", compared case-sensitively; instructors with null or other types
        // are skipped. A null instructor array would throw at .length.
        String instructorName = toBeDetermined;
        if (course.getCourseInstructors().length > 0)
        {
            for (CourseInstructor i : course.getCourseInstructors())
            {
                if (i.getType() != null && i.getType().equals("Instructor"))
                {
                    instructorName = i.getFirstName() + " " + i.getLastName();
                    break;
                }
            }
        }
        setTextViewsText(R.id.courseInstructor, instructorName);


         // Rows of the older course hub leave their taps to its lists, which open the course detail.
         if (!(getContext() instanceof CoursesActivity))
         {
         // Inside CoursesActivity no listener is set here, so the row keeps whatever listener it
         // already had.
         v.setOnClickListener(new View.OnClickListener()
         { 	
         	@Override 	
        	 public void onClick(View v) 	
         	{
                // Enum constants are compared with ==. Canvas courses are handed to CanvasStarter
                // together with the adapter's context.
                if (course.getLmsTypeId()==Course.LmsTypesEnum.Canvas)
                {
                  canvasStarter.openCanvas(course,getContext());
                }
                else
                {
                    Intent intent = intentProxy.getIntent(getContext(), WeekViewActivity.class);
                    // Putting the Course object as an extra requires Course to be Serializable or
                    // Parcelable.
                    intent.putExtra("course", course);
                    activityStarter.startActivity(intent);
                }
         	} 	
         }); 
         }


        setTextViewsText(R.id.course_description, course.getDescription());

    }

}
