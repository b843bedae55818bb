/*
 * Lets a student change the answer to one question of an exam attempt, then returns to the review
 * screen. onCreate finds the question whose id matches the questionId extra among the passed
 * question groups, and setupQuestionView builds the view for its type with the stored answer
 * preselected. On save, the handle method for that type reads the view and writes the answer both
 * onto the question object and into a new answer object in the answer field. AnswerQuestionTask
 * then sends that object to the server, and success or a confirmed skip leads to goToReview, which
 * passes the same question list on. Because question is an element of that list, an answer set on
 * it travels to the review screen, so nullOutAnswer clears it when the upload fails.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.Exam;
import edu.solnorex.talon.contracts.ExamAnswerBase;
import edu.solnorex.talon.contracts.ExamAnswerFillInTheBlank;
import edu.solnorex.talon.contracts.ExamAnswerLongEssay;
import edu.solnorex.talon.contracts.ExamAnswerManyMultipleChoice;
import edu.solnorex.talon.contracts.ExamAnswerMatching;
import edu.solnorex.talon.contracts.ExamAnswerMatchingAnswer;
import edu.solnorex.talon.contracts.ExamAnswerMultipleChoice;
import edu.solnorex.talon.contracts.ExamAnswerShortEssay;
import edu.solnorex.talon.contracts.ExamAnswerTrueFalse;
import edu.solnorex.talon.contracts.ExamAttemptWithToken;
import edu.solnorex.talon.contracts.ExamIdIdPair;
import edu.solnorex.talon.contracts.ExamIdStringPair;
import edu.solnorex.talon.contracts.ExamQuestionBase;
import edu.solnorex.talon.contracts.ExamQuestionFillInTheBlank;
import edu.solnorex.talon.contracts.ExamQuestionLongEssay;
import edu.solnorex.talon.contracts.ExamQuestionManyMultipleChoice;
import edu.solnorex.talon.contracts.ExamQuestionMatching;
import edu.solnorex.talon.contracts.ExamQuestionMultipleChoice;
import edu.solnorex.talon.contracts.ExamQuestionShortEssay;
import edu.solnorex.talon.contracts.ExamQuestionTrueFalse;
import edu.solnorex.talon.contracts.ExamQuestions;
import edu.solnorex.talon.services.IExamQuestionsClient;
import edu.solnorex.talon.services.ServiceResponse;
import com.telritia.ui.talon.helpers.ActivityStarter;
import edu.solnorex.talon.helpers.AlertBuilderButton;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.QuizManyMultipleChoiceAdapter;
import edu.solnorex.talon.adapters.QuizMatchingAdapter;
import edu.solnorex.talon.adapters.QuizMultipleChoiceAdapter;
import edu.solnorex.talon.widget.LinearListView;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class QuizEditActivity extends RoboFragmentActivity {
	@InjectExtra("course") private Course course;
	@InjectExtra("attempt") private ExamAttemptWithToken attempt;
	@InjectExtra("exam") private Exam exam;
	/**
	 * Id of the question to edit, compared with getId of each question in onCreate.
	 */
	@InjectExtra("questionId") long questionId;
	@InjectExtra("questionList") private ArrayList<ExamQuestions> questions;
	/**
	 * Element of questions found in onCreate. It stays null if no id matches; then no view is
	 * built and saving always shows the leave-without-saving question.
	 */
	private ExamQuestionBase question;
	/**
	 * Payload for the server. It is built by a handle method only when that method returns true,
	 * and AnswerQuestionTask reads it off the UI thread.
	 */
	private ExamAnswerBase answer;
	@InjectView(R.id.quizLayout) private LinearLayout quizLayout;
	@InjectView(R.id.essayLayout) private LinearLayout essayLayout;
	@Inject protected LayoutInflater inflater;
	@InjectView(R.id.quizQuestionNumberText) private TextView quizQuestionNumberText;
	/**
	 * Shared by the single and multiple choice views. The code treats position 0 as holding no
	 * choice, so choice i sits at position i + 1.
	 */
	private ListView questionListView;
	private LinearListView matchingListView;
	private EditText essayEditText;
	@InjectView(R.id.quizScroll) private ScrollView quizScroll;
	
	@InjectView(R.id.quizButtonSkip) private Button quizButtonSkip;
	@InjectView(R.id.quizButtonSaveAndNext) private Button quizButtonSaveAndNext;
	
	/**
	 * Attached with what 0 to the dialog buttons that leave without saving; any message it
	 * receives runs goToReview.
	 */
	private ButtonHandler handler;
	private AnswerQuestionTask answerQuestionTask;
	@Inject private ActivityStarter activityStarter;
	@Inject private IProgressDialogBuilder progressBuilder;
	@Inject private IExamQuestionsClient examQuestionsClient;
	@Inject protected IAlertBuilder alertBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_question);
		// The edit screen reuses the quiz layout without numbering or a skip button, and the save
		// button leads back to review.
		quizQuestionNumberText.setVisibility(View.GONE);
		quizButtonSkip.setVisibility(View.GONE);
		quizButtonSaveAndNext.setText(getString(R.string.quizBtnSaveAndReview));
		question = null;
		
		// get the question to edit
		for(ExamQuestions group : questions) {
			for(ExamQuestionBase q : group.getOrderedQuestions()) {
				if(q.getId() == questionId) {
					question = q;
				}
			}
		}
		
		handler = new ButtonHandler();
		setupQuestionView();
		
		// listener for Save And Next button
		quizButtonSaveAndNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveAnswer();
			}
		});
	}
	
	/**
	 * Builds the view for the question's type; a null question or an unlisted type builds nothing.
	 */
	private void setupQuestionView() {
		// determine which type of question and set up appropriate view
		if(question instanceof ExamQuestionMultipleChoice ||
		        question instanceof ExamQuestionTrueFalse ) {
			setupMultipleChoiceQuestion();
		}
		if(question instanceof ExamQuestionManyMultipleChoice) {
			// set up multiple answer list view
			setupManyMultipleChoiceQuestion();
		}
		if(question instanceof ExamQuestionShortEssay || 
			question instanceof ExamQuestionLongEssay || 
		    question instanceof ExamQuestionFillInTheBlank) {
			setupEssayQuestion();
		}		
		if(question instanceof ExamQuestionMatching) {
			// set up matching list view
			setupMatchingQuestion();
		}
	}
	
	private void setupMultipleChoiceQuestion() {
		quizLayout.setVisibility(View.VISIBLE);
		// inflate the multiple choice layout and grab listview
		View v = inflater.inflate(R.layout.quiz_multiple_choice_view, quizLayout, false);
		questionListView = (ListView) v.findViewById(R.id.multipleChoiceListView);
		quizLayout.addView(v);

		// create and fill adapter with question list
		QuizMultipleChoiceAdapter adapter = new QuizMultipleChoiceAdapter(this);
		adapter.setData(question);
		questionListView.setAdapter(adapter);
		setMultipleChoiceSelection();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Checks the row of the stored answer, with the +1 skipping position 0. For example, a stored
	 * answer equal to the third choice's id makes findCheckedPosition return 2, and row 3 is
	 * checked.
	 */
	private void setMultipleChoiceSelection() {
		if(question instanceof ExamQuestionMultipleChoice) {
			ExamQuestionMultipleChoice mc = ((ExamQuestionMultipleChoice)question);
			if(mc.getAnswer() != null) {
				int index = findCheckedPosition(mc.getAnswer(), mc.getChoices());
				questionListView.setItemChecked(index + 1, true);
			}
		} else if(question instanceof ExamQuestionTrueFalse) {
			ExamQuestionTrueFalse tf = ((ExamQuestionTrueFalse)question);
			if(tf.getAnswer() != null) {
				int index = findCheckedPosition(tf.getAnswer(), tf.getChoices());
				questionListView.setItemChecked(index + 1, true);
			}
		}
	}
	
	/**
	 * Returns the index of the first pair whose id equals id, or 0 when none does, so an unknown
	 * id selects the first choice.
	 */
	private int findCheckedPosition(long id, ExamIdStringPair[] pairs) {
		int i = 0;
		int index = 0;
		for(ExamIdStringPair p : pairs) {
			if(id == p.getId()) {
				index = i;
				break;
			}
			i++;
		}
		return index;
	}
	
	private void setupManyMultipleChoiceQuestion() {
		quizLayout.setVisibility(View.VISIBLE);
		View v = inflater.inflate(R.layout.quiz_many_multiple_choice_view, quizLayout, false);
		questionListView = (ListView) v.findViewById(R.id.multipleChoiceListView);
		quizLayout.addView(v);

		QuizManyMultipleChoiceAdapter adapter = new QuizManyMultipleChoiceAdapter(this);
		adapter.setData((ExamQuestionManyMultipleChoice)question);
		questionListView.setAdapter(adapter);
		setManyMultipleChoiceChecks(questionListView);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * For each stored answer id, checks the row at its choice index + 1; a stored id with no
	 * matching choice checks the first choice's row.
	 */
	private void setManyMultipleChoiceChecks(ListView v) {
		ExamQuestionManyMultipleChoice q = (ExamQuestionManyMultipleChoice)question;
		if(q.getAnswer() != null) {
			for(long a : q.getAnswer()) {
				int i = 0;
				boolean found = false;
				for(ExamIdStringPair p : q.getChoices()) {
					if(a == p.getId()) {
						found = true;
						break;
					}
					i++;
				}
				// an unknown answer falls back to the first choice
				if(!found) {
					i = 0;
				}
				v.setItemChecked(i+1, true);
			}
		}
	}
	
	/**
	 * Adds a header row numbered from the 0-based order, so order 0 shows "1. ", together with the
	 * points. It then adds the input layout for the type and fills it with any stored answer.
	 */
	private void setupEssayQuestion() {
		quizScroll.setVisibility(View.VISIBLE);
		View v = inflater.inflate(R.layout.quiz_question_text_row, essayLayout, false);
		TextView tv = (TextView)v.findViewById(R.id.quizQuestionText);
		tv.setText((question.getOrder() + 1) + ". " + question.getText());
		TextView ptView = (TextView)v.findViewById(R.id.quizPointsText);
		ptView.setText("(" + getString(R.string.quizReviewPoints) + " " + question.getPointsPossible() +")");
		essayLayout.addView(v);
		
		View essayView = inflater.inflate(getLayoutId(), essayLayout, false);
		essayEditText = (EditText)essayView.findViewById(R.id.essayEditText);
		essayLayout.addView(essayView);
		
		setEssayAnswer();
	}
	
	/**
	 * Returns 0 for types that are not essays; its only caller, setupEssayQuestion, runs only for
	 * the three essay types.
	 */
	private int getLayoutId() {
		int id = 0;	
		if(question instanceof ExamQuestionShortEssay) {
			id = R.layout.quiz_short_essay_view;
		}
		if(question instanceof ExamQuestionLongEssay) {
			id = R.layout.quiz_long_essay_view;
		}
		if(question instanceof ExamQuestionFillInTheBlank) {
			id = R.layout.quiz_fill_in_the_blank_view;
		}
		return id;
	}
	
	private void setEssayAnswer() {
		String answerText = null;
		if(question instanceof ExamQuestionShortEssay) {
			answerText = ((ExamQuestionShortEssay)question).getAnswer();
		}
		if(question instanceof ExamQuestionLongEssay) {
			answerText = ((ExamQuestionLongEssay)question).getAnswer();
		}
		if(question instanceof ExamQuestionFillInTheBlank) {
			answerText = ((ExamQuestionFillInTheBlank)question).getAnswer();
		}
		if(answerText != null) {
			essayEditText.setText(answerText);
		}
	}
	
	/**
	 * The adapter receives the whole matching question; this method sets no selection itself.
	 */
	private void setupMatchingQuestion() {
		quizLayout.setVisibility(View.VISIBLE);
		View v = inflater.inflate(R.layout.quiz_matching_view, quizLayout, false);
		matchingListView = (LinearListView) v.findViewById(R.id.matchingListView);
		quizLayout.addView(v);

		QuizMatchingAdapter adapter = new QuizMatchingAdapter(this);
		adapter.setData((ExamQuestionMatching)question);
		matchingListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Reads the answer for the question's type. With an answer it shows a loader and uploads it;
	 * otherwise it asks whether to leave without saving, where Yes sends message 0 to handler and
	 * so goes to review.
	 */
	private void saveAnswer() {
		boolean hasAnswer = false;
		if(question instanceof ExamQuestionMultipleChoice ||
     	   question instanceof ExamQuestionTrueFalse) {
			hasAnswer = handleMultipleChoiceAnswer();
		}
		if(question instanceof ExamQuestionManyMultipleChoice) {
			hasAnswer = handleManyMultipleChoiceAnswer();
		}
		if(question instanceof ExamQuestionShortEssay || 
				question instanceof ExamQuestionLongEssay || 
			    question instanceof ExamQuestionFillInTheBlank) {
			hasAnswer = handleEssayAnswer();
		}		
		if(question instanceof ExamQuestionMatching) {
			hasAnswer = handleMatchingAnswer();
		}
		
		if(hasAnswer) {
			// send to server
			progressBuilder.loadershow();
			answerQuestionTask = new AnswerQuestionTask();
			answerQuestionTask.execute();
		} else {
			alertBuilder.SetTitle(getString(R.string.quizEditAreYouSureTitle));
			alertBuilder.SetMessage(getString(R.string.quizEditAreYouSureMessage));
			alertBuilder.SetButtons(new AlertBuilderButton(getString(R.string.alertYes),handler, 0),
					new AlertBuilderButton(getString(R.string.alertNo)));
			alertBuilder.ShowModal();
		}
	}
	
	/**
	 * getCheckedItemPosition returns -1 when nothing is checked, and position 0 holds no choice,
	 * so both count as no answer. Otherwise position - 1 indexes the choices: row 2 maps to
	 * choices[1].
	 */
	private boolean handleMultipleChoiceAnswer() {
		int position = questionListView.getCheckedItemPosition();
		
		if(position > 0) {
			position--;
			if(question instanceof ExamQuestionMultipleChoice) {
				ExamQuestionMultipleChoice q = ((ExamQuestionMultipleChoice)question);
				long choiceId = q.getChoices()[position].getId();
				q.setAnswer(choiceId);
				answer = new ExamAnswerMultipleChoice();
				((ExamAnswerMultipleChoice)answer).setMultipleChoiceAnswer(choiceId);
			} else if(question instanceof ExamQuestionTrueFalse) {
				ExamQuestionTrueFalse q = ((ExamQuestionTrueFalse)question);
				long choiceId = q.getChoices()[position].getId();
				q.setAnswer(choiceId);
				answer = new ExamAnswerTrueFalse();
				((ExamAnswerTrueFalse)answer).setTrueFalseAnswer(choiceId);
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Collects the ids of every checked row in list order, mapping row i to choices[i - 1]. When
	 * nothing is checked, neither the question nor answer is changed.
	 */
	private boolean handleManyMultipleChoiceAnswer() {
		boolean hasAnswer = false;
		ExamQuestionManyMultipleChoice q = ((ExamQuestionManyMultipleChoice)question);
		SparseBooleanArray checked = questionListView.getCheckedItemPositions();
		List<Long> totalAnswers = new ArrayList<Long>();
	    for (int i = 0; i < questionListView.getCount(); i++) {
	    	if(checked.get(i)) {
	    		totalAnswers.add(q.getChoices()[i-1].getId());
	    		hasAnswer = true;
	    	}
	    }
	    
	    if(hasAnswer) {
		    answer = new ExamAnswerManyMultipleChoice();
		    // Copied into a primitive array because both setters take long[].
		    long[] answers = new long[totalAnswers.size()];
		    for(int n = 0; n < totalAnswers.size(); n++) {
		    	answers[n] = totalAnswers.get(n);
		    }
		    
		    ((ExamAnswerManyMultipleChoice)answer).setManyMultipleChoiceAnswer(answers);
		    q.setAnswer(answers);
	    }
	    		
		return hasAnswer;
	}
	
	private boolean handleEssayAnswer() {
		return setEssayAnswer(essayEditText.getText().toString());
	}
	
	/**
	 * A null or empty string counts as no answer and leaves the question and answer untouched.
	 * Otherwise the text is stored on both, for whichever essay type the question is.
	 */
	boolean setEssayAnswer(String ans) {
		boolean hasAnswer = false;
		if(ans != null && !ans.equals("")) {
			hasAnswer = true;
			if(question instanceof ExamQuestionShortEssay) {
				((ExamQuestionShortEssay)question).setAnswer(ans);
				answer = new ExamAnswerShortEssay();
				((ExamAnswerShortEssay)answer).setShortAnswer(ans);
			}
			if(question instanceof ExamQuestionLongEssay) {
				((ExamQuestionLongEssay)question).setAnswer(ans);
				answer = new ExamAnswerLongEssay();
				((ExamAnswerLongEssay)answer).setEssayAnswer(ans);
			}
			if(question instanceof ExamQuestionFillInTheBlank) {
				((ExamQuestionFillInTheBlank)question).setAnswer(ans);
				answer = new ExamAnswerFillInTheBlank();
				((ExamAnswerFillInTheBlank)answer).setFillInTheBlankAnswer(ans);
			}
		}
				
		return hasAnswer;
	}
	
	/**
	 * Child 0 is skipped, and child i holds the premise number typed for choice i - 1. Every field
	 * must hold a number from 1 to the premise count, and the first empty field ends the scan.
	 * With no children past child 0 the loop never runs, hasAnswer stays true and empty arrays are
	 * stored.
	 */
	private boolean handleMatchingAnswer() {
		ExamQuestionMatching q = ((ExamQuestionMatching)question);
		boolean hasAnswer = true;
		
		// get the long id's and check all provided
	    long[] longs = new long[matchingListView.getChildCount() - 1];
	    
	    for(int i = 1; i < matchingListView.getChildCount(); i++) {
	    	String ansStr = ((EditText)matchingListView.getChildAt(i).findViewById(R.id.quizAnswer)).getText().toString();
	    	if(ansStr != null && !ansStr.equals("")) {
	    		// Read as decimal, so "010" gives 10; the field takes digits only.
	    		longs[i - 1] = Long.parseLong(ansStr);
	    		// a number that names no premise counts as no answer
	    		hasAnswer = hasAnswer && longs[i - 1] >= 1 && longs[i - 1] <= q.getPremises().length;
	    	} else {
	    		hasAnswer = false;
	    		break;
	    	}
	    }
	    
	    if(hasAnswer) {
		    answer = new ExamAnswerMatching();
		    ExamAnswerMatchingAnswer[] answers = new ExamAnswerMatchingAnswer[matchingListView.getChildCount() - 1];
		    ExamIdIdPair[] pairs = new ExamIdIdPair[matchingListView.getChildCount() - 1];
		    
		    // Example: with three premises, typing 3 beside the first choice gives longs[0] = 3
		    // and pairs choices[0] with premises[2].
		    for(int i = 0; i < answers.length; i++) {
		    	answers[i] = new ExamAnswerMatchingAnswer();
		    	// The number typed beside choice i is the premise it is matched to, counted from 1.
		    	answers[i].setPremiseId(q.getPremises()[(int)longs[i] - 1].getId());
		    	answers[i].setChoiceId(q.getChoices()[i].getId());
		    	
		    	// update question properties
		    	pairs[i] = new ExamIdIdPair();
		    	pairs[i].setPremiseId(q.getPremises()[(int)longs[i] - 1].getId());
		    	pairs[i].setChoiceId(q.getChoices()[i].getId());
		    }
		    
			((ExamAnswerMatching)answer).setMatchingAnswer(answers);
			// The same pairs go on the question object, so the review screen sees the new
			// matching.
			q.setAnswer(pairs);
	    }
	    		
		return hasAnswer;
	}
	
	/**
	 * Passes on the shared list, now holding the edited answer, and finishes so this screen leaves
	 * the back stack.
	 */
	private void goToReview() {
		activityStarter.putExtra("course", course);
		activityStarter.putExtra("attempt", attempt);
		activityStarter.putExtra("exam", exam);
		activityStarter.putExtra("questionList", questions);
		activityStarter.startActivity(QuizReviewActivity.class);
		finish();
	}
	
	/**
	 * Uploads answer together with the course's LMS id, the exam, attempt and question ids and the
	 * attempt's exam token. doInBackground runs off the UI thread; onPostExecute runs on it.
	 */
	private class AnswerQuestionTask extends AsyncTask<Void, Void, ServiceResponse<Void>> {
		@Override
		protected ServiceResponse<Void> doInBackground(Void... params) {
			return examQuestionsClient.Put(course.getLmsId(), 
					exam.getId(), attempt.getId(), question.getId(), attempt.getExamToken(), answer);
		}
		
		/**
		 * On error, shows the server message with a skip button, which reaches goToReview through
		 * handler, and a try again button that has no handler. On success it goes straight to
		 * review.
		 */
		@Override
		protected void onPostExecute(ServiceResponse<Void> response) {
			progressBuilder.loaderhide();
			if(response.isError()) {
				// display error message
				alertBuilder.SetTitle(getString(R.string.quizEditProblem));
				alertBuilder.SetMessage(response.getErrorMessage());
				alertBuilder.SetButtons(new AlertBuilderButton(getString(R.string.quizBtnSkip), 
						handler, 0),
						new AlertBuilderButton(getString(R.string.quizTryAgain)));
				alertBuilder.ShowModal();
				// The question object was changed before the upload, and clearing it keeps an
				// unsaved answer out of the list handed to review.
				nullOutAnswer();
			} else {
				// return to the review screen
				goToReview();
			}
		}	
	}
	
	/**
	 * Sets answer and the question's stored answer to null for each type, rather than back to the
	 * value shown when the screen opened.
	 */
	private void nullOutAnswer() {
		answer = null;
		if(question instanceof ExamQuestionMultipleChoice) {
			((ExamQuestionMultipleChoice)question).setAnswer(null);
		}
		if(question instanceof ExamQuestionTrueFalse) {
			((ExamQuestionTrueFalse)question).setAnswer(null);
		}
		if(question instanceof ExamQuestionManyMultipleChoice) {
			((ExamQuestionManyMultipleChoice)question).setAnswer(null);
		}
		if(question instanceof ExamQuestionShortEssay) {
			((ExamQuestionShortEssay)question).setAnswer(null);
		}
		if(question instanceof ExamQuestionLongEssay) {
			((ExamQuestionLongEssay)question).setAnswer(null);
		}
		if(question instanceof ExamQuestionFillInTheBlank) {
			((ExamQuestionFillInTheBlank)question).setAnswer(null);
		}
		if(question instanceof ExamQuestionMatching) {
			((ExamQuestionMatching)question).setAnswer(null);
		}
	}
	
	/**
	 * Any message, whatever its what, leads to review.
	 */
	public class ButtonHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			goToReview();
		}
	}
	
	/**
	 * Calls no super, so the back key does nothing and the screen is left only by saving or
	 * through the dialogs.
	 */
	@Override
	public void onBackPressed() {
	}
}
