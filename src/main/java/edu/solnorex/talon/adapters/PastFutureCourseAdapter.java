/*
 * Fills a row for a past or future course with its name, code, section, term start and end, final
 * letter grade and instructor. The grade block is shown only when a non-empty letter grade exists,
 * and its text uses a Bilbo font loaded from assets. A click opens Canvas courses through
 * CanvasStarter. For any other course it builds an intent for CourseDescriptionActivity that
 * carries the course and starts it through the activity starter.
 */
package edu.solnorex.talon.adapters;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseInstructor;
import edu.solnorex.talon.extensions.DateExtensions;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.adapters.TalonBaseAdapter;
import edu.solnorex.talon.helpers.CanvasStarter;
import com.telritia.ui.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IIntentProxy;
import com.google.inject.Inject;

import edu.solnorex.talon.CourseDescriptionActivity;
import edu.solnorex.talon.R;

import roboguice.inject.InjectResource;

public class PastFutureCourseAdapter extends TalonBaseAdapter<Course> {

    @Inject
    protected IActivityStarter activityStarter;

    @Inject
    protected CanvasStarter canvasStarter;

    @Inject
    protected IIntentProxy intentProxy;

    @Inject
    protected ISessionHandler sessionHandler;

    /**
     * Shown in the instructor field when no course instructor has the type "Instructor".
     */
    @InjectResource(R.string.toBeDetermined)
    protected String toBeDetermined;

    @InjectResource(R.string.tbdLabel)
    protected String tbdLabel;

    public PastFutureCourseAdapter() {
        super(R.layout.past_future_course_row);
    }

    @Override
    public void populateView(View rowView, final Course viewData) {
        setTextViewsText(R.id.courseName, viewData.getName());
        setTextViewsText(R.id.courseTermStart,
                DateExtensions.convertDateToShortNumericUSFormat(viewData.getConvertedStartDate(), tbdLabel));
        // The end column uses getConvertedRealEndDate, whereas the slide menu rows use
        // getConvertedEndDate.
        setTextViewsText(R.id.courseTermEnd,
                DateExtensions.convertDateToShortNumericUSFormat(viewData.getConvertedRealEndDate(), tbdLabel));
        setTextViewsText(R.id.courseCode, viewData.getCode());
        setTextViewsText(R.id.sectionNumber, viewData.getSection());

        String letterGrade = viewData.getLetterGradeCode();

        // INVISIBLE hides the grade block but keeps its space in the row layout.
        if (letterGrade != null && viewData.getLetterGradeCode().length() > 0) {
            setViewVisibility(R.id.linearLayout2, View.VISIBLE);
            setTextViewsText(R.id.finalGrade, viewData.getLetterGradeCode());
        } else {
            setViewVisibility(R.id.linearLayout2, View.INVISIBLE);
        }

        // The font is created from assets again on every bind, once for each row populated.
        Typeface bilboFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Bilbo-Regular.ttf");

        TextView grade = (TextView) rowView.findViewById(R.id.finalGrade);
        grade.setTypeface(bilboFont, Typeface.BOLD);

        // Course instructor textview.
        String courseInstructorStr = toBeDetermined;

        // The length check needs getCourseInstructors to return a non-null array, and the loop
        // takes the first match in array order, e.g. types [TA, Instructor, Instructor] pick the
        // second entry.
        if (viewData.getCourseInstructors().length > 0) {
            for (CourseInstructor ci : viewData.getCourseInstructors()) {

                // Use the first instructor of type "Instructor".
                if (ci.getType() != null && ci.getType().equals("Instructor")) {
                    // The match is case-sensitive, so a type of "instructor" would not be picked
                    // and the row would keep toBeDetermined.
                    courseInstructorStr = ci.getFirstName() + " " + ci.getLastName();
                    break;
                }
            }
        }

        setTextViewsText(R.id.courseInstructor, courseInstructorStr);

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (viewData.getLmsTypeId() == Course.LmsTypesEnum.Canvas) {
                    // Open in Canvas
                    canvasStarter.openCanvas(viewData, getContext());
                } else {
                    // Launch the description activity.
                    Intent descriptionIntent = intentProxy.getIntent(getContext(), CourseDescriptionActivity.class);
                    // The intent comes from IIntentProxy rather than a direct Intent constructor,
                    // and the course travels under the "course" key.
                    descriptionIntent.putExtra("course", viewData);
                    activityStarter.startActivity(descriptionIntent);
                }
            }
        });
    }
}
