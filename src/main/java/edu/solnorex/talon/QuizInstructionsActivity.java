/*
 * Shows an exam's description and starts or resumes an attempt through a chain of network tasks.
 * On creation, AttemptFetchingTask loads the latest attempt and may jump straight to the summary
 * screen. Tapping Start either resumes an unfinished attempt or runs AttemptStartTask, then
 * SectionsFetchingTask, then QuestionFetchingTask. Each of these three launches the next from
 * onPostExecute on the UI thread. The tasks share the attempt, exam and questions fields, so the
 * question requests depend on attempt having been set by an earlier step. Every task is registered
 * with addTask and unregistered with removeTask when it completes.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.Exam;
import edu.solnorex.talon.contracts.ExamAttemptPassword;
import edu.solnorex.talon.contracts.ExamAttemptResponse;
import edu.solnorex.talon.contracts.ExamAttemptWithToken;
import edu.solnorex.talon.contracts.ExamPostToken;
import edu.solnorex.talon.contracts.ExamQuestions;
import edu.solnorex.talon.contracts.ExamQuestionsResponse;
import edu.solnorex.talon.contracts.ExamSection;
import edu.solnorex.talon.contracts.ExamSectionsResponse;
import edu.solnorex.talon.services.IExamAttemptsClient;
import edu.solnorex.talon.services.IExamQuestionsClient;
import edu.solnorex.talon.services.IExamSectionsClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.errors.ErrorHandler;
import com.telritia.ui.talon.helpers.ActivityStarter;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class QuizInstructionsActivity extends ActionBarActivity {

	@Inject private ActivityStarter activityStarter;
	@Inject private ErrorHandler errorHandler;
	@Inject private IExamAttemptsClient examAttemptsClient;
	@Inject private IExamSectionsClient examSectionsClient;
	@Inject private IExamQuestionsClient examQuestionsClient;
	@Inject private IAlertBuilder alertBuilder;
	@Inject private IProgressDialogBuilder progressBuilder;

	@InjectView(R.id.quizStartButton) private Button examStartButton;
	@InjectView(R.id.quizParametersText) private WebView examParametersText;
	@InjectResource(R.string.GACategoryExam) private String interactionCategory;

    @InjectExtra("exam") private Exam exam;
	@InjectExtra("course") private Course course;
	@InjectExtra("isRestarting") private Boolean isRestarting;

	/**
	 * Set by AttemptFetchingTask or AttemptStartTask; its id and exam token go into every
	 * per-section question request.
	 */
	private ExamAttemptWithToken attempt;
	/**
	 * Holds one entry per section, in section order. It is filled on the background thread and
	 * read in onPostExecute.
	 */
	private List<ExamQuestions> questions;

    /**
     * The list is created here, before onCreate runs, so getQuestions can clear it and the cast to
     * ArrayList when launching the question screen holds.
     */
    public QuizInstructionsActivity() {
        questions = new ArrayList<ExamQuestions>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_instructions);

		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP);
		setTopTitle(getString(R.string.quizTitle));

		// This loader covers the attempt fetch started below, and AttemptFetchingTask hides it in
		// every outcome.
		progressBuilder.loadershow();

		addTask(new AttemptFetchingTask().execute());
		// The description is treated as HTML and wrapped in a body with a fixed background colour;
		// there is no base URL.
		examParametersText.loadDataWithBaseURL(null, "<html><body bgcolor=\"#f9f6f3\">" + exam.getDescription() + "</body></html>", "text/html", null, null);

		examStartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// resume an unfinished attempt, otherwise start a new one
				progressBuilder.loadershow();
				// Attempt 0 is the entry AttemptFetchingTask stores, so this check only reflects
				// the server once that fetch has finished. Resuming reuses the attempt field that
				// the fetch also set.
				if (exam.getAttempt(0) != null && exam.getAttempt(0).getEnd() == null) {
					getQuestions();
				} else {
					handleAttempt();
				}
			}
		});
    }

	/**
	 * Finishing this activity keeps the back button from returning to the instructions for an exam
	 * that is already done.
	 */
	private void goToSummary() {
		activityStarter.putExtra("exam", exam);
		activityStarter.putExtra("attempt", attempt);
		activityStarter.putExtra("course", course);
		activityStarter.startActivity(QuizSummaryActivity.class);
		finish();
	}

	private void handleAttempt() {
		addTask(new AttemptStartTask().execute());
	}

	private void getQuestions() {
		// Start tapped again after a failed fetch fetches every section afresh.
		questions.clear();
		addTask(new SectionsFetchingTask().execute());
	}
	
	@Override
	public void onBackPressed() {
       super.onBackPressed();
    }

	/**
	 * Starts a new attempt with an empty exam password. On success it records the attempt and
	 * moves on to the sections. On failure it hides the loader and shows the status code; a 403,
	 * for example, ends the message with "(code 403)".
	 */
	private class AttemptStartTask extends AsyncTask<Void, Void, ServiceResponse<ExamAttemptResponse>> {
		@Override
		protected ServiceResponse<ExamAttemptResponse> doInBackground(Void... params) {
			ExamAttemptPassword emptyExamPassword = new ExamAttemptPassword();
			emptyExamPassword.setExamPassword("");
			return examAttemptsClient.startAttempt(course.getLmsId(), exam.getId(), emptyExamPassword);
		}

		@Override
		protected void onPostExecute(ServiceResponse<ExamAttemptResponse> serviceResponse) {
			if(serviceResponse.isError())
			{
				progressBuilder.loaderhide();
				alertBuilder.SetTitle(getString(R.string.genericErrorTitle));
				alertBuilder.SetMessage(getString(R.string.quizProblemMessage) + " (code " + serviceResponse.getStatusCode() + ")");
				alertBuilder.ShowModal();
			}
			else
			{
				ExamAttemptResponse examAttemptResponse = serviceResponse.getResponse();
				attempt = examAttemptResponse.getAttempt();
				getQuestions();
			}
			// Runs on both branches; on success getQuestions has already registered the sections
			// task, so there is never a gap with no task registered.
			removeTask(this);
		}
	}

	/**
	 * Loads the latest attempt for this course and exam and mirrors it into exam slot 0, which
	 * both the Start button and the redirect check read.
	 */
	private class AttemptFetchingTask extends AsyncTask<Void, Void, ServiceResponse<ExamAttemptResponse>> {
		@Override
		protected ServiceResponse<ExamAttemptResponse> doInBackground(Void... params) {
			return examAttemptsClient.fetchAttempts(course.getLmsId(), exam.getId());
		}

		@Override
		protected void onPostExecute(ServiceResponse<ExamAttemptResponse> serviceResponse) {
			progressBuilder.loaderhide();
			if(serviceResponse.isError())
			{
				// No attempt is stored on error, so Start will begin a new attempt unless the exam
				// already carries one in slot 0.
				errorHandler.handleResponse(serviceResponse);
			}
			else
			{
				ExamAttemptResponse examAttemptResponse = serviceResponse.getResponse();
				// A missing response body leaves attempt and the exam untouched, and the user
				// stays on this screen.
				if (examAttemptResponse != null) {
					attempt = examAttemptResponse.getAttempt();
					exam.setAttempt(0, examAttemptResponse.getAttempt());
					// Goes to the summary when a non-retakeable exam's attempt has ended or expired,
					// or when a retakeable exam's latest attempt has ended and this is not a restart.
					// isRestarting is unboxed here, so the extra must be supplied.
					if ((!exam.isRetakeable() && exam.getAttempt(0) != null && exam.getAttempt(0).getEnd() != null) ||
							(!exam.isRetakeable() && exam.getAttempt(0) != null && exam.getAttempt(0).isExpired()) ||
							(!isRestarting && exam.isRetakeable() && exam.getAttempt(0) != null
									&& exam.getAttempt(0).getEnd() != null)){
										goToSummary();
									}
								}
						   }
			removeTask(this);
		}
	}

	/**
	 * Loads the exam's sections, stamps each with the exam id, stores them on the exam, then
	 * starts the question fetch. The loader is hidden only on error.
	 */
	private class SectionsFetchingTask extends AsyncTask<Void, Void, ServiceResponse<ExamSectionsResponse>> {
		@Override
		protected ServiceResponse<ExamSectionsResponse> doInBackground(Void... params) {
			return examSectionsClient.fetchSections(course.getLmsId(), exam.getId());
		}

		@Override
		protected void onPostExecute(ServiceResponse<ExamSectionsResponse> serviceResponse) {
			if(serviceResponse.isError())
			{
				progressBuilder.loaderhide();
				alertBuilder.SetTitle(getString(R.string.genericErrorTitle));
				alertBuilder.SetMessage(getString(R.string.quizStartedProblemMessage));
				alertBuilder.ShowModal();
			}
			else
			{
				ExamSectionsResponse examSectionsResponse = serviceResponse
						.getResponse();
				ExamSection[] sections = examSectionsResponse.getExamSections();

				if (sections != null && sections.length > 0) {
					for (ExamSection section : sections)
						section.setExamId(exam.getId());
				}

				// This is stored even when null or empty. QuestionFetchingTask then returns null,
				// which is reported as an error.
				exam.setSections(examSectionsResponse.getExamSections());

				addTask(new QuestionFetchingTask().execute());
			}
			removeTask(this);
		}
	}

	/**
	 * Requests each section's questions one after another on the background thread, with a fresh
	 * token object carrying the attempt's exam token each time.
	 */
	private class QuestionFetchingTask extends AsyncTask<Void, Void, ServiceResponse<ExamQuestionsResponse>> {
		@Override
		protected ServiceResponse<ExamQuestionsResponse> doInBackground(Void... params) {

			ServiceResponse<ExamQuestionsResponse> serviceResponse = null;
			ExamSection[] sections = exam.getSections();
			if (sections == null) {
				return null;
			}

			for (ExamSection section : sections) {
				ExamPostToken examPostToken = new ExamPostToken();
				examPostToken.setExamToken(attempt.getExamToken());

				serviceResponse = examQuestionsClient.fetch(course.getLmsId(),
						exam.getId(), attempt.getId(), section.getId(), examPostToken);
				if (serviceResponse.isError()) {
					// Stops at the first failing section and returns that response, so the error
					// reaches onPostExecute. Questions from earlier sections stay in the list.
					break;
				}
				// Each entry lines up with the section at the same index.
				questions.add(serviceResponse.getResponse().getQuestions());
			}

			// With an empty section array the loop never runs, so this returns null, just like the
			// null-sections case.
			return serviceResponse;
		}

		@Override
		protected void onPostExecute(ServiceResponse<ExamQuestionsResponse> serviceResponse) {
			progressBuilder.loaderhide();
			// no response at all means the exam had no sections to fetch
			if(serviceResponse == null || serviceResponse.isError())
			{
				alertBuilder.SetTitle(getString(R.string.genericErrorTitle));
				alertBuilder.SetMessage(getString(R.string.quizStartedProblemMessage));
				alertBuilder.ShowModal();
			}
			else if (!(questions.size() > 0) || questions.get(0).getNumQuestions() <= 0) {
					alertBuilder.SetTitle(getString(R.string.genericErrorTitle));
					alertBuilder.SetMessage(getString(R.string.quizStartedProblemMessage));
					alertBuilder.ShowModal();
			}
			else
			{
				// The question screen opens at section 0, question 0 with the full list. Finishing
				// means back does not return to the instructions.
				trackClick(interactionCategory, "Start", "", 0);
				activityStarter.putExtra("course",	course);
				activityStarter.putExtra("sectionIndex", 0);
				activityStarter.putExtra("questionIndex", 0);
				activityStarter.putExtra("attempt", attempt);
				activityStarter.putExtra("exam", exam);
				// The cast holds because the constructor creates an ArrayList, and getQuestions
				// only clears it.
				activityStarter.putExtra("questionList", (ArrayList<ExamQuestions>)questions);
				activityStarter.startActivity(QuizQuestionActivity.class);
				finish();
			}
			removeTask(this);
		}
	}
}
