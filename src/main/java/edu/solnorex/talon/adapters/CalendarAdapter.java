/*
 * Renders calendar items into calendar_row views. Each row gets an HTML title, the owning course's
 * code looked up by course id, an icon chosen from the item type and date type, and the time of
 * day. The course map starts empty and is replaced through setCourses. Until a caller supplies a
 * map, every row shows an empty course code.
 */
package edu.solnorex.talon.adapters;

import android.support.v4.util.LongSparseArray;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.solnorex.talon.contracts.CalendarItem;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.adapters.TalonBaseAdapter;

import edu.solnorex.talon.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarAdapter extends TalonBaseAdapter<CalendarItem> {
    /**
     * Keyed by the CalendarItem's course id. LongSparseArray keeps the long keys unboxed.
     */
    private LongSparseArray<Course> courses;

    public CalendarAdapter() {
        super(R.layout.calendar_row);
        courses = new LongSparseArray<>();
    }

    @Override
    public void populateView(View v, CalendarItem c) {

        TextView title = (TextView) v.findViewById(R.id.calTitle);
        title.setText(Html.fromHtml(c.getTitle()));

        String courseCode = "";
        // If no course is stored for this id, the course code stays the empty string instead of
        // causing a failure.
        Course course = courses.get(c.getCourseId());

        if (course != null)
            courseCode = course.getCode();

        ImageView img = (ImageView) v.findViewById(R.id.calImage);

        // The assignment icon is the default, and ASSIGNMENT, EXAM and any unmatched type keep it.
        // For example, a COURSE item with date type START gets ic_cal_course_start, and a COURSE
        // item with any other date type gets ic_cal_course_end.
        int imgId = R.drawable.ic_cal_assignment;
        setTextViewsText(R.id.calCourse, courseCode);

        if (!c.getItemType().equals(CalendarItem.ItemType.ASSIGNMENT)) {
            if (c.getItemType().equals(CalendarItem.ItemType.COURSE)) {

                if (c.getDateType().equals(CalendarItem.DateType.START)) {
                    imgId = R.drawable.ic_cal_course_start;
                }
                else {
                    imgId = R.drawable.ic_cal_course_end;
                }
            }
            else if (c.getItemType().equals(CalendarItem.ItemType.DISCUSSION)) {
                imgId = R.drawable.ic_cal_discussions;
            }
            else if (c.getItemType().equals(CalendarItem.ItemType.EXAM)) {
                //TODO: image for Exam
            }
        }

        // The Date constructor treats getDateUnix() as milliseconds since the epoch. The "h:mma"
        // pattern then produces text such as 3:05PM, using the default locale and time zone.
        Date d = new Date(c.getDateUnix());
        String time = new SimpleDateFormat("h:mma", Locale.getDefault()).format(d);

        setTextViewsText(R.id.calDue, time);
        img.setImageResource(imgId);
    }

    public LongSparseArray<Course> getCourses(){
        return courses;
    }

    /**
     * Only the reference is stored, not a copy. Rows bound afterwards use the caller's array as it
     * is at that time.
     */
    public void setCourses(LongSparseArray<Course> courses){
        this.courses = courses;
    }
}
