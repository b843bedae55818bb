/*
 * Binds one contacts section per string: a section named exactly "Instructors" lists current
 * course instructors, and any other name lists every stored contact through the advisors adapter.
 * Each branch fills an injected list adapter, then shows the list widget with that adapter or,
 * when the adapter is empty, hides the widget and shows the no-contacts label instead.
 */
package edu.solnorex.talon.adapters;

import android.view.View;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Contact;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseInstructor;
import edu.solnorex.talon.models.IContactsDb;
import edu.solnorex.talon.models.ICourseInstructorsDb;
import edu.solnorex.talon.models.ICoursesDb;
import edu.solnorex.talon.adapters.TalonBaseAdapter;
import com.google.inject.Inject;

import edu.solnorex.talon.R;
import edu.solnorex.talon.widget.AbsoluteListWidget;

import java.util.ArrayList;
import java.util.List;

public class StudentContactAdapter extends TalonBaseAdapter<String>
{
	@Inject
	protected IContactsDb contactsDb;

	@Inject
	protected ICoursesDb coursesDb;

	@Inject
	protected ICourseInstructorsDb courseInstructorsDb;

	@Inject
	protected ContactInstructorsAdapter contactInstructorsAdapter;

	@Inject
	protected ContactAdvisorsAdapter contactAdvisorsAdapter;

	/**
	 * Set by populateView before either helper runs, because both helpers toggle its visibility.
	 */
	protected TextView noContactsLabel;

	public StudentContactAdapter()
	{
		super(R.layout.student_contacts_section);
	}

	@Override
	public void populateView(View v, String data)
	{
		setTextViewsText(R.id.contactType, data);

		noContactsLabel =  (TextView)v.findViewById(R.id.noContactsText);

		if (data.equals("Instructors"))
		{
			setInstructorContacts();
		}
		else
		{
			setAdvisorContacts();
		}
	}

	private void setAdvisorContacts()
	{
		List<Contact> contacts = this.contactsDb.fetchAll();

		this.contactAdvisorsAdapter.setData(contacts);

		AbsoluteListWidget advisorsWidget = (AbsoluteListWidget)row.findViewById(R.id.student_contacts_by_type);

		if(this.contactAdvisorsAdapter.isEmpty())
		{
			advisorsWidget.setVisibility(View.GONE);
			noContactsLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			advisorsWidget.setVisibility(View.VISIBLE);
			noContactsLabel.setVisibility(View.GONE);
			advisorsWidget.setAdapter(this.contactAdvisorsAdapter);
		}
	}

	private void setInstructorContacts()
	{
		List<CourseInstructor> instructors = this.courseInstructorsDb.fetchAll();
		List<CourseInstructor> currentInstructors = new ArrayList<CourseInstructor>();
		if(instructors.size() > 0)  {
			// Course codes already taken; the first instructor met for a code wins and later ones
			// for the same code are dropped.
			List<String> already = new ArrayList<String>();
			for(CourseInstructor ci : instructors) {
				Course course = this.coursesDb.fetchCourseBySectionId(ci.getSectionId());
				// Example: instructors on sections of ENG101 (current), ENG101 (current) and
				// MTH200 (another category) leave only the first; an instructor whose section has
				// no course is skipped.
				if(course != null && !already.contains(course.getCode()) && course.getCategory().equals("current")) {
					currentInstructors.add(ci);
					already.add(course.getCode());
				}
			}
		}

		this.contactInstructorsAdapter.setData(currentInstructors);

		AbsoluteListWidget instructorsWidget = (AbsoluteListWidget)row.findViewById(R.id.student_contacts_by_type);

		if(this.contactInstructorsAdapter.isEmpty())
		{
			noContactsLabel.setVisibility(View.VISIBLE);
			instructorsWidget.setVisibility(View.GONE);
		}
		else
		{
			instructorsWidget.setAdapter(this.contactInstructorsAdapter);
			instructorsWidget.setVisibility(View.VISIBLE);
			noContactsLabel.setVisibility(View.GONE);
		}
	}
}
