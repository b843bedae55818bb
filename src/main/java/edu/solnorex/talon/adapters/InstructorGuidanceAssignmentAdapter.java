/*
 * Shows a mixed list of week overviews, exams, instructor guidance and assignments, and picks the
 * layout and click action from each item's runtime type. Week overviews, guidance and assignments
 * open DetailViewActivity with a title, a body and a tracking string. Exams open
 * QuizInstructionsActivity instead. Every click also passes the course injected from the "course"
 * extra, which all rows share. getView inflates a new view each time and ignores convertView, and
 * data comes in through setData, which clears first, or through addData.
 */
package edu.solnorex.talon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Assignment;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.Exam;
import edu.solnorex.talon.contracts.InstructorGuidance;
import edu.solnorex.talon.contracts.Schedule;
import edu.solnorex.talon.contracts.WeekOverview;
import edu.solnorex.talon.extensions.DateExtensions;
import com.telritia.ui.talon.helpers.IActivityStarter;
import com.google.inject.Inject;

import edu.solnorex.talon.DetailViewActivity;
import edu.solnorex.talon.QuizInstructionsActivity;
import edu.solnorex.talon.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;

/**
 * Adapter for displaying week overviews, exams, instructor guidance and assignments.
 * <p>
 * Each list item gets a layout depending on its model. For items of any other type, null is returned.
 * </p>
 * 
 */
public class InstructorGuidanceAssignmentAdapter extends ArrayAdapter<Serializable> {

	/****************
	 * Fields *
	 ****************/

	@InjectExtra("course")
	protected Course course;

	/******************
	 * Resources *
	 *****************/

	@InjectResource(R.string.assignmentTitle)
	protected String assignmentTitle;

	@InjectResource(R.string.instructorGuidanceTitle)
	protected String instructorGuidanceTitle;

	@InjectResource(R.string.weekOverviewTitle)
	protected String weekOverviewTitle;

	/**
	 * Tracking strings sent to the detail screen as trackCreateString, one for each kind of detail
	 * item.
	 */
	@InjectResource(R.string.GAPageWeeklyOverview)
	protected String gaWeekOverviewString;

	@InjectResource(R.string.GAPageInstructorGuidanceList)
	protected String gaInstructorGuidanceListString;

	@InjectResource(R.string.GAPageAssignmentList)
	protected String gaAssignmentListString;

	/******************
	 * Handlers *
	 *****************/

	@Inject
	protected LayoutInflater inflater;

	/**
	 * Both click paths use this starter, putting their extras on it right before startActivity.
	 */
	@Inject
	protected IActivityStarter activityStarter;

