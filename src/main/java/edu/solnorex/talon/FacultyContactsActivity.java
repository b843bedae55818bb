/*
 * Lists the logged-in user's fellow instructors, grouped by current course. onCreate shows the
 * loader and starts ContactsTask, which fetches and stores the contacts, builds a flat list from
 * storage in the background and hands it to the adapter. Its onPostExecute reports the response,
 * attaches the adapter, chooses between the list and the empty label, and hides the loader.
 * Pressing back opens the landing page.
 */
package edu.solnorex.talon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseInstructor;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.models.ICourseInstructorsDb;
import edu.solnorex.talon.models.ICoursesDb;
import edu.solnorex.talon.services.IContactsClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.FacultyContactAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectView;

public class FacultyContactsActivity extends SlideMenuTrackingActivity {

    @Inject
    protected IContactsClient contactsClient;
    @Inject
    protected ICoursesDb coursesDb;
    @Inject
    protected ICourseInstructorsDb courseInstructorsDb;
    @Inject
    protected ISessionHandler sessionHandler;
    @Inject
    protected IProgressDialogBuilder progressBuilder;
    @Inject
    protected FacultyContactAdapter facultyContactAdapter;
    @Inject
    protected ErrorHandler errorHandler;
    @InjectView(R.id.contacts_faculty_course_list)
    protected ListView contactsFacultyCourseList;
    @InjectView(R.id.noFacultyContactsText)
    protected TextView noFacultyContactsLabel;

    protected Authenticate profile;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_faculty);
        setTopTitle("Contacts");
        setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_MENU);
        setCourseSubMenuFlag(false);

        // Read before the task starts; its id is used to drop the user from each course's
        // instructors.
        profile = sessionHandler.getProfile();

        progressBuilder.loadershow();
        addTask(new ContactsTask().execute());
    }
    
    @Override
	public void onBackPressed() {
    	super.onBackPressed();
    	// After the default back handling, the landing page is opened with NEW_TASK and CLEAR_TOP.
    	Intent landingPageIntent = intentProxy.getIntent(LandingPageActivity.class);
        landingPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityStarter.startActivity(landingPageIntent);
    }

    final class ContactsTask extends AsyncTask<Void, Void, ServiceResponse<?>> {

        @Override
        protected ServiceResponse<?> doInBackground(Void... params) {
            // The list is built from storage whether or not this call failed; the response is only
            // passed to the error handler.
            ServiceResponse<?> response = contactsClient.FetchAndPersist();
            List<CourseInstructor> ci = courseInstructorsDb.fetchAll();
            List<String> courseCodes = new ArrayList<String>();
            List<Course> courses = new ArrayList<Course>();
            for (CourseInstructor instructor : ci) {
                Course course = coursesDb.fetchCourseBySectionId(instructor.getSectionId());
                // Keeps courses in the "current" category whose code has not been accepted yet. A
                // course whose only instructor was the user ends up with none and its code is not
                // recorded, so a later row with the same code is checked again.
                if (course.getCategory().equals("current") && !courseCodes.contains(course.getCode())) {
                    course = removeMyselfFromCourseInstructors(course);
                    if(course.getCourseInstructors().length > 0) {
                        courses.add(course);
                        courseCodes.add(course.getCode());
                    }
                }
            }
            List<CourseInstructor> contacts = new ArrayList<CourseInstructor>();
            for (Course course : courses) {
                // Each course adds a header entry with id -1, followed by its instructors. The
                // header carries the course code in the phone extension, the start date in the
                // first name and the end date in the last name. For example, two courses with 2
                // and 1 instructors give 5 entries.
                CourseInstructor customGroupHeader = new CourseInstructor();
                customGroupHeader.setId(-1);
                customGroupHeader.setPhoneExtension(course.getCode());
                customGroupHeader.setFirstName(course.getStartDate());
                customGroupHeader.setLastName(course.getEndDate());
                contacts.add(customGroupHeader);
                final List<CourseInstructor> courseInstructors = Arrays.asList(course.getCourseInstructors());
                contacts.addAll(courseInstructors);
            }
            // Adapter data is set on the background thread, but the adapter is attached to the
            // list only in onPostExecute.
            facultyContactAdapter.setData(contacts);
            return response;
        }

        @Override
        protected void onPostExecute(ServiceResponse<?> response) {
            // Called for every response, not just for errors.
            errorHandler.handleResponse(response);
            contactsFacultyCourseList.setAdapter(facultyContactAdapter);
            if (facultyContactAdapter.isEmpty()) {
                contactsFacultyCourseList.setVisibility(View.GONE);
                noFacultyContactsLabel.setVisibility(View.VISIBLE);
            } else {
                contactsFacultyCourseList.setVisibility(View.VISIBLE);
                noFacultyContactsLabel.setVisibility(View.GONE);
            }
            progressBuilder.loaderhide();
            removeTask(this);
        }

        /**
         * Removes only the first instructor whose id equals the profile id, by copying the array
         * into a list and writing a shorter array back into the course.
         */
        private Course removeMyselfFromCourseInstructors(Course course) {
            CourseInstructor[] courseInstructors = course.getCourseInstructors();
            for(int i = 0; i < courseInstructors.length; i++){
                if(profile.getId() == courseInstructors[i].getId()){
                    List<CourseInstructor> courseInstructorList = new ArrayList<CourseInstructor>(Arrays.asList(courseInstructors));
                    courseInstructorList.remove(i);
                    course.setCourseInstructors(courseInstructorList.toArray(new CourseInstructor[] {}));
                    break;
                }
            }
            return course;
        }
    }
}
