/*
 * Shows one course received as the "course" extra: its name, code, section, instructor, term dates
 * and a collapsible description, plus buttons that open the announcements, discussions and
 * gradebook screens for it. For a current course with a nonzero LMS id, background tasks fetch and
 * persist discussions, enrollees and announcements as soon as the screen is created. Each task
 * with a button disables that button while it runs, then re-enables it, hides its spinner and
 * passes any error response to its own handler. The gradebook fetch runs only for students and
 * only after the discussions task has finished, while faculty never see the gradebook button.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.inject.Inject;

import edu.solnorex.talon.animations.SlideUtil;
import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseInstructor;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.extensions.DateExtensions;
import edu.solnorex.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.models.ICoursesDb;
import edu.solnorex.talon.services.IAnnouncementsClient;
import edu.solnorex.talon.services.IDiscussionsClient;
import edu.solnorex.talon.services.IEnrolleesClient;
import edu.solnorex.talon.services.IGradebookClient;
import edu.solnorex.talon.services.ServiceResponse;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class CourseDetailActivity extends MenuTrackingActivity {
	@Inject
	protected IDiscussionsClient discussionsClient;
	@Inject
	protected IAnnouncementsClient announcementsClient;
	@Inject
	protected IGradebookClient gradebookClient;
	@Inject
	protected IEnrolleesClient enrolleesClient;
	@Inject
	protected ICoursesDb coursesStorage;
	@Inject
	protected ISessionHandler sessionHandler;
	@Inject
	protected IActivityStarter activityStarter;

	@Inject
	ErrorHandler discussionsErrorHandler;
	@Inject
	ErrorHandler announcementsErrorHandler;
	@Inject
	ErrorHandler gradebookErrorHandler;
	
	@InjectExtra("course")
	protected Course course;

	@InjectView(R.id.courseName)
	protected TextView courseName;
	@InjectView(R.id.courseCode)
	protected TextView courseCode;
	@InjectView(R.id.courseSection)
	protected TextView courseSection;
	@InjectView(R.id.courseTerm)
	protected TextView courseTerm;
	@InjectView(R.id.courseInstructor)
	protected TextView courseInstructor;

	/**
	 * Starts as the injected resource string and is replaced only when an instructor of type
	 * "Instructor" is found, so a course without one shows this resource text.
	 */
	@InjectResource(R.string.toBeDetermined)
	protected String instructorName;
	@InjectResource(R.string.tbdLabel)
	protected String tbdLabel;

	/**
	 * The two SlideUtil fields are set up in setupAnimations to drive the same pair of description
	 * views, one expanding and one collapsing.
	 */
	@Inject
	protected SlideUtil openingAnimation;
	@Inject
	protected SlideUtil closingAnimation;

	@InjectView(R.id.truncCourseDescription)
	protected TextView truncCourseDescription;
	@InjectView(R.id.expandedCourseDescription)
	protected TextView expandedCourseDescription;
	@InjectView(R.id.courseDescriptionButton)
	protected ToggleButton courseDescriptionButton;

	@InjectView(R.id.courseGradebookButton)
	protected Button courseGradebookButton;
	@InjectView(R.id.courseGradebookProgress)
	protected ProgressBar courseGradebookProgress;
	@InjectView(R.id.courseDiscussionsButton)
	protected Button courseDiscussionsButton;
	@InjectView(R.id.courseDiscussionsProgress)
	protected ProgressBar courseDiscussionsProgress;
	@InjectView(R.id.courseAnnouncementsButton)
	protected Button courseAnnouncementsButton;
	@InjectView(R.id.courseAnnouncementsProgress)
	protected ProgressBar courseAnnouncementsProgress;

	/**
	 * Read once in onCreate, its role string is compared against "faculty" and "student" to decide
	 * what the gradebook button, its spinner and its fetch do.
	 */
	private Authenticate profile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_detail);

		profile = sessionHandler.getProfile();

		// GONE removes the gradebook row from the layout entirely, unlike the INVISIBLE used for
		// the other spinners.
		if (profile.getRole().equals("faculty")) {
			courseGradebookProgress.setVisibility(View.GONE);
			courseGradebookButton.setVisibility(View.GONE);
		}

		courseName.setText(course.getName());
		courseCode.setText(course.getCode());
		courseSection.setText(course.getSection());

		// The first entry whose type is exactly "Instructor" wins. For example, with entries of
		// type TA, Instructor (A) and Instructor (B), the text becomes A's first and last name and
		// B is never read.
		for (CourseInstructor instructor : course.getCourseInstructors()) {
			if (instructor.getType().equals("Instructor")) {
				instructorName = instructor.getFirstName() + " " + instructor.getLastName();
				break;
			}
		}
		courseInstructor.setText(instructorName);

		// Each end of the term is formatted on its own with tbdLabel as the second argument, and
		// the two results are joined as "start - end".
		String dateStart = DateExtensions.convertDateToShortUSFormat(course.getConvertedStartDate(), tbdLabel);
		String dateEnd = DateExtensions.convertDateToShortUSFormat(course.getConvertedRealEndDate(), tbdLabel);
		courseTerm.setText(dateStart + " - " + dateEnd);

		// Both views hold the same text: the truncated one is the collapsed form, and the expanded
		// one scrolls its full text through ScrollingMovementMethod.
		truncCourseDescription.setText(course.getDescription());
		expandedCourseDescription.setText(course.getDescription());
		expandedCourseDescription.setMovementMethod(new ScrollingMovementMethod());

		// Close up description
		courseDescriptionButton.setChecked(false);
		// This wires the description views into the two animations, so it has to run before
		// ExpanderHandler can animate anything.
		setupAnimations();

		courseAnnouncementsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackClick(v);

				// The extra key "course" is the one that @InjectExtra("course") reads in this
				// class and in DiscussionsActivity.
				activityStarter.putExtra("course", course);
				activityStarter.startActivity(AnnouncementsActivity.class);
			}
		});

		courseDiscussionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackClick(v);

				activityStarter.putExtra("course", course);
				activityStarter.startActivity(DiscussionsActivity.class);
			}
		});

		courseGradebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackClick(v);

				activityStarter.putExtra("course", course);
				activityStarter.startActivity(GradebookActivity.class);
			}
		});

		// Only current courses with a known LMS id are fetched. Otherwise the spinners are hidden
		// at once, and INVISIBLE keeps their layout space; the faculty's gradebook spinner stays
		// GONE.
		if (course.getLmsId() != 0 && course.getCategory().equals("current")) {
			final class DiscussionsTask extends AsyncTask<Void, Void, ServiceResponse<?>> {

				@Override
				protected void onPreExecute() {
					// Keeps the discussions screen from being opened while its data is still being
					// fetched and persisted.
					courseDiscussionsButton.setEnabled(false);
				}

				@Override
				protected ServiceResponse<?> doInBackground(Void... params) {
					return discussionsClient.FetchAndPersist(course.getLmsId());
				}

				@Override
				protected void onPostExecute(ServiceResponse<?> result) {
					// The button is re-enabled even when the fetch failed, so the screen still
					// opens with whatever storage already holds.
					courseDiscussionsButton.setEnabled(true);
					courseDiscussionsProgress.setVisibility(View.INVISIBLE);
					
					if (result.isError()) {
						discussionsErrorHandler.handleResponse(result);
					}

					// This runs in onPostExecute on the UI thread, so the gradebook task is
					// started from the main thread and always after the discussions fetch has
					// completed.
					if (profile.getRole().equals("student")) {

						final class GradebookTask extends AsyncTask<Void, Void, ServiceResponse<?>> {

							@Override
							protected void onPreExecute() {
								courseGradebookButton.setEnabled(false);
							}

							@Override
							protected ServiceResponse<?> doInBackground(Void... params) {
								return gradebookClient.FetchAndPersist(course.getLmsId());
							}

							@Override
							protected void onPostExecute(ServiceResponse<?> result) {
								courseGradebookButton.setEnabled(true);
								courseGradebookProgress.setVisibility(View.INVISIBLE);
								
								if (result.isError()) {
									gradebookErrorHandler.handleResponse(result);
								}
							}
						}

						new GradebookTask().execute();
					}
				}
			}

			new DiscussionsTask().execute();

			// No button or spinner is tied to the enrollees fetch, and its response is dropped, so
			// a failure here is not reported.
			final class EnrolleesTask extends AsyncTask<Void, Void, Void> {

				@Override
				protected Void doInBackground(Void... params) {
					enrolleesClient.FetchAndPersist(course.getLmsId());
					return null;
				}
			}

			new EnrolleesTask().execute();

			// This runs alongside the discussions task and does not wait for it, because both are
			// started one after the other.
			final class AnnouncementsTask extends AsyncTask<Void, Void, ServiceResponse<?>> {

				@Override
				protected void onPreExecute() {
					courseAnnouncementsButton.setEnabled(false);
				}

				@Override
				protected ServiceResponse<?> doInBackground(Void... params) {
					return announcementsClient.FetchAndPersist(course.getLmsId());
				}

				@Override
				protected void onPostExecute(ServiceResponse<?> result) {
					courseAnnouncementsButton.setEnabled(true);
					courseAnnouncementsProgress.setVisibility(View.INVISIBLE);
					
					if (result.isError()) {
						announcementsErrorHandler.handleResponse(result);
					}
				}
			}

			new AnnouncementsTask().execute();
		} else {
			// For past, future or unlinked courses nothing is fetched, so the spinners are cleared
			// at once while the buttons stay enabled.
			courseDiscussionsProgress.setVisibility(View.INVISIBLE);
			courseAnnouncementsProgress.setVisibility(View.INVISIBLE);
			if (!profile.getRole().equals("faculty")) {
				courseGradebookProgress.setVisibility(View.INVISIBLE);
			}
		}

		courseDescriptionButton.requestFocus();
	}

	/**
	 * The two animations share both views and the swap and visibility flags, and differ only in
	 * setIsOpening.
	 */
	private void setupAnimations() {
		openingAnimation.setExpandedView(expandedCourseDescription);
		openingAnimation.setTruncatedView(truncCourseDescription);
		openingAnimation.setIsOpening(true);
		openingAnimation.setShouldSwap(false);
		openingAnimation.setIsVisible(false);

		closingAnimation.setExpandedView(expandedCourseDescription);
		closingAnimation.setTruncatedView(truncCourseDescription);
		closingAnimation.setIsOpening(false);
		closingAnimation.setShouldSwap(false);
		closingAnimation.setIsVisible(false);
	}

	/**
	 * The toggle's checked state picks the animation: checked expands with openingAnimation after
	 * redrawing the truncated view, and unchecked collapses with closingAnimation. Both play on
	 * the expanded view.
	 */
	public void ExpanderHandler(View v) {
		if (courseDescriptionButton.isChecked()) {
			truncCourseDescription.invalidate();
			expandedCourseDescription.startAnimation(openingAnimation);
		} else {
			expandedCourseDescription.startAnimation(closingAnimation);
		}
	}

}
