/*
 * Drives the quiz screens of the seeded course under Robolectric. The instructions screen fetches
 * or resumes an attempt, the question screen saves each answer and moves on section by section,
 * and the review lists the answers, opens the edit screen and submits to the summary. Before each
 * test the student signs in on a fresh server, and the exam is taken the way the week view hands
 * it over, after the unit's fetch. Each screen is built from the intent the previous one started,
 * so the tests follow a user's order. savedQuestions reads the answers back through the clients,
 * so the checks cover what the server stored and not only what the screens show.
 */
package edu.solnorex.talon;

import static edu.solnorex.talon.JobTestSupport.STUDENT;
import static edu.solnorex.talon.JobTestSupport.STUDENT_PASSWORD;
import static edu.solnorex.talon.JobTestSupport.course;
import static edu.solnorex.talon.JobTestSupport.freshServer;
import static edu.solnorex.talon.JobTestSupport.inject;
import static edu.solnorex.talon.JobTestSupport.next;
import static edu.solnorex.talon.JobTestSupport.press;
import static edu.solnorex.talon.JobTestSupport.settle;
import static edu.solnorex.talon.JobTestSupport.shownAlert;
import static edu.solnorex.talon.JobTestSupport.text;
import static edu.solnorex.talon.JobTestSupport.waitForAlert;
import static edu.solnorex.talon.JobTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.Exam;
import edu.solnorex.talon.contracts.ExamAttemptWithToken;
import edu.solnorex.talon.contracts.ExamIdIdPair;
import edu.solnorex.talon.contracts.ExamPostToken;
import edu.solnorex.talon.contracts.ExamQuestionBase;
import edu.solnorex.talon.contracts.ExamQuestionFillInTheBlank;
import edu.solnorex.talon.contracts.ExamQuestionManyMultipleChoice;
import edu.solnorex.talon.contracts.ExamQuestionMatching;
import edu.solnorex.talon.contracts.ExamQuestionMultipleChoice;
import edu.solnorex.talon.contracts.ExamQuestionShortEssay;
import edu.solnorex.talon.contracts.ExamQuestionTrueFalse;
import edu.solnorex.talon.contracts.ExamQuestions;
import edu.solnorex.talon.models.IExamsDb;
import edu.solnorex.talon.server.StandInServer;
import edu.solnorex.talon.services.IExamQuestionsClient;
import edu.solnorex.talon.services.IExamsClient;
import edu.solnorex.talon.services.IUnitsClient;
import edu.solnorex.talon.widget.LinearListView;

/**
 * The quizzes of ENG 122 (seed): 5301 "Thesis Practice Quiz" in Week 3 (retakeable, every kind of
 * question, sections 5311 and 5312), 5201 "Writing Basics Quiz" in Week 3 (not retakeable, not yet taken) and
 * 5101 "Syllabus Quiz" in Week 1 (not retakeable, finished by the student).
 */
@RunWith(RobolectricTestRunner.class)
public class QuizJobsTest {
	/**
	 * The course with LMS id 7401, loaded for the student before each test. Its LMS id goes into
	 * every client call and, with the course itself, into each instructions intent.
	 */
	private Course course;

	@Before
	public void signInWithCourses() {
		freshServer();
		course = course(STUDENT, STUDENT_PASSWORD, 7401);
	}

