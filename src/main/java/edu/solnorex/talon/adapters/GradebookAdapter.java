/*
 * Fills each gradebook row with a section title and a nested list of that section's grades, read
 * from the injected grade store by the row's course id and title. Every populateView call takes a
 * new GradeAdapter from the context-scoped provider and binds it to the row's inner list. Clicking
 * a grade puts its comments, title, parent title, formatted score and the course on the activity
 * starter, then opens the feedback screen.
 */
package edu.solnorex.talon.adapters;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.Grade;
import edu.solnorex.talon.contracts.GradebookItem;
import edu.solnorex.talon.models.IGradeDb;
import edu.solnorex.talon.adapters.TalonBaseAdapter;
import com.telritia.ui.talon.helpers.IActivityStarter;
import com.google.inject.Inject;

import edu.solnorex.talon.InstructorFeedbackActivity;
import edu.solnorex.talon.R;
import edu.solnorex.talon.widget.AbsoluteListWidget;

import roboguice.inject.ContextScopedProvider;

public class GradebookAdapter extends TalonBaseAdapter<GradebookItem> {

	/******************
	 * Handlers *
	 *****************/

	@Inject
	protected Context context;

	@Inject
	protected IGradeDb gradeStorage;

	@Inject
	protected ContextScopedProvider<GradeAdapter> gradeAdapterProvider;

	@Inject
	protected IActivityStarter activityStarter;

	/**
	 * Set only through setCourse and read when a grade is clicked, not when rows are built, so a
	 * click sends whatever course was stored last, or null.
	 */
	protected Course course;

	/**
	 * Assigns the course to this adapter.
	 * 
	 * @param course
	 */
	public void setCourse(Course course) {
		this.course = course;
	}

	@Inject
	public GradebookAdapter() {
		// Passes the gradebook row layout id to the base class.
		super(R.layout.gradebook_row);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * Sets up the grades for the week of a course.
	 * </p>
	 */
	@Override
	public void populateView(View gradebookView, final GradebookItem viewData) {
		// Set the title.
		setTextViewsText(R.id.section_title, viewData.getTitle());

		// Setup the listview
		GradeAdapter gradeAdapter = gradeAdapterProvider.get(context);
		// Grades are fetched again on every bind, keyed by the item's course id with the item's
		// title as the parent title.
		gradeAdapter.addData(gradeStorage.fetchGradesPerCourseAndParentTitle(
				viewData.getCourseId(), viewData.getTitle()));
		AbsoluteListWidget gradesListView = (AbsoluteListWidget) gradebookView
				.findViewById(R.id.grade_list);
		gradesListView.setAdapter(gradeAdapter);
		gradesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked item comes back from the inner list's adapter, so it is the Grade
				// the GradeAdapter holds at that position.
				Grade selectedGrade = (Grade) parent
						.getItemAtPosition(position);
				activityStarter.putExtra("instructorFeedback",
						selectedGrade.getComments());
				activityStarter.putExtra("feedbackType",
						selectedGrade.getTitle());
				activityStarter.putExtra("week",
						selectedGrade.getParentItemTitle());
				// The score travels as text, e.g. 8.0 of 10.0 gives "8/10", 8.5 of 10.0 gives
				// "8.5/10", and a null score gives "--/10".
				activityStarter.putExtra(
						"grade",
						pointFormatter(selectedGrade.getPoints()) + "/"
								+ pointFormatter(selectedGrade.getPointsPossible()));
				activityStarter.putExtra("course", course);
				activityStarter.putExtra("courseMenuFlag", true);
				activityStarter.startActivity(InstructorFeedbackActivity.class);
			}

		});

	}

	/**
	 * Drops the fraction only when the value is whole, comparing it with its int part: 7.0 gives
	 * "7", 7.25 gives "7.25", and null gives "--".
	 */
	public String pointFormatter(Double points) {
		if (points == null) {
			return "--";
		}
		return points - points.intValue() == 0 ? String.valueOf(points
				.intValue()) : points.toString();
	}
}
