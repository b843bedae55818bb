/*
 * Displays a month calendar with marked days and a list of the items for the chosen day, and opens
 * the matching screen when an item is tapped. onCreate installs the calendar fragment and starts
 * CalendarTask, which syncs calendar items from the server into local storage and then starts
 * CalendarItemsMonthTask to mark days that have items and CalendarItemsTask to list the starting
 * day's items. The fragment's listener reruns those two tasks when a date is selected or the month
 * changes. HandleLaunchIntent builds the intent for a tapped item in the background; a missing
 * assignment or topic is fetched from the server once before it gives up and shows an alert. The
 * device time zone is made Joda's default in onCreate and onResume so that items are grouped by
 * local midnight.
 */
package edu.solnorex.talon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Assignment;
import edu.solnorex.talon.contracts.CalendarItem;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseHierarchyUnit;
import edu.solnorex.talon.contracts.Topic;
import edu.solnorex.talon.models.IAssignmentsDb;
import edu.solnorex.talon.models.ICalendarItemsDb;
import edu.solnorex.talon.models.ICoursesDb;
import edu.solnorex.talon.models.IDiscussionsDb;
import edu.solnorex.talon.models.ITopicsDb;
import edu.solnorex.talon.services.IAssignmentsClient;
import edu.solnorex.talon.services.ICalendarClient;
import edu.solnorex.talon.services.IDiscussionsClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.helpers.IAlertBuilder;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.CalendarAdapter;
import edu.solnorex.talon.calendar.CaldroidFragment;
import edu.solnorex.talon.calendar.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class CalendarActivity extends SlideMenuTrackingActivity {

    @Inject
    ICalendarClient calendarClient;
    @Inject
    ICalendarItemsDb calendarItemsDb;
    @Inject
    ICoursesDb coursesDb;
    @Inject
    IAssignmentsClient assignmentClient;
    @Inject
    IAssignmentsDb assignmentsDb;
    @Inject
    IDiscussionsClient discussionsClient;
    @Inject
    IDiscussionsDb discussionsDb;
    @Inject
    ITopicsDb topicsDb;
    @Inject
    CalendarAdapter calendarAdapter;
    @Inject
    CaldroidFragment calendarFragment;
    @Inject
    IAlertBuilder alertBuilder;
    @Inject
    ErrorHandler errorHandler;
    @InjectView(R.id.calendarList)
    ListView calendarList;
    @InjectView(R.id.calendarWrapper)
    LinearLayout calendarWrapper;


    @InjectResource(R.string.GACategoryInteraction)
    String gaCategoryInteraction;
    @InjectResource(R.string.GAActionCalendarNavigation)
    String gaActionCalendarNavigation;
    @InjectResource(R.string.GAPageCalendar)
    String gaPageCalendar;
    @InjectResource(R.string.GAPageCourseHome)
    String gaPageCourse;
    @InjectResource(R.string.GAPageAssignmentList)
    String gaPageAssignment;
    @InjectResource(R.string.GAPageDiscussions)
    String gaPageDiscussions;

    @InjectView(R.id.emptyView)
    TextView emptyView;

    /**
     * Midnight in the device's zone at construction, the zone onCreate makes Joda's default.
     */
    DateMidnight startingDate;

    public CalendarActivity() {

        // Names the device zone explicitly because the constructor runs before onCreate makes that
        // zone Joda's default.
        startingDate = new DateMidnight(DateTimeZone.forTimeZone(TimeZone.getDefault()));
    }

    @Override
    public void onResume() {
        super.onResume();
        //Reset the default timezone, in case the system time zone has changed since the activity was last shown.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopViewLayout(R.layout.calendar_today);
        setContentView(R.layout.calendar);
        // Later code depends on this default: DateMidnight.now(), the month listener's
        // DateMidnight(year, month, 1), and the month task's per-item midnights.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        trackCreate(gaPageCalendar);

        setTopTitle("Calendar");

        setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_MENU);
        setupCalendar();

        calendarList.setAdapter(calendarAdapter);
        calendarList.setEmptyView(emptyView);

        setupItemLaunch();
        ((TextView) findViewById(R.id.calendar_today_top)).setText(
                "" + DateMidnight.now().getDayOfMonth());
        ViewGroup containerParent = (ViewGroup) findViewById(R.id.calendar_today);
        containerParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "today" box jumps the calendar back to the current moment.
                calendarFragment.moveToDateTime(DateTime.now());
            }
        });

        // Keeps the soft keyboard hidden when the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        addTask(new CalendarTask().execute());
    }

    private void setupCalendar() {
        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date) {
                // Lists the items stored for the selected day; the marked days stay unchanged.
                addTask(new CalendarItemsTask().execute(new DateTime(date)));

            }

            @Override
            public void onChangeMonth(int month, int year) {
                // Uses day 1 of the newly shown month at midnight; the month task widens this to a
                // range of several months around it.
                addTask(new CalendarItemsMonthTask().execute(new DateMidnight(year, month, 1)));
            }

        };
        calendarFragment.setCaldroidListener(listener);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.calendarWrapper, calendarFragment);
        // Unlike commit(), this does not throw if the activity's state has already been saved; in
        // that case the fragment change can be lost.
        fragmentTransaction.commitAllowingStateLoss();

    }

    private void setupItemLaunch() {
        calendarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                CalendarItem item = calendarAdapter.getItem(position);
                // Runs in the background because building the intent reads the database and may
                // call the server.
                addTask(new HandleLaunchIntent().execute(item));

            }
        });
    }

    final class HandleLaunchIntent extends AsyncTask<CalendarItem, Void, Intent> {
        /**
         * Set on the UI thread in onPreExecute and shown only when doInBackground returns null;
         * the exam branch overwrites both with the exam's details.
         */
        private String alertTitle = null;
        private String alertMessage = null;

        @Override
        protected void onPreExecute() {
            progressBuilder.loadershow();

            alertTitle = getString(R.string.errorServerOutage);
            alertMessage = getString(R.string.calendarErrorMessage);
        }

        @Override
        protected Intent doInBackground(CalendarItem... params) {

            Intent intent = intentProxy.getIntent();
            if (params.length > 0) {
                final CalendarItem item = params[0];
                // Target for any item type not matched below; the course-type branch changes it to
                // the week view.
                Class<?> activityClass = LandingPageActivity.class;
                // May be null when the course is not stored locally; the extra is still added, and
                // only the exam branch checks for null.
                final Course itemCourse = coursesDb.fetchCourseByLmsId(item.getCourseId());

                intent.putExtra("course", itemCourse);
                if (item.getItemType().equals(CalendarItem.ItemType.ASSIGNMENT)) {
                    activityClass = DetailViewActivity.class;
                    Bundle parentExtras = new Bundle();
                    parentExtras.putSerializable("course", itemCourse);
                    // The detail screen receives the week view and a bundle holding the course as
                    // its "parent" and "parentExtras" extras.
                    intent.putExtra("parent", WeekViewActivity.class);
                    intent.putExtra("parentExtras", parentExtras);
                    long assignmentId = item.getItemId();
                    // With a non-positive id no lookup is made, and the detail screen opens
                    // without title or body extras.
                    if (assignmentId > 0) {
                        Assignment assignment = assignmentsDb.fetchAssignment(assignmentId);
                        if (assignment == null) {
                            // On a local miss, this course's assignments are fetched and persisted
                            // once, then the lookup is retried; a second miss returns null, which
                            // shows the generic outage alert.
                            assignmentClient.FetchAndPersist(item.getCourseId());
                            assignment = assignmentsDb.fetchAssignment(assignmentId);
                        }
                        if (assignment == null) {
                            return null;
                        }
                        intent.putExtra("title", assignment.getAssignmentTitle());
                        intent.putExtra("body", assignment.getAssignment());
                        intent.putExtra("enableZoomControls", true);
                        intent.putExtra("courseMenuFlag", true);
                        intent.putExtra("trackCreateString", gaPageAssignment);
                    }
                    trackClick(gaCategoryInteraction, gaActionCalendarNavigation, gaPageAssignment,
                            0);
                } else if (item.getItemType().equals(CalendarItem.ItemType.COURSE)) {
                    activityClass = WeekViewActivity.class;
                    trackClick(gaCategoryInteraction, gaActionCalendarNavigation, gaPageCourse, 0);
                } else if (item.getItemType().equals(CalendarItem.ItemType.DISCUSSION)) {
                    activityClass = DiscussionTopicActivity.class;

                    long threadId = item.getItemId();
                    if (threadId > 0) {
                        Topic topic = topicsDb.fetchPerThread(threadId);
                        if (topic == null) {
                            // Same single retry as for assignments: the course's discussions are
                            // fetched and persisted, then the topic is read again.
                            discussionsClient.FetchAndPersist(item.getCourseId());
                            topic = topicsDb.fetchPerThread(threadId);
                        }
                        if (topic == null) {
                            return null;
                        }
                        intent.putExtra("topicId", topic.getId());
                        // Passes the unit from CourseHierarchyUnit.getCommonUnit() alongside the
                        // topic id.
                        intent.putExtra("unit", CourseHierarchyUnit.getCommonUnit());

                    }

                    trackClick(gaCategoryInteraction, gaActionCalendarNavigation,
                            gaPageDiscussions, 0);
                } else if (item.getItemType().equals(CalendarItem.ItemType.EXAM)) {

                    // exams open no screen; an alert shows their due date instead
                    Date d = new Date(item.getDateUnix());
                    // Abbreviated month, day, year and 12-hour time with an AM/PM marker, using
                    // the device locale and the JVM default zone.
                    String dueDate = new SimpleDateFormat("MMM d, yyyy h:mma",
                            Locale.getDefault()).format(d);
                    // An exam of a course not stored locally shows its title alone, as its row does.
                    alertTitle = (itemCourse != null ? itemCourse.getCode() + " - " : "") + item.getTitle();
                    alertMessage = "Due: " + dueDate;
                    // A null result makes onPostExecute show the exam alert instead of starting an
                    // activity.
                    return null;
                }
                // Uses the class's Java package as the app package, which holds for these
                // activities in edu.solnorex.talon, the application id.
                intent.setClassName(activityClass.getPackage().getName(), activityClass.getName());
            }

            return intent;
        }

        @Override
        protected void onPostExecute(Intent result) {
            // A null intent means either a lookup miss or an exam; the alert fields set earlier
            // tell the two cases apart.
            if (result != null) {
                activityStarter.startActivity(result);
            } else {
                alertBuilder.SetTitle(alertTitle);
                alertBuilder.SetMessage(alertMessage);
                alertBuilder.ShowModal();
            }
            // Runs on both paths, so the loader shown in onPreExecute is always hidden.
            progressBuilder.loaderhide();
            removeTask(this);
        }

    }

    final class CalendarItemsMonthTask extends
            AsyncTask<DateMidnight, Void, List<DateMidnight>> {

        @Override
        protected List<DateMidnight> doInBackground(DateMidnight... params) {
            List<DateMidnight> dates = new ArrayList<DateMidnight>();

            if (params.length > 0) {
                DateMidnight startDate;

                //Look up items from two months before to two months after the given month.
                startDate = new DateMidnight(params[0].getYear(), params[0].getMonthOfYear(), 1).minusMonths(2);
                // For month 6 of a year, the range runs from day 1 of month 4 to day 1 of month 8
                // of that year, and month arithmetic rolls the year over when needed.
                DateMidnight endDate = new DateMidnight(params[0].getYear(), params[0].getMonthOfYear(), 1).plusMonths(2);


                List<CalendarItem> items = calendarItemsDb.fetchBetweenDates(startDate.toDate(),
                        endDate.toDate());
                for (CalendarItem item : items) {

                    // Each item's time becomes local midnight, so that items on the same local day
                    // give equal DateMidnight values and the contains check keeps one per day.
                    DateMidnight itemDate = new DateMidnight(item.getDateUnix(), DateTimeZone.getDefault());

                    if (!dates.contains(itemDate)) {
                        dates.add(itemDate);
                    }

                }
            }
            return dates;
        }

        @Override
        protected void onPostExecute(List<DateMidnight> result) {
            // Replaces the calendar's marked days with this range's days, then redraws.
            calendarFragment.setSelectedDates(result);
            calendarFragment.refreshView();
            removeTask(this);
        }

    }

    final class CalendarItemsTask extends AsyncTask<DateTime, Void, List<CalendarItem>> {

        /**
         * The adapter's course map, keyed by course id; the background step adds any courses it
         * looks up, and courses missing from local storage stay absent.
         */
        LongSparseArray<Course> courses;

        @Override
        protected void onPreExecute() {
            courses = calendarAdapter.getCourses();
        }

        @Override
        protected List<CalendarItem> doInBackground(DateTime... params) {
            // Stays null when no date was passed, and null is then given to the adapter.
            List<CalendarItem> items = null;
            if (params.length > 0) {
                items = calendarItemsDb.fetchForDate(params[0].toDate());
                for (CalendarItem item : items) {
                    // A negative index means the course is not cached yet, so each course id seen
                    // here is looked up at most once while it stays missing from the map.
                    if (courses.indexOfKey(item.getCourseId()) < 0) {
                        Course course = coursesDb.fetchCourseByLmsId(item.getCourseId());
                        if (course != null) {
                            courses.put(item.getCourseId(), course);
                        }
                    }
                }
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<CalendarItem> result) {

            // Hands back the map, now holding any courses looked up for this day's items, together
            // with the day's item list.
            calendarAdapter.setCourses(courses);
            calendarAdapter.setData(result);
            removeTask(this);
        }

    }

    final class CalendarTask extends AsyncTask<Void, Void, ServiceResponse<?>> {

        @Override
        protected void onPreExecute() {
            // Shows the loader only when the list is still empty, that is, before any day has been
            // listed.
            if (calendarAdapter.isEmpty()) {
                progressBuilder.loadershow();
            }
        }

        @Override
        protected ServiceResponse<?> doInBackground(Void... params) {
            return calendarClient.FetchAndPersist();
        }

        @Override
        protected void onPostExecute(ServiceResponse<?> result) {
            // A failed sync is reported, but the tasks below still run on whatever items are
            // stored locally.
            if (result.isError()) {
                errorHandler.handleResponse(result);
            }

            progressBuilder.loaderhide();
            // startingDate is midnight on the day the activity was constructed; its year and month
            // pick the range to mark.
            addTask(new CalendarItemsMonthTask().execute(startingDate));

            // Lists that same day's items, so the list matches the day the calendar first shows.
            addTask(new CalendarItemsTask().execute(startingDate.toDateTime()));

            removeTask(this);
        }
    }
}
