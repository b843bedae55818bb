/*
 * Drives the gradebook screen and the instructor feedback screen it opens. Each test starts from
 * the server state set up before every test. The open helper builds the gradebook for a course
 * passed as the "course" extra and waits for its fetch. The tap helper finds a grade's text among
 * the section rows, clicks that row in the nested grade list and builds the feedback screen from
 * the intent the click started. Assertions read the screen's fields and adapters directly: the
 * course header, the grade to date, one adapter item per section, and each section's rows as a
 * title followed by points.
 */
package edu.solnorex.talon;

import static edu.solnorex.talon.JobTestSupport.STUDENT;
import static edu.solnorex.talon.JobTestSupport.STUDENT_PASSWORD;
import static edu.solnorex.talon.JobTestSupport.findText;
import static edu.solnorex.talon.JobTestSupport.settle;
import static edu.solnorex.talon.JobTestSupport.texts;
import static edu.solnorex.talon.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.Grade;
import edu.solnorex.talon.contracts.Gradebook;
import edu.solnorex.talon.models.IGradebookDb;

/** The gradebook and a grade's instructor feedback. */
@RunWith(RobolectricTestRunner.class)
public class GradebookJobsTest {
	/**
	 * Course id passed to JobTestSupport.course for the course whose gradebook holds three weekly
	 * sections; the empty-gradebook and failed-fetch tests use other ids.
	 */
	private static final long ENG122 = 7401;

	/**
	 * Called before every test, so each test works against the server freshServer sets up rather
	 * than whatever an earlier test changed.
	 */
	@Before
	public void freshServer() {
		JobTestSupport.freshServer();
	}

	/** The sub-menu's gradebook, its fetch done. */
	private static GradebookActivity open(Course course) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GradebookActivity.class);
		intent.putExtra("course", course);
		// setup() runs the activity through create, start and resume, which is where the fetch
		// begins; settle is called before any field is read.
		GradebookActivity gradebook = Robolectric.buildActivity(GradebookActivity.class, intent).setup().get();
		settle(gradebook);
		return gradebook;
	}

	/** Taps the grade with the title in the gradebook's rows and opens the screen it starts. */
	private static InstructorFeedbackActivity tap(GradebookActivity gradebook, String title) {
		View row = findText(gradebook.gradebookList, title);
		// The found text sits in a grade row whose parent is the section's own ListView of grades,
		// nested inside a gradebookList row, so two getParent calls reach that inner list.
		ListView grades = (ListView) row.getParent().getParent();
		// The row's index among the inner list's children stands in for the item position, which
		// equals the adapter position only while that list shows its rows from the first one.
		grades.performItemClick((View) row.getParent(), grades.indexOfChild((View) row.getParent()), 0);
		// getNextStartedActivity takes the intent the click queued; if the click started nothing
		// it returns null and getComponent fails the test.
		Intent intent = shadowOf(gradebook).getNextStartedActivity();
		assertEquals(InstructorFeedbackActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(InstructorFeedbackActivity.class, intent).setup().get();
	}

	/** The course, the grade to date and the graded items by section. */
	@Test
	public void gradebookShowsTheGradeToDateAndTheGradesBySection() {
		// The course carries the student's credentials and the ENG122 id; open waits until its
		// fetch is done.
		GradebookActivity gradebook = open(JobTestSupport.course(STUDENT, STUDENT_PASSWORD, ENG122));

		assertEquals("English Composition I", gradebook.courseName.getText().toString());
		assertEquals("89.0%", gradebook.gradeToDateLabel.getText().toString()); // 89 of 100 graded points
		assertEquals(View.GONE, gradebook.noContentLabel.getVisibility());
		// One adapter item per section, titled Week 1 to Week 3 in that order.
		assertEquals(3, gradebook.gradebookAdapter.getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals("Week " + (i + 1), gradebook.gradebookAdapter.getItem(i).getTitle());
		}
		// A section's row lists its title, then each graded item's title followed by
		// points/possible; for example, 44 points of 50 are shown as "44/50".
		assertEquals(Arrays.asList("Week 1", "Personal Narrative Draft", "44/50", "Syllabus Quiz", "10/10", "Week 1 Discussion", "18/20"),
				texts(gradebook.gradebookList.getChildAt(0)));
	}

	/** A tapped grade opens its feedback; an ungraded item without comments shows "--/100" and no feedback. */
	@Test
	public void tappedGradeOpensTheInstructorFeedback() {
		GradebookActivity gradebook = open(JobTestSupport.course(STUDENT, STUDENT_PASSWORD, ENG122));

		InstructorFeedbackActivity feedback = tap(gradebook, "Personal Narrative Draft");
		assertEquals("Week 1", feedback.feedbackWeek.getText().toString());
		assertEquals("Personal Narrative Draft", feedback.feedbackTypeTextView.getText().toString());
		assertEquals("44/50", feedback.gradeTextView.getText().toString());
		// Only the opening of the feedback text is compared, so the rest of the comment can change
		// without breaking this test.
		assertTrue(feedback.instructorfeedback.getText().toString().startsWith("Vivid details in the opening."));

		InstructorFeedbackActivity ungraded = tap(gradebook, "Narrative Essay");
		// An item with no points shows dashes in front of its points possible, and an item without
		// comments leaves the feedback text empty.
		assertEquals("--/100", ungraded.gradeTextView.getText().toString());
		assertEquals("", ungraded.instructorfeedback.getText().toString());
	}

	/** A course without grades shows the empty label. */
	@Test
	public void courseWithoutGradesShowsTheEmptyLabel() {
		// A course id with no grades: the empty label shows and the adapter holds no sections.
		GradebookActivity gradebook = open(JobTestSupport.course(STUDENT, STUDENT_PASSWORD, 7404));
		assertEquals(View.VISIBLE, gradebook.noContentLabel.getVisibility());
		assertEquals(0, gradebook.gradebookAdapter.getCount());
	}

	/** A failed fetch shows the error and keeps the stored gradebook. */
	@Test
	public void failedFetchKeepsTheStoredGradebook() {
		// Signs in directly, because this test builds its Course by hand instead of through
		// JobTestSupport.course.
		JobTestSupport.signIn(STUDENT, STUDENT_PASSWORD);
		// stored on an earlier visit to a course the server no longer knows (404)
		Course gone = new Course();
		gone.setLmsId(7499);
		gone.setName("Retired course");
		Grade grade = new Grade();
		grade.setTitle("Stored essay");
		grade.setParentItemTitle("Week 1");
		grade.setPoints(9.0);
		grade.setPointsPossible(10.0);
		grade.setCourseId(7499);
		Gradebook stored = new Gradebook();
		stored.setCourseId(7499);
		stored.setWeightedGrade(90);
		stored.setGrades(new Grade[] { grade });
		// Stored before the screen opens, so the gradebook has a local copy to fall back on when
		// the fetch for 7499 fails.
		JobTestSupport.inject(IGradebookDb.class).addGradebook(stored);

		GradebookActivity gradebook = open(gone);
		// The alert's title is the app's unknownErrorTitle string, resolved through the
		// application's resources.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unknownErrorTitle),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// One section, Week 1, taken from the stored grade's parent item title, still shows the
		// stored row after the error.
		assertEquals(1, gradebook.gradebookAdapter.getCount());
		assertTrue(texts(gradebook.gradebookList.getChildAt(0)).contains("Stored essay"));
	}
}
