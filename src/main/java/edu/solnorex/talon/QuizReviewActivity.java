/*
 * Lets the user review every question of the exam before submitting it. The exam's question groups
 * are flattened into one list that backs the review rows. Tapping a row opens QuizEditActivity for
 * that question and closes this screen. Submit either completes the attempt at once or, when some
 * answer is missing, first asks for confirmation; the Yes button reaches goToSummary through
 * ButtonHandler. goToSummary runs ExamCompleteTask in the background, and on success it stores the
 * returned attempt in the exam and opens QuizSummaryActivity.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.Exam;
import edu.solnorex.talon.contracts.ExamAttemptResponse;
import edu.solnorex.talon.contracts.ExamAttemptWithToken;
import edu.solnorex.talon.contracts.ExamPostToken;
import edu.solnorex.talon.contracts.ExamQuestionBase;
import edu.solnorex.talon.contracts.ExamQuestionFillInTheBlank;
import edu.solnorex.talon.contracts.ExamQuestionLongEssay;
import edu.solnorex.talon.contracts.ExamQuestionManyMultipleChoice;
import edu.solnorex.talon.contracts.ExamQuestionMatching;
import edu.solnorex.talon.contracts.ExamQuestionMultipleChoice;
import edu.solnorex.talon.contracts.ExamQuestionShortEssay;
import edu.solnorex.talon.contracts.ExamQuestionTrueFalse;
import edu.solnorex.talon.contracts.ExamQuestions;
import edu.solnorex.talon.services.IExamsClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.errors.ErrorHandler;
import com.telritia.ui.talon.helpers.ActivityStarter;
import edu.solnorex.talon.helpers.AlertBuilderButton;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.QuizReviewAdapter;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class QuizReviewActivity extends TrackingActivity {

	@InjectExtra("course")
	private Course course;
	@InjectExtra("exam")
	private Exam exam;
	@InjectExtra("attempt")
	private ExamAttemptWithToken attempt;
	/**
	 * Question groups as received. They are passed on unchanged to the edit screen, so that screen
	 * gets the same grouping this one was built from.
	 */
	@InjectExtra("questionList")
	private ArrayList<ExamQuestions> questions;
	
	@Inject private IExamsClient examsClient;
	@Inject private ActivityStarter activityStarter;
	@Inject private ErrorHandler errorHandler;
	@Inject private IProgressDialogBuilder progressBuilder;
	@InjectResource(R.string.GACategoryExam) private String interactionCategory;  
	@Inject private IAlertBuilder alertBuilder;

	@InjectView(R.id.quizReviewList) private ListView reviewList;
	@InjectView(R.id.quizButtonSubmit) private Button submitBtn;
	@Inject QuizReviewAdapter reviewAdapter;

	/**
	 * Set after the first row tap, so further taps on the closing screen do not start a second
	 * edit screen.
	 */
	private boolean btnPressed;
	/**
	 * Flattened questions in group order, each group in its getOrderedQuestions order. The index
	 * of a question here equals its adapter row, so the click position can index it directly.
	 */
	private List<ExamQuestionBase> questionList;

	private ButtonHandler handler;

	private ExamCompleteTask examCompleteTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.quiz_review);

		// For example, groups holding 2 and 3 questions give 5 rows, and row 2 is the first
		// question of the second group.
		questionList = new ArrayList<ExamQuestionBase>();
		for (ExamQuestions question : questions) {
			questionList.addAll(question.getOrderedQuestions());
		}

		reviewAdapter.setData(questionList);

		reviewList.setAdapter(reviewAdapter);

		handler = new ButtonHandler();

		reviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {

				if(btnPressed == false)
				{
					ExamQuestionBase selectedQuestion = questionList.get(position);

					long questionId = selectedQuestion.getId();

					activityStarter.putExtra("course", course);
					activityStarter.putExtra("attempt", attempt);
					activityStarter.putExtra("exam", exam);
					// The edit screen gets the group list, not the flattened one, together with
					// the id of the tapped question.
					activityStarter.putExtra("questionList", questions);

					activityStarter.putExtra("questionId", questionId);

					activityStarter.startActivity(QuizEditActivity.class);
					// Finishes this screen so it does not stay behind the edit screen.
					finish();

					btnPressed = true;
				}
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(unansweredQuestions())
				{
					alertBuilder.SetTitle(getString(R.string.quizEditAreYouSureTitle));
					alertBuilder.SetMessage(getString(R.string.quizReviewAreYouSureMessage));
					// Only the Yes button carries the handler. ButtonHandler ignores the message
					// it gets and simply submits, while No just closes the alert.
					alertBuilder.SetButtons(new AlertBuilderButton(getString(R.string.alertYes), handler, 0), new AlertBuilderButton(getString(R.string.alertNo)));
					alertBuilder.ShowModal();
				}
				else
				{
					goToSummary();
				}
			}
		});
	}

	/**
	 * Returns true at the first question of the seven listed types whose getAnswer is null. A
	 * question of any other type never counts as unanswered. An empty list returns false, so
	 * submit then skips the confirmation.
	 */
	boolean unansweredQuestions()
	{
		for(ExamQuestionBase question : questionList)
		{
			if(question instanceof ExamQuestionMultipleChoice)
			{
				ExamQuestionMultipleChoice mc = (ExamQuestionMultipleChoice) question;
				
				if(mc.getAnswer() == null)
				{
					return true;
				}
			}
			if(question instanceof ExamQuestionTrueFalse)
			{
				ExamQuestionTrueFalse tf = (ExamQuestionTrueFalse) question;
				
				if(tf.getAnswer() == null)
				{
					return true;
				}
			}
			if(question instanceof ExamQuestionManyMultipleChoice)
			{
				ExamQuestionManyMultipleChoice mc = (ExamQuestionManyMultipleChoice) question;
				
				if(mc.getAnswer() == null)
				{
					return true;
				}
			}
			if(question instanceof ExamQuestionShortEssay)
			{
				ExamQuestionShortEssay se = (ExamQuestionShortEssay) question;
				
				if(se.getAnswer() == null)
				{
					return true;
				}
			}
			if(question instanceof ExamQuestionLongEssay)
			{
				ExamQuestionLongEssay le = (ExamQuestionLongEssay) question;
				
				if(le.getAnswer() == null)
				{
					return true;
				}
			}
			if(question instanceof ExamQuestionFillInTheBlank)
			{
				ExamQuestionFillInTheBlank fb = (ExamQuestionFillInTheBlank) question;

				if(fb.getAnswer() == null)
				{
					return true;
				}
			}
			if(question instanceof ExamQuestionMatching)
			{
				ExamQuestionMatching mt = (ExamQuestionMatching) question;
				
				if(mt.getAnswer() == null)
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * The loader shown here is hidden in onPostExecute. The task is registered with addTask and
	 * removed there with removeTask on both the success and the error path.
	 */
	private void goToSummary() {

		progressBuilder.loadershow();
		examCompleteTask = new ExamCompleteTask();
		addTask(examCompleteTask.execute());
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// User cannot "back" from the Quiz screen, they must press finish or the home soft key
	}
	
	private class ExamCompleteTask extends AsyncTask<Void, Void, ServiceResponse<ExamAttemptResponse>> {

		@Override
		protected ServiceResponse<ExamAttemptResponse> doInBackground(Void... params) {

			// The completion call sends back the exam token of the attempt that was started, along
			// with the course LMS id, the exam id and the attempt id.
			ExamPostToken token = new ExamPostToken();
			token.setExamToken(attempt.getExamToken());
			return examsClient.completeExam(course.getLmsId(), exam.getId(), attempt.getId(), token);
		}
		
		@Override
		protected void onPostExecute(final ServiceResponse<ExamAttemptResponse> response) {
			
			progressBuilder.loaderhide();
			
			// On error the handler reports it and this screen stays open, so the user can submit
			// again.
			if (response.isError()) {
				errorHandler.handleResponse(response);
			} 
			else {
				ExamAttemptResponse attemptResponse = response.getResponse();
				// Replaces attempt 0 of the exam, the one QuizSummaryActivity reads with
				// getAttempt(0).
				exam.setAttempt(0, attemptResponse.getAttempt());
				trackClick(interactionCategory, "Submit", "", 0);
				activityStarter.putExtra("exam", exam);
				activityStarter.putExtra("course", course);
				activityStarter.startActivity(QuizSummaryActivity.class);
				finish();
			}
			
			removeTask(this);
		}	
	}

	/**
	 * Target of the confirmation's Yes button. Any message it receives triggers submission.
	 */
	public class ButtonHandler extends Handler {
		public void handleMessage(Message msg) {
			goToSummary();
		}
	}
}