	@Inject
	public InstructorGuidanceAssignmentAdapter(Context context) {
		// Resource id 0 is passed because getView inflates its own layouts and never uses the
		// ArrayAdapter default layout.
		super(context, 0);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return Instructor guidance or assignment cell and maps the onClick to launch detail view activity.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;

		Serializable instructorGuidanceOrAssignment = getItem(position);

		// The type checks run in this order, and an object that matches none of the four falls
		// through to return null.
		if (instructorGuidanceOrAssignment instanceof WeekOverview) {
			WeekOverview weekOverview = ((WeekOverview) instructorGuidanceOrAssignment);
			view = inflater.inflate(R.layout.week_instructor_guidance_cell, parent, false);
			((TextView) view.findViewById(R.id.gridItemTitle)).setText(weekOverviewTitle);

			// The fixed week overview title heads both the cell and the detail screen, and the
			// overview's text is the body.
			setDetailClickListener(view, weekOverview.getText(), weekOverviewTitle, gaWeekOverviewString);
		}
		else if (instructorGuidanceOrAssignment instanceof Exam) {

			final Exam exam = ((Exam) instructorGuidanceOrAssignment);
			view = inflater.inflate(R.layout.week_assignment_cell, parent, false);
			((TextView) view.findViewById(R.id.assignmentTitle)).setText(exam.getTitle());

			String assignmentDescription = null;

			Date dueDate = null;

			final Schedule schedule = exam.getSchedule();

			// A due date is shown only when the schedule exists and its due-date string is
			// non-empty.
			if (schedule != null && schedule.getDueDate() != null && schedule.getDueDate().length() > 0) {

				dueDate = DateExtensions.convertIso8601UTCToDate(schedule.getDueDate());

				// Exams use the shared DateExtensions short format with null as the second
				// argument, while assignments format their date inline below.
				assignmentDescription = DateExtensions.convertDateToShortSillyUSFormat(dueDate, null);
			}

			TextView dueDateTextView = (TextView) view.findViewById(R.id.assignment_due_date);
			if (assignmentDescription != null) {
				dueDateTextView.setText(assignmentDescription);
				dueDateTextView.setVisibility(View.VISIBLE);
			}
			else {
				// INVISIBLE hides the text but keeps its space in the cell, unlike GONE.
				dueDateTextView.setVisibility(View.INVISIBLE);
			}

			// Exam cells skip the detail screen and go to the quiz instructions screen.
			setExamClickListener(view, exam);
		}
		else if (instructorGuidanceOrAssignment instanceof InstructorGuidance) {

			InstructorGuidance instructorGuidance = ((InstructorGuidance) instructorGuidanceOrAssignment);
			view = inflater.inflate(R.layout.week_instructor_guidance_cell, parent, false);
			((TextView) view.findViewById(R.id.gridItemTitle)).setText(instructorGuidanceTitle);

			setDetailClickListener(view, instructorGuidance.getInstructorGuidance(), instructorGuidanceTitle, gaInstructorGuidanceListString);
		}
		else if (instructorGuidanceOrAssignment instanceof Assignment) {
			final Assignment assignment = ((Assignment) instructorGuidanceOrAssignment);
			view = inflater.inflate(R.layout.week_assignment_cell, parent, false);
			((TextView) view.findViewById(R.id.assignmentTitle)).setText(assignment.getAssignmentTitleStripped());

			// The detail screen is titled with the generic assignment title string, not the
			// stripped assignment title shown in the cell.
			final String title = assignmentTitle;
			final String body = assignment.getAssignment();

			String assignmentDescription = null;
			Date dueDate = null;

			final Schedule schedule = assignment.getSchedule();

			if (schedule != null && schedule.getDueDate() != null && schedule.getDueDate().length() > 0) {

				dueDate = DateExtensions.convertIso8601UTCToDate(schedule.getDueDate());

				// Gives month/day/two-digit year and 12-hour time, lowercased so the marker reads
				// am or pm, using the device locale and the default time zone.
				assignmentDescription = new SimpleDateFormat("M/d/yy h:mm a", Locale.getDefault()).format(dueDate).toLowerCase(Locale.getDefault());
			}

			TextView dueDateTextView = (TextView) view.findViewById(R.id.assignment_due_date);
			if (assignmentDescription != null) {
				dueDateTextView.setText(assignmentDescription);
				dueDateTextView.setVisibility(View.VISIBLE);
			}
			else {
				dueDateTextView.setVisibility(View.INVISIBLE);
			}

			setDetailClickListener(view, body, title, gaAssignmentListString);
		}
		else {
			return null;
		}

		return view;
	}

	/************************
	 * Click Listener *
	 ************************/

	/**
	 * Adds click listener to view that launches the quiz instructions activity for the exam.
	 * 
	 * @param view
	 * @param exam
	 */
	private void setExamClickListener(View view, final Exam exam) {
		// Puts the exam and the course on the starter with isRestarting false, then opens the quiz
		// instructions screen.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				activityStarter.putExtra("exam", exam);
				activityStarter.putExtra("course", course);
				activityStarter.putExtra("isRestarting", false);
				activityStarter.startActivity(QuizInstructionsActivity.class);
			}
		});
	}

	/**
	 * Body, title and tracking string are captured when the cell is bound, while course is read at
	 * click time. Zoom controls and the course menu flag are always set to true for these detail
	 * screens.
	 */
	private void setDetailClickListener(View view, final String body, final String title, final String trackingString) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Pass the string to the new activity.
				activityStarter.putExtra("title", title);
				activityStarter.putExtra("body", body);
				activityStarter.putExtra("enableZoomControls", Boolean.TRUE);
				activityStarter.putExtra("courseMenuFlag", Boolean.TRUE);
				activityStarter.putExtra("course", course);
				activityStarter.putExtra("trackCreateString", trackingString);
				activityStarter.startActivity(DetailViewActivity.class);
			}
		});
	}

	/***********************
	 * Data Storage *
	 ***********************/

	public void addData(List<Serializable> data) {
		// Inserts each item at an index that rises from 0, so new items go in front of those
		// already held but keep their own order, e.g. existing [X] plus [A, B] gives [A, B, X].
		int position = 0;
		for (Serializable viewData : data) {
			// Add data in order, starting at position 0.
			insert(viewData, position++);
		}
	}

	/**
	 * Clears and adds data to the adapter.
	 * 
	 * @param data
	 *            Allowed models are {@link WeekOverview}, {@link Exam}, {@link InstructorGuidance}, {@link Assignment}.
	 */
	public void setData(List<Serializable> data) {
		// Clearing first means the index-0 inserts land in an empty list, so the adapter ends up
		// holding exactly the given items in order.
		clear();
		addData(data);
	}
}