	@Test
	public void takeQuizThroughEveryKindOfQuestion() {
		// isRestarting false is the week view's start; the summary's Retake passes true.
		Activity screen = start(exam(4103, 5301), false);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) screen.findViewById(R.id.quizParametersText)).getLastLoadDataWithBaseURL();
		assertTrue("the page is loaded as it is, not URL-encoded", page != null && page.data.contains("Practice with every kind of question."));
		screen.findViewById(R.id.quizStartButton).performClick();

		QuizQuestionActivity question = next(screen, QuizQuestionActivity.class);
		assertEquals("1 of 4", text(question, R.id.quizQuestionNumberText));
		save(question); // nothing chosen
		// Saving with nothing chosen stops at the error alert and does not move on.
		press(waitForAlert(question.getString(R.string.quizErrorMessage)), DialogInterface.BUTTON_POSITIVE);
		choose(question, 2); // multiple choice: choice 2
		question = saved(question);
		choose(question, 2); // true/false: False
		question = saved(question);
		choose(question, 1, 3); // many multiple choice: choices 1 and 3
		question = saved(question);
		type(question, "reason"); // fill in the blank
		question = saved(question);
		// Numbering restarts for each section: the first had four questions and this one has
		// three, seven in all.
		assertEquals("1 of 3", text(question, R.id.quizQuestionNumberText)); // section 2
		match(question, "2", "1", "4"); // matching: no premise 4
		save(question);
		press(waitForAlert(question.getString(R.string.quizAnswerNotInRange)), DialogInterface.BUTTON_POSITIVE);
		match(question, "2", "1", "08"); // a leading zero: 8, no premise 8
		save(question);
		press(waitForAlert(question.getString(R.string.quizAnswerNotInRange)), DialogInterface.BUTTON_POSITIVE);
		// An empty entry is caught as an incomplete answer before the duplicate check.
		match(question, "2", "", "3");
		save(question);
		press(waitForAlert(question.getString(R.string.quizCompleteAnswer)), DialogInterface.BUTTON_POSITIVE);
		// Two choices given premise 2 are caught as a duplicate.
		match(question, "2", "2", "3");
		save(question);
		press(waitForAlert(question.getString(R.string.quizDuplicateAnswer)), DialogInterface.BUTTON_POSITIVE);
		match(question, "2", "1", "3"); // each choice gets the number of its premise
		question = saved(question);
		type(question, "Cities should tax pollution because it harms health.");
		question = saved(question);
		// On the last question the save button reads as save and review.
		assertEquals(question.getString(R.string.quizBtnSaveAndReview), text(question, R.id.quizButtonSaveAndNext));
		type(question, "Many of us scroll past facts every day.");
		save(question);

		QuizReviewActivity review = next(question, QuizReviewActivity.class);
		ListView rows = (ListView) review.findViewById(R.id.quizReviewList);
		// Seven rows: the first section's four questions, then the second section's three.
		assertEquals(7, rows.getAdapter().getCount());
		for (int i = 0; i < 7; i++) {
			assertEquals(review.getString(R.string.quizReviewAnswered), rowText(rows, i, R.id.quizReviewAnswered));
		}
		// Read from the server in section order, so index 0 to 6 match the questions as they were
		// answered.
		List<ExamQuestionBase> saved = savedQuestions(review);
		assertEquals(Long.valueOf(2), ((ExamQuestionMultipleChoice) saved.get(0)).getAnswer());
		assertEquals(Long.valueOf(2), ((ExamQuestionTrueFalse) saved.get(1)).getAnswer());
		assertArrayEquals(new long[] { 1, 3 }, ((ExamQuestionManyMultipleChoice) saved.get(2)).getAnswer());
		assertEquals("reason", ((ExamQuestionFillInTheBlank) saved.get(3)).getAnswer());
		// The first choice, id 11, got 2, the second, id 12, got 1, and the third, id 13, got 3.
		// Listed by premise that reads 1:12 2:11 3:13.
		assertEquals("1:12 2:11 3:13", pairs((ExamQuestionMatching) saved.get(4)));
		assertEquals("Cities should tax pollution because it harms health.", ((ExamQuestionShortEssay) saved.get(5)).getAnswer());

		// With every question answered, Submit goes straight to the summary without the
		// are-you-sure alert shown in the review test.
		review.findViewById(R.id.quizButtonSubmit).performClick();
		QuizSummaryActivity summary = next(review, QuizSummaryActivity.class);
		assertEquals(summary.getString(R.string.quizSummaryMessageText), text(summary, R.id.quizSummaryMessage));
		// The exam is retakeable, so Retake shows even after submitting.
		assertEquals(View.VISIBLE, summary.findViewById(R.id.quizButtonRetake).getVisibility());
		settle(review, summary);
	}

	@Test
	public void openAttemptIsResumedWithItsSavedAnswers() {
		Activity screen = start(exam(4103, 5201), false); // not retakeable
		screen.findViewById(R.id.quizStartButton).performClick();
		QuizQuestionActivity question = next(screen, QuizQuestionActivity.class);
		// The attempt id comes from the question screen's intent and is compared when the quiz is
		// resumed.
		long attempt = ((ExamAttemptWithToken) question.getIntent().getSerializableExtra("attempt")).getId();
		choose(question, 2);
		saved(question); // then the student leaves the quiz

		// The attempt is still open, so the instructions screen stays rather than jumping to a
		// summary.
		screen = start(exam(4103, 5201), false);
		assertNull(shadowOf(screen).getNextStartedActivity()); // unfinished: no summary yet
		screen.findViewById(R.id.quizStartButton).performClick();
		question = next(screen, QuizQuestionActivity.class);
		// Same attempt id: the open attempt is resumed, not replaced by a new one.
		assertEquals(attempt, ((ExamAttemptWithToken) question.getIntent().getSerializableExtra("attempt")).getId());
		// Row 2 is checked, so the saved choice came back from the server.
		assertEquals(2, ((ListView) question.findViewById(R.id.multipleChoiceListView)).getCheckedItemPosition());
		settle(screen, question);
	}

	@Test
	public void startAgainAfterAFailedSectionTakesEachSectionOnce() {
		// The server object whose data this test edits while the app's tasks run.
		StandInServer server = StandInServer.startOnce();
		Activity screen = start(exam(4103, 5301), false);
		ArrayNode sections = sections(server, 5301);
		// Part B is kept so it can be put back after the failed start.
		JsonNode partB = sections.get(1);
		int[] started = { 0 };
		// Each task is counted and then run on AsyncTask.SERIAL_EXECUTOR, so the app's tasks keep
		// their order while the test changes data between them.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			if (++started[0] == 3) { // the questions' task, after the attempt's and the sections': Part B is gone
				// The removal holds the server's monitor, as the re-add below does.
				synchronized (server) {
					sections.remove(1);
				}
			}
			AsyncTask.SERIAL_EXECUTOR.execute(task);
		});
		screen.findViewById(R.id.quizStartButton).performClick();
		// A start that finds a section missing ends in the started-problem alert, and no question
		// screen opens.
		press(waitForAlert(screen.getString(R.string.quizStartedProblemMessage)), DialogInterface.BUTTON_POSITIVE);
		synchronized (server) {
			sections.add(partB);
		}
		// With Part B back, the question list holds two entries, the exam's two sections, each
		// once, so the failed start left nothing doubled or missing.
		screen.findViewById(R.id.quizStartButton).performClick();
		QuizQuestionActivity question = next(screen, QuizQuestionActivity.class);
		assertEquals(2, ((List<?>) question.getIntent().getSerializableExtra("questionList")).size());
		settle(screen, question);
	}

	@Test
	public void changeAnswersFromTheReview() {
		Activity screen = start(exam(4103, 5301), false);
		screen.findViewById(R.id.quizStartButton).performClick();
		QuizQuestionActivity question = next(screen, QuizQuestionActivity.class);
		// Four skips pass the first section and land on the matching question, the first of the
		// second section.
		for (int i = 0; i < 4; i++) {
			question = skipped(question);
		}
		match(question, "2", "1", "3");
		// Saves the matching answer, then skips the essay after it. The skip below on the last
		// question opens the review.
		question = skipped(saved(question));
		question.findViewById(R.id.quizButtonSkip).performClick();
		QuizReviewActivity review = next(question, QuizReviewActivity.class);
		// Row 0 was skipped and row 4 was saved, and the review tells them apart.
		assertEquals(review.getString(R.string.quizReviewNotAnswered), rowText(rows(review), 0, R.id.quizReviewAnswered));
		assertEquals(review.getString(R.string.quizReviewAnswered), rowText(rows(review), 4, R.id.quizReviewAnswered));
		review.findViewById(R.id.quizButtonSubmit).performClick(); // with unanswered questions it asks first
		press(waitForAlert(review.getString(R.string.quizReviewAreYouSureMessage)), DialogInterface.BUTTON_NEGATIVE);
		// Answering No to the are-you-sure alert keeps the review open without submitting.
		assertNull(shadowOf(review).getNextStartedActivity());

		QuizEditActivity edit = edit(review, 4); // matching: shows what was typed
		assertEquals("2 1 3", matched(edit));
		match(edit, "1", "2", "4"); // no premise 4: nothing is saved
		save(edit);
		// In the edit screen a bad number brings up the edit's are-you-sure alert, and No keeps
		// the edit open so the answer can be corrected.
		press(waitForAlert(edit.getString(R.string.quizEditAreYouSureMessage)), DialogInterface.BUTTON_NEGATIVE);
		match(edit, "1", "2", "08"); // a leading zero: 8, no premise 8
		save(edit);
		press(waitForAlert(edit.getString(R.string.quizEditAreYouSureMessage)), DialogInterface.BUTTON_NEGATIVE);
		// Each choice now gets the premise with its own number, which is stored as 1:11 2:12 3:13.
		match(edit, "1", "2", "3");
		save(edit);
		review = next(edit, QuizReviewActivity.class);
		assertEquals("1:11 2:12 3:13", pairs((ExamQuestionMatching) savedQuestions(review).get(4)));
		edit = edit(review, 4);
		// The edit screen shows the numbers that were saved, not the ones first typed.
		assertEquals("1 2 3", matched(edit));
		save(edit);
		review = next(edit, QuizReviewActivity.class);

		edit = edit(review, 0); // multiple choice, unanswered
		save(edit);
		press(waitForAlert(edit.getString(R.string.quizEditAreYouSureMessage)), DialogInterface.BUTTON_POSITIVE); // Yes: back to the review unsaved
		review = next(edit, QuizReviewActivity.class);
		assertEquals(review.getString(R.string.quizReviewNotAnswered), rowText(rows(review), 0, R.id.quizReviewAnswered));
		edit = edit(review, 0);
		// Row 3 is chosen, and the saved answer reads back as 3.
		choose(edit, 3);
		save(edit);
		review = next(edit, QuizReviewActivity.class);
		assertEquals(review.getString(R.string.quizReviewAnswered), rowText(rows(review), 0, R.id.quizReviewAnswered));
		assertEquals(Long.valueOf(3), ((ExamQuestionMultipleChoice) savedQuestions(review).get(0)).getAnswer());

		// the attempt is submitted elsewhere: the stand-in refuses the change, Skip returns to the review
		ExamAttemptWithToken attempt = (ExamAttemptWithToken) review.getIntent().getSerializableExtra("attempt");
		ExamPostToken token = new ExamPostToken();
		token.setExamToken(attempt.getExamToken());
		// Completes the attempt through the client with the attempt's exam token, without going
		// through the screens.
		inject(IExamsClient.class).completeExam(course.getLmsId(), 5301, attempt.getId(), token);
		edit = edit(review, 0);
		choose(edit, 1);
		save(edit);
		// The refusal comes back as an alert with this text under the edit screen's problem title.
		AlertDialog closed = waitForAlert("This attempt is closed");
		assertEquals(edit.getString(R.string.quizEditProblem), shadowOf(closed).getTitle().toString());
		press(closed, DialogInterface.BUTTON_POSITIVE);
		review = next(edit, QuizReviewActivity.class);
		assertEquals(review.getString(R.string.quizReviewNotAnswered), rowText(rows(review), 0, R.id.quizReviewAnswered));
		settle(edit, review);
	}

	@Test
	public void finishedExamThatCannotBeRetakenGoesStraightToItsSummary() {
		// Exam 5101 is finished and cannot be retaken, so the instructions screen opens the
		// summary by itself, without Start.
		QuizInstructionsActivity instructions = start(exam(4101, 5101), false);
		QuizSummaryActivity summary = next(instructions, QuizSummaryActivity.class);
		// Only the date's shape is checked: two-digit month and day and a four-digit year.
		assertTrue(text(summary, R.id.quizDateTaken).matches("\\d\\d/\\d\\d/\\d{4}"));
		assertEquals("7 mins, 0 secs", text(summary, R.id.quizTimeSpent));
		assertEquals(View.GONE, summary.findViewById(R.id.quizButtonRetake).getVisibility());

		summary.findViewById(R.id.quizButtonGradebook).performClick();
		Intent gradebook = shadowOf(summary).getNextStartedActivity();
		assertEquals(GradebookActivity.class.getName(), gradebook.getComponent().getClassName());
		// The gradebook is opened for the same course, with LMS id 7401.
		assertEquals(7401, ((Course) gradebook.getSerializableExtra("course")).getLmsId());
		settle(instructions, summary);
	}

	@Test
	public void retakeStartsANewAttempt() {
		Activity screen = start(exam(4103, 5301), false);
		screen.findViewById(R.id.quizStartButton).performClick();
		QuizQuestionActivity question = next(screen, QuizQuestionActivity.class);
		long first = ((ExamAttemptWithToken) question.getIntent().getSerializableExtra("attempt")).getId();
		// Six skips reach the seventh and last question; the skip there opens the review.
		for (int i = 0; i < 6; i++) {
			question = skipped(question);
		}
		question.findViewById(R.id.quizButtonSkip).performClick();
		QuizReviewActivity review = next(question, QuizReviewActivity.class);
		review.findViewById(R.id.quizButtonSubmit).performClick();
		press(shownAlert(), DialogInterface.BUTTON_POSITIVE); // submit with nothing answered
		QuizSummaryActivity summary = next(review, QuizSummaryActivity.class);
		// Submitted right after starting, so the time spent is under a minute.
		assertTrue(text(summary, R.id.quizTimeSpent).matches("0 mins, \\d+ secs"));
		assertEquals(View.VISIBLE, summary.findViewById(R.id.quizButtonRetake).getVisibility());

		summary.findViewById(R.id.quizButtonRetake).performClick();
		// Retake opens the instructions again, and the helper waits here for its loader to close,
		// as start does.
		QuizInstructionsActivity instructions = next(summary, QuizInstructionsActivity.class);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(instructions).getNextStartedActivity()); // a restart stays on the instructions
		instructions.findViewById(R.id.quizStartButton).performClick();
		question = next(instructions, QuizQuestionActivity.class);
		// A new attempt id: the retake does not reuse the submitted attempt.
		assertNotEquals(first, ((ExamAttemptWithToken) question.getIntent().getSerializableExtra("attempt")).getId());
		// -1 means no row is checked, so the new attempt starts without the earlier answers.
		assertEquals(-1, ((ListView) question.findViewById(R.id.multipleChoiceListView)).getCheckedItemPosition());
		settle(instructions, question);
	}

	/** The exam's sections on the stand-in server. */
	private static ArrayNode sections(StandInServer server, long examId) {
		// Walks Courses, Units and Exams in the server data. path gives a missing node for an
		// absent key, and that node iterates as empty, so such entries are skipped rather than
		// throwing.
		for (JsonNode course : server.data().path("Courses")) {
			for (JsonNode unit : course.path("Units")) {
				for (JsonNode exam : unit.path("Exams")) {
					if (exam.path("Id").asLong() == examId) {
						// Returns the array inside the server's data, so changes to it change that
						// data.
						return (ArrayNode) exam.get("Sections");
					}
				}
			}
		}
		throw new AssertionError("no exam " + examId);
	}

	/** The exam as the week view's cell hands it over: read from the unit's store after the unit's fetch. */
	private Exam exam(long unitId, long examId) {
		// Fetches the unit first so that the exam store holds its exams; only then can the exam be
		// read from the store.
		inject(IUnitsClient.class).FetchAndPersist(course.getLmsId(), unitId);
		for (Exam exam : inject(IExamsDb.class).fetchPerCourseUnit(course.getLmsId(), unitId)) {
			if (exam.getId() == examId) {
				return exam;
			}
		}
		throw new AssertionError("no exam " + examId);
	}

	/** QuizInstructionsActivity with the extras the week view (or the summary's Retake) puts; waits for its attempt fetch. */
	private QuizInstructionsActivity start(Exam exam, boolean isRestarting) {
		Intent intent = new Intent().putExtra("exam", exam).putExtra("course", course).putExtra("isRestarting", isRestarting);
		QuizInstructionsActivity instructions = Robolectric.buildActivity(QuizInstructionsActivity.class, intent).setup().get();
		// Waits until the latest dialog, the loader of the attempt fetch, has closed. This assumes
		// a dialog was shown.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return instructions;
	}

	private static QuizQuestionActivity saved(QuizQuestionActivity question) {
		save(question);
		return next(question, QuizQuestionActivity.class);
	}

	private static QuizQuestionActivity skipped(QuizQuestionActivity question) {
		question.findViewById(R.id.quizButtonSkip).performClick();
		return next(question, QuizQuestionActivity.class);
	}

	private static ListView rows(Activity review) {
		return (ListView) review.findViewById(R.id.quizReviewList);
	}

	/** Taps a question in the review. */
	private static QuizEditActivity edit(QuizReviewActivity review, int row) {
		ListView rows = rows(review);
		// Passes the row's own view, as a tap would, with the position also used as the id.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		return next(review, QuizEditActivity.class);
	}

	private static void save(Activity question) {
		question.findViewById(R.id.quizButtonSaveAndNext).performClick();
	}

	/**
	 * Clicks each given row once in turn, so a many-choice question can get several rows.
	 */
	private static void choose(Activity question, int... rows) {
		ListView list = (ListView) question.findViewById(R.id.multipleChoiceListView);
		for (int row : rows) {
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		}
	}

	private static void type(Activity question, String answer) {
		((EditText) question.findViewById(R.id.essayEditText)).setText(answer);
	}

	/** Types a number beside each choice of a matching question, in the choices' order. */
	private static void match(Activity question, String... numbers) {
		LinearListView list = (LinearListView) question.findViewById(R.id.matchingListView);
		// Child 0 of the list is not a choice row here, so entry i goes to child i + 1.
		for (int i = 0; i < numbers.length; i++) {
			((EditText) list.getChildAt(i + 1).findViewById(R.id.quizAnswer)).setText(numbers[i]);
		}
	}

	/** The numbers shown beside the choices of a matching question. */
	private static String matched(Activity question) {
		LinearListView list = (LinearListView) question.findViewById(R.id.matchingListView);
		StringBuilder out = new StringBuilder();
		// Starts at child 1 for the same reason as match and joins the numbers with single spaces,
		// so 2, 1 and 3 read "2 1 3".
		for (int i = 1; i < list.getChildCount(); i++) {
			out.append(i > 1 ? " " : "").append(((EditText) list.getChildAt(i).findViewById(R.id.quizAnswer)).getText());
		}
		return out.toString();
	}

	private static String pairs(ExamQuestionMatching question) {
		StringBuilder out = new StringBuilder();
		for (ExamIdIdPair pair : question.getAnswer()) {
			// Each pair prints as premise:choice, in the order the answer holds them.
			out.append(out.length() > 0 ? " " : "").append(pair.getPremiseId()).append(':').append(pair.getChoiceId());
		}
		return out.toString();
	}

	/** The attempt's questions as the stand-in returns them now, with the answers it has saved. */
	private List<ExamQuestionBase> savedQuestions(Activity review) {
		// The exam token of the review's attempt authorises the fetch of each section.
		ExamAttemptWithToken attempt = (ExamAttemptWithToken) review.getIntent().getSerializableExtra("attempt");
		ExamPostToken token = new ExamPostToken();
		token.setExamToken(attempt.getExamToken());
		List<ExamQuestionBase> out = new ArrayList<ExamQuestionBase>();
		// The two section ids of exam 5301 in order, so indexes 0 to 3 are the first section's
		// questions and 4 to 6 the second's.
		for (long section : new long[] { 5311, 5312 }) {
			ExamQuestions questions = inject(IExamQuestionsClient.class).fetch(course.getLmsId(), 5301, attempt.getId(), section, token)
					.getResponse().getQuestions();
			out.addAll(questions.getOrderedQuestions());
		}
		return out;
	}

	private static String rowText(ListView list, int row, int id) {
		// Builds a fresh row view from the adapter instead of reading a child on screen, so any
		// row can be read.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}
}
