/*
 * Builds a tabbed contacts screen whose tabs depend on the session profile's role. Students get
 * instructors, advisors and support tabs and open on advisors; any other role gets faculty
 * advisors and tech support and opens on the first tab. A background task calls the contacts
 * client's FetchAndPersist. It then fills the contact adapter from stored contacts and the
 * instructor adapter with current courses found through stored course instructors. For faculty,
 * the signed-in member is dropped from each course's instructors. When the task ends the adapters
 * are attached, and labelVisible sets the shared empty label and background for the selected tab,
 * as it also does on each tab change.
 */
package edu.solnorex.talon;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.inject.Inject;

import edu.solnorex.talon.adapters.ContactAdapter;
import edu.solnorex.talon.adapters.CourseInstructorAdapter;
import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.contracts.Contact;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseInstructor;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.helpers.IIntentProxy;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.models.IContactsDb;
import edu.solnorex.talon.models.ICourseInstructorsDb;
import edu.solnorex.talon.models.ICoursesDb;
import edu.solnorex.talon.services.IContactsClient;
import edu.solnorex.talon.services.ServiceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class ContactsActivity extends MenuTrackingTabActivity {
	@Inject protected ICoursesDb coursesStorage;
	@Inject protected Context context;
	@Inject protected ISessionHandler sessionHandler;
	@Inject protected IContactsDb contactsStorage;
	@Inject protected IContactsClient contactsClient;
	@Inject protected ContactAdapter contactAdapter;
	@Inject protected ICourseInstructorsDb courseInstructorStorage;
	@Inject protected CourseInstructorAdapter courseInstructorAdapter;
	@Inject protected IProgressDialogBuilder progressBuilder;
	@Inject protected ErrorHandler errorHandler;
	@Inject protected IIntentProxy intentProxy;
	
	@InjectView(R.id.noContactsLabel) protected TextView noContactLabel;
	@InjectView(R.id.advisors_list) protected ListView advisorsList;	
	@InjectView(R.id.instructors_list) protected ListView instructorsList;
	@InjectView(R.id.tophost) protected LinearLayout tophost;
	@InjectResource(R.string.contactsNoContactLabel) protected String noContacts;
	@InjectResource(R.string.supportLabel) protected String supportLabel;
	@InjectResource(R.string.techSupportLabel) protected String techSupportLabel;
	@InjectResource(R.string.instructorsLabel) protected String instructorsLabel;
	@InjectResource(R.string.advisorsLabel) protected String advisorsLabel;
	@InjectResource(R.string.facultyAdvisorsLabel) protected String facultyAdvisorsLabel;
	@InjectResource(R.string.contactsNoCourseInstructorLabel) protected String noCourseInstructor;
	
	/**
	 * Codes already placed in courseList, so each course code is listed once however many stored
	 * instructors lead to it.
	 */
	private List<String> courseCodeList = new ArrayList<String>();
	private List<Course> courseList = new ArrayList<Course>();
	private TabHost contactTabHost;
	/**
	 * Read once in onCreate; its role chooses the tabs and labelVisible's branch, and its id
	 * drives removeMyselfFromCourseInstructors.
	 */
	private Authenticate profile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contacts);
				
		profile = sessionHandler.getProfile();
		contactTabHost = getTabHost();
		
		//Load the tabs
		if(profile.getRole().equals("student"))
		{
			contactTabHost.addTab(contactTabHost.newTabSpec(instructorsLabel).setIndicator(setupTabView(instructorsLabel)).setContent(instructorsList.getId()));
			contactTabHost.addTab(contactTabHost.newTabSpec(advisorsLabel).setIndicator(setupTabView(advisorsLabel)).setContent(advisorsList.getId()));		
			contactTabHost.addTab(contactTabHost.newTabSpec(supportLabel).setIndicator(setupTabView(supportLabel)).setContent(intentProxy.getIntent(SupportActivity.class)));
			// For students, index 1 is the advisors tab.
			contactTabHost.setCurrentTab(1);
		}
		else
		{
			contactTabHost.addTab(contactTabHost.newTabSpec(facultyAdvisorsLabel).setIndicator(setupTabView(facultyAdvisorsLabel)).setContent(advisorsList.getId()));
			contactTabHost.addTab(contactTabHost.newTabSpec(techSupportLabel).setIndicator(setupTabView(techSupportLabel)).setContent(intentProxy.getIntent(SupportActivity.class)));
			contactTabHost.setCurrentTab(0);
		}
		
		contactTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// The empty label and background are shared by all tabs, so they are worked out
				// again on every switch.
				trackClick(contactTabHost);
        		labelVisible();
			}
		});		
		         
		advisorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					
					Contact contact = (Contact)adapter.getItemAtPosition(position);
					activityStarter.putExtra("contact", contact);
					activityStarter.startActivity(ContactDetailActivity.class);
				}
			});
			
		// doInBackground only fills the adapters' data; the adapters are attached to their lists
		// in onPostExecute, after the empty-label checks have data to read.
		final class ContactsTask extends AsyncTask<Void, Void, ServiceResponse<?>> {
			@Override
			protected void onPreExecute() {
				progressBuilder.loadershow();
			}
							 
			@Override
			protected ServiceResponse<?> doInBackground(Void... params) {				
				// The response is kept for the error handler, and local storage is read whatever
				// the response was.
				ServiceResponse<?> serviceResponse = contactsClient.FetchAndPersist();
				contactAdapter.addData(contactsStorage.fetchAll());
				List<CourseInstructor> courseInstructors = courseInstructorStorage.fetchAll();
				
				for(CourseInstructor c : courseInstructors)
				{
					Course course = coursesStorage.fetchCourseBySectionId(c.getSectionId());
					// Only "current" courses are shown; for example, two stored instructors whose
					// sections both resolve to a course with code X add X only once.
					if(course.getCategory().equals("current") && !courseCodeList.contains(course.getCode()))
					{
						// Faculty do not see themselves among a course's instructors.
						if(profile.getRole().equals("faculty"))
							course = removeMyselfFromCourseInstructors(course);
						courseList.add(course);
						courseCodeList.add(course.getCode());
					}
				}
				courseInstructorAdapter.addData(courseList);
				return serviceResponse;
			}
 
			@Override
			protected void onPostExecute(ServiceResponse<?> result) {
				
				errorHandler.handleResponse(result);
				instructorsList.setAdapter(courseInstructorAdapter);
				advisorsList.setAdapter(contactAdapter);
				labelVisible();
				progressBuilder.loaderhide();
			}
		}
				
		new ContactsTask().execute();
	}
	
	public Course removeMyselfFromCourseInstructors(Course course)
	{
		CourseInstructor[] courseInstructors = course.getCourseInstructors();
		
		for(int i=0; i<courseInstructors.length; i++)
    	{
			// Only the first instructor whose id matches the profile id is removed, then the loop
			// stops.
			if(profile.getId() == courseInstructors[i].getId())
			{
				// Arrays.asList is fixed-size, so it is copied into an ArrayList before removing;
				// the course object itself is updated and then returned.
				List<CourseInstructor> courseInstructorsList = new ArrayList<CourseInstructor>(Arrays.asList(courseInstructors));
				courseInstructorsList.remove(i);
				course.setCourseInstructors(courseInstructorsList.toArray(new CourseInstructor[0]));
				break;
			}    	    			
    	}
		return course;
	}


	private View setupTabView(String text) {
	    
	    // Inflated with no parent so the view can be handed to the tab host as an indicator.
	    View view = LayoutInflater.from(this).inflate(R.layout.tab_background, null);
	    TextView tv = (TextView) view.findViewById(R.id.tab_text);
	    tv.setText(text);
	    return view;
	}

	// shows or hides the empty-list label and sets the background for the current tab
	public void labelVisible(){
		if(profile.getRole().equals("student"))    			
		{
			// Student tabs: 0 is instructors, shown white when empty and otherwise dark grey; 1 is
			// advisors, always white; 2 is support, with the label hidden on dark grey.
			if(contactTabHost.getCurrentTab() == 0)
			{
				noContactLabel.setText(noCourseInstructor);
				if(courseInstructorAdapter.isEmpty()){
					noContactLabel.setVisibility(View.VISIBLE);
					tophost.setBackgroundResource(R.color.white);
				}else{
					noContactLabel.setVisibility(View.GONE);
					 tophost.setBackgroundResource(R.color.dark_grey);
				}
			}
			else if(contactTabHost.getCurrentTab() == 1)
			{
				noContactLabel.setText(noContacts);
				if(contactAdapter.isEmpty()){
					noContactLabel.setVisibility(View.VISIBLE);
				}
				else{
					noContactLabel.setVisibility(View.GONE);
				}		
		    	 tophost.setBackgroundResource(R.color.white);
			}
			else if(contactTabHost.getCurrentTab() == 2)
			{
				noContactLabel.setVisibility(View.GONE);
				tophost.setBackgroundResource(R.color.dark_grey);
			}
		}
		else
		{
			// Other roles: 0 is faculty advisors, with the same colour rule as the student
			// instructors tab; 1 is tech support, with the label hidden on dark grey.
			if(contactTabHost.getCurrentTab() == 0)
			{
				noContactLabel.setText(noContacts);
				if(contactAdapter.isEmpty()){
					noContactLabel.setVisibility(View.VISIBLE);
					tophost.setBackgroundResource(R.color.white);
				}
				else
				{
					noContactLabel.setVisibility(View.GONE);
					tophost.setBackgroundResource(R.color.dark_grey);
				}
			}
			else if (contactTabHost.getCurrentTab() == 1)
			{
				noContactLabel.setVisibility(View.GONE);
				tophost.setBackgroundResource(R.color.dark_grey);
			}
		}
}	

}
