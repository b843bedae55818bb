/*
 * Shows one exam question, identified by the section and question indexes passed in, and lets the
 * user answer it, skip it or step back. Navigation relaunches this same activity with new indexes
 * and finishes the current one. After the last question of the last section, it goes to the review
 * screen instead. Saving follows one path: the question type picks a setup method to build the
 * view and a handler to check the input. The handler stores the answer on the question and fills
 * the shared answer field. An AsyncTask then sends that answer and advances only after a response
 * without error.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;
import android.os.Bundle;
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
import edu.solnorex.talon.errors.ErrorHandler;
import com.telritia.ui.talon.helpers.ActivityStarter;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.QuizManyMultipleChoiceAdapter;
import edu.solnorex.talon.adapters.QuizMatchingAdapter;
import edu.solnorex.talon.adapters.QuizMultipleChoiceAdapter;
import edu.solnorex.talon.widget.LinearListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class QuizQuestionActivity extends RoboFragmentActivity {
	private AnswerQuestionTask answerQuestionTask;
	/**
	 * Set once Skip has started navigation, so repeated taps on Skip cannot launch several next
	 * screens; it starts false on each new instance.
	 */
	private boolean btnPressed;
	@Inject private ActivityStarter activityStarter;
	@Inject protected LayoutInflater inflater;
	@Inject protected IAlertBuilder alertBuilder;
	@Inject private IExamQuestionsClient examQuestionsClient;
	@Inject private ErrorHandler errorHandler;
	@Inject private IProgressDialogBuilder progressBuilder;
	@InjectExtra("course") private Course course;
	@InjectExtra("attempt") private ExamAttemptWithToken attempt;
	@InjectExtra("exam") private Exam exam;
	@InjectExtra("questionList") private ArrayList<ExamQuestions> questions;
	@InjectExtra("sectionIndex") private int sectionIndex;
	@InjectExtra(value = "questionIndex")	private int questionIndex;
	@InjectView(R.id.quizQuestionNumberText) private TextView quizQuestionNumberText;
	@InjectView(R.id.quizButtonSaveAndNext) private Button quizButtonSaveAndNext;
	@InjectView(R.id.quizButtonSkip) private Button quizButtonSkip;
	@InjectView(R.id.quizScroll) private ScrollView quizScroll;
	@InjectView(R.id.quizLayout) private LinearLayout quizLayout;
	@InjectView(R.id.essayLayout) private LinearLayout essayLayout;
	private ListView questionListView;
	private EditText essayEditText;
	/**
	 * Taken from the questions list itself, so setAnswer calls on it change the list that is
	 * passed to the next screen and to review.
	 */
	private ExamQuestionBase question;
	/**
	 * Built by the handle…Answer methods during saveAnswer and read by AnswerQuestionTask in the
	 * background; it is set to null again when the server reports an error.
	 */
	private ExamAnswerBase answer;
	private LinearListView matchingListView;
	/**
	 * Set by handlers that already showed their own alert, so saveAnswer does not show the generic
	 * error on top of it.
	 */
	private boolean errorMsgHandled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_question);
		
		// On the last question of the last section there is no next question, so the save button
		// is relabelled for review; handleNextButton makes the same check when it opens
		// QuizReviewActivity.
		if(questionIndex == questions.get(sectionIndex).getNumQuestions() - 1){
			if(sectionIndex == exam.getSections().length - 1){
				quizButtonSaveAndNext.setText(getString(R.string.quizBtnSaveAndReview));
			}
		}
		
		question = questions.get(sectionIndex).getOrderedQuestions().get(questionIndex);
		// The label is 1-based, so questionIndex 2 in a section of 10 reads "3 of 10".
		quizQuestionNumberText.setText((questionIndex+1)+" of "+questions.get(sectionIndex).getNumQuestions());
		
		setupQuestionView();
		
		quizButtonSkip.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	if(btnPressed == false){
		    		handleNextButton();
		    		btnPressed = true;
		    	}
		    }
		});
		
		quizButtonSaveAndNext.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	saveAnswer();
		    }
		});
	}

	/**
	 * Advances within the section first, then to question 0 of the next section, and otherwise
	 * opens review with the same course, attempt, exam and question list. Skip calls it directly,
	 * and a successful save calls it from onPostExecute.
	 */
	private void handleNextButton() {
		if(questionIndex+1 < questions.get(sectionIndex).getNumQuestions()){
			questionIndex++;
			startNextQuestion();
		}
		else if(sectionIndex < exam.getSections().length - 1){
			questionIndex = 0;
			sectionIndex++;
			startNextQuestion();
		}
		else{
			activityStarter.putExtra("course", course);
			activityStarter.putExtra("attempt", attempt);
			activityStarter.putExtra("exam", exam);
			activityStarter.putExtra("questionList", questions);
			activityStarter.startActivity(QuizReviewActivity.class);
			finish();
		}
	}

	/**
	 * Each question gets a fresh activity instance: the current indexes go out as extras, and this
	 * one finishes so the back stack does not grow per question.
	 */
	private void startNextQuestion() {
		activityStarter.putExtra("course", course);
		activityStarter.putExtra("sectionIndex", sectionIndex);
		activityStarter.putExtra("questionIndex", questionIndex);
		activityStarter.putExtra("attempt", attempt);
		activityStarter.putExtra("exam", exam);
		activityStarter.putExtra("questionList", questions);
		activityStarter.startActivity(QuizQuestionActivity.class);
		finish();
	}

	private void setupQuestionView() {
		// No view is built for an empty list or a section with no questions. Each type test is
		// separate, and a type that matches none of them leaves both layouts untouched.
		if(questions.size() != 0 && questions.get(sectionIndex) != null && questions.get(sectionIndex).getNumQuestions() != 0){
			if(question instanceof ExamQuestionMultipleChoice || question instanceof ExamQuestionTrueFalse)
				setupMultipleChoiceQuestion();
			if(question instanceof ExamQuestionManyMultipleChoice){
				setupManyMultipleChoiceQuestion();
			 }
			if(question instanceof ExamQuestionShortEssay || question instanceof ExamQuestionLongEssay || question instanceof ExamQuestionFillInTheBlank)
				setupEssayQuestion();
			if(question instanceof ExamQuestionMatching)
				setupMatchingQuestion();
		}
	}

	/**
	 * Multiple-choice and true/false share one single-choice list. The adapter must be set before
	 * setMultipleChoiceSelection, because setItemChecked marks rows of the adapter-backed list.
	 */
	private void setupMultipleChoiceQuestion() {	
		quizLayout.setVisibility(View.VISIBLE);
		View v = inflater.inflate(R.layout.quiz_multiple_choice_view, quizLayout, false);
		questionListView = (ListView)v.findViewById(R.id.multipleChoiceListView);
		quizLayout.addView(v);
		QuizMultipleChoiceAdapter adapter = new QuizMultipleChoiceAdapter(this);
		adapter.setData(question);
		questionListView.setAdapter(adapter);	
		setMultipleChoiceSelection();
		adapter.notifyDataSetChanged();
	}
	private void setMultipleChoiceSelection() {
		if(question instanceof ExamQuestionMultipleChoice){
			ExamQuestionMultipleChoice quest = (ExamQuestionMultipleChoice)question;
			if(quest.getAnswer() != null){
				int position = findCheckedPosition(quest.getAnswer(), quest.getChoices());
				// Row 0 of the list holds no choice, so choice index i is shown at row i+1;
				// handleMultipleChoiceAnswer undoes this offset.
				questionListView.setItemChecked(position + 1, true);
			}
		}
		else if(question instanceof ExamQuestionTrueFalse){
			ExamQuestionTrueFalse quest = (ExamQuestionTrueFalse)question;
			if(quest.getAnswer() != null){			
				int position = findCheckedPosition(quest.getAnswer(), quest.getChoices());
				questionListView.setItemChecked(position + 1, true);
			}
		}
	}
	/**
	 * Returns the index of the choice whose id equals answer, or 0 when no id matches, so an
	 * unmatched answer checks the first choice. Example: with choice ids {7, 9, 12} and answer 9,
	 * the result is 1 and row 2 is checked.
	 */
	private int findCheckedPosition(long answer, ExamIdStringPair[] choices) {
		int i = 0;
		int pos = 0;
		for(ExamIdStringPair choice: choices){
			if(answer == choice.getId()){
				pos = i;
				break;
			}
			i++;
		}
		return pos;
	}
	
	private void setupManyMultipleChoiceQuestion() {
		quizLayout.setVisibility(View.VISIBLE);
		View v = inflater.inflate(R.layout.quiz_many_multiple_choice_view, quizLayout, false);
		questionListView = (ListView)v.findViewById(R.id.multipleChoiceListView);
		quizLayout.addView(v);
		QuizManyMultipleChoiceAdapter adapter = new QuizManyMultipleChoiceAdapter(this);
		adapter.setData((ExamQuestionManyMultipleChoice)question);
		questionListView.setAdapter(adapter);	
		setManyMultipleChoiceChecks();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Re-checks every previously saved selection. A lookup that finds no matching id ends with
	 * position equal to the choice count, which is then reset to 0.
	 */
	private void setManyMultipleChoiceChecks() {
		ExamQuestionManyMultipleChoice question = (ExamQuestionManyMultipleChoice)this.question;
		if(question.getAnswer() != null){
			for(long answer: question.getAnswer()){
				int position = 0;
				for(ExamIdStringPair choice: question.getChoices()){
					if(answer == choice.getId())
						break;
					else
						position ++;						
				}
				// An answer id not among the choices falls back to the first choice
				if(position == question.getChoices().length)
					position = 0;
				questionListView.setItemChecked(position + 1, true);
			}
		}
	}

	/**
	 * Builds a header row showing the 1-based order, the text and the possible points, then an
	 * input view whose layout depends on the essay type. Any stored answer is written into it so
	 * that a revisited question shows its earlier text.
	 */
	private void setupEssayQuestion() {
		quizScroll.setVisibility(View.VISIBLE);

		View view = inflater.inflate(R.layout.quiz_question_text_row, essayLayout, false);
		TextView questionText = (TextView) view.findViewById(R.id.quizQuestionText);
		questionText.setText((question.getOrder() + 1) + ". " + question.getText());
		TextView pointsPossible = (TextView) view.findViewById(R.id.quizPointsText);
		pointsPossible.setText("("+this.getString(R.string.quizReviewPoints)+" "+question.getPointsPossible()+")");
		essayLayout.addView(view);

		view = inflater.inflate(getLayoutId(), essayLayout, false);
		essayEditText = (EditText)view.findViewById(R.id.essayEditText);
		essayLayout.addView(view);
		setEssayAnswer();
	}
	/**
	 * Later tests override earlier ones, and 0 is returned when none match; only essay-type
	 * questions reach this method.
	 */
	private int getLayoutId() {
		int id = 0;
		id = question instanceof ExamQuestionShortEssay ? R.layout.quiz_short_essay_view : id;
		id = question instanceof ExamQuestionLongEssay ? R.layout.quiz_long_essay_view : id;
		id = question instanceof ExamQuestionFillInTheBlank ? R.layout.quiz_fill_in_the_blank_view : id;
		return id;
	}
	private void setEssayAnswer() {
		String answer = null;
		answer = question instanceof ExamQuestionShortEssay ? ((ExamQuestionShortEssay) question).getAnswer() : answer;
		answer = question instanceof ExamQuestionLongEssay ? ((ExamQuestionLongEssay) question).getAnswer() : answer;
		answer = question instanceof ExamQuestionFillInTheBlank ? ((ExamQuestionFillInTheBlank) question).getAnswer() : answer;
		if(answer != null)
			essayEditText.setText(answer);
	}

	/**
	 * Unlike the choice lists, nothing is pre-filled here; the rows are read back in
	 * handleMatchingAnswer by child position.
	 */
	private void setupMatchingQuestion() {
		quizLayout.setVisibility(View.VISIBLE);
		View v = inflater.inflate(R.layout.quiz_matching_view, quizLayout, false);
		matchingListView = (LinearListView)v.findViewById(R.id.matchingListView);
		quizLayout.addView(v);
		QuizMatchingAdapter adapter = new QuizMatchingAdapter(this);
		adapter.setData((ExamQuestionMatching)question);
		matchingListView.setAdapter(adapter);	
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each ternary runs its handler only when the type matches and keeps the previous value
	 * otherwise, so an unmatched type leaves valid false. The request is sent only when the input
	 * is valid; otherwise the generic alert appears unless the handler already showed a more
	 * specific one.
	 */
	private void saveAnswer(){
		errorMsgHandled = false;
		boolean valid = false;
		valid = question instanceof ExamQuestionMultipleChoice || question instanceof ExamQuestionTrueFalse ? handleMultipleChoiceAnswer() : valid;
		valid = question instanceof ExamQuestionManyMultipleChoice ? handleManyMultipleChoiceAnswer() : valid;
		valid = question instanceof ExamQuestionShortEssay || question instanceof ExamQuestionLongEssay || question instanceof ExamQuestionFillInTheBlank ? handleEssayAnswer() : valid;
		valid = question instanceof ExamQuestionMatching ? handleMatchingAnswer() : valid;
		
		if(valid){		
			progressBuilder.loadershow();
			answerQuestionTask = new AnswerQuestionTask();
			answerQuestionTask.execute();
		}
		else if(!errorMsgHandled){
			alertBuilder.SetTitle(this.getString(R.string.quizErrorTitle));
			alertBuilder.SetMessage(this.getString(R.string.quizErrorMessage));
			alertBuilder.ShowModal();
		}
	}
	
	/**
	 * getCheckedItemPosition returns a negative value when nothing is checked, and row 0 is not a
	 * choice, so only positions above 0 count as an answer. Example: checked row 3 maps to
	 * choices[2].
	 */
	private boolean handleMultipleChoiceAnswer() {
		boolean valid = false;
		int position = questionListView.getCheckedItemPosition();
		if(position > 0){
			valid = true;
			position -= 1;
			if(question instanceof ExamQuestionMultipleChoice){
				long choiceId = ((ExamQuestionMultipleChoice)question).getChoices()[position].getId();
				((ExamQuestionMultipleChoice)question).setAnswer(choiceId);
				answer = new ExamAnswerMultipleChoice();
				((ExamAnswerMultipleChoice)answer).setMultipleChoiceAnswer(choiceId);
			}
			else if(question instanceof ExamQuestionTrueFalse){
				long choiceId = ((ExamQuestionTrueFalse)question).getChoices()[position].getId();
				((ExamQuestionTrueFalse)question).setAnswer(choiceId);
				answer = new ExamAnswerTrueFalse();
				((ExamAnswerTrueFalse)answer).setTrueFalseAnswer(choiceId);
			}
		}
		return valid;
	}
	
	/**
	 * Every checked row i is mapped to choices[i-1], matching the +1 offset used when rows are
	 * checked; the answer requires at least one checked row. The selected ids are kept in list
	 * order and stored on both the question and the outgoing answer.
	 */
	private boolean handleManyMultipleChoiceAnswer() {
		ExamQuestionManyMultipleChoice question = (ExamQuestionManyMultipleChoice)this.question;
		boolean valid = false;
		SparseBooleanArray checked = questionListView.getCheckedItemPositions();
		ArrayList<Long> choices = new ArrayList<Long>();
		for(int i = 0; i < questionListView.getCount(); i++){
			if(checked.get(i)){
				valid = true;
				choices.add(question.getChoices()[i-1].getId());
			}
		}
		if(valid){
			answer = new ExamAnswerManyMultipleChoice();
			long[] selections = new long[choices.size()];
			for(int i = 0; i < choices.size(); i++){
				selections[i] = choices.get(i);
			}
			((ExamAnswerManyMultipleChoice)answer).setManyMultipleChoiceAnswer(selections);
			question.setAnswer(selections);
		}
		return valid;
	}

	private boolean handleEssayAnswer() {
		// Blank input returns false with no alert of its own, so saveAnswer shows the generic
		// error.
		return setEssayAnswer(essayEditText.getText().toString());
	}
	
	// Stores a non-empty essay answer on the question and in the answer to send
	boolean setEssayAnswer(String response){
		boolean valid = false;
		if(response != null && !response.equals("")){
			valid = true;
			if(question instanceof ExamQuestionShortEssay){
				((ExamQuestionShortEssay)question).setAnswer(response);
				answer = new ExamAnswerShortEssay();
				((ExamAnswerShortEssay)answer).setShortAnswer(response);
			}
			if(question instanceof ExamQuestionLongEssay){
				((ExamQuestionLongEssay)question).setAnswer(response);
				answer = new ExamAnswerLongEssay();
				((ExamAnswerLongEssay)answer).setEssayAnswer(response);
			}
			if(question instanceof ExamQuestionFillInTheBlank){
				((ExamQuestionFillInTheBlank)question).setAnswer(response);
				answer = new ExamAnswerFillInTheBlank();
				((ExamAnswerFillInTheBlank)answer).setFillInTheBlankAnswer(response);
			}
		}
		return valid;
	}
	
	/**
	 * Child 0 of the matching list is skipped, and each later child row i holds a text field whose
	 * number goes into choices[i-1]. The first empty or out-of-range entry shows its own alert and
	 * stops the loop, so only one alert appears per save.
	 */
	private boolean handleMatchingAnswer() {
		boolean valid = true;
		ExamQuestionMatching question = (ExamQuestionMatching)this.question;
		int[] choices = new int[matchingListView.getChildCount() - 1];
		for(int i = 1 ; i < matchingListView.getChildCount(); i++){
			View view = matchingListView.getChildAt(i);
			EditText answer = (EditText)view.findViewById(R.id.quizAnswer);
			String s = answer.getText().toString();
			if(s != null && !s.equals("")){
				// Typed numbers are 1-based and stored 0-based, read as decimal even with a leading
				// zero.
				int num = Integer.parseInt(s) - 1;
				// The valid range is 0 to rows minus 1. For example, with three answer rows,
				// typing 4 gives num 3, which is rejected.
				if(num >= 0 && num < choices.length)
					choices[i - 1] = num;
				else{
					valid = false;
					alertBuilder.SetTitle(this.getString(R.string.genericErrorTitle));
					alertBuilder.SetMessage(this.getString(R.string.quizAnswerNotInRange));
					alertBuilder.ShowModal();
					errorMsgHandled = true;
					break;
				}
			}
			else{
				valid = false;
				alertBuilder.SetTitle(this.getString(R.string.genericErrorTitle));
				alertBuilder.SetMessage(this.getString(R.string.quizCompleteAnswer));
				alertBuilder.ShowModal();
				errorMsgHandled = true;
				break;
			}			
		}
		if(valid){
			// In-range values with no duplicates form a permutation of 0..n-1, which guarantees
			// that the inversion below fills every slot of orderedChoices.
			if(duplicates(choices)){
				valid = false;
				alertBuilder.SetTitle(this.getString(R.string.genericErrorTitle));
				alertBuilder.SetMessage(this.getString(R.string.quizDuplicateAnswer));
				alertBuilder.ShowModal();
				errorMsgHandled = true;
			}
		}
		if(valid){
			// Inverts the mapping: slot i gets the id of the choice in the row where the typed
			// number equals i+1. Example: rows typed 2, 3, 1 give choices [1, 2, 0], so premise 0
			// pairs with the third row's choice, premise 1 with the first and premise 2 with the
			// second.
			long[] orderedChoices = new long[choices.length];
			for(int i = 0; i < orderedChoices.length; i++){
				for(int ii = 0; ii < choices.length; ii++){
					if(i == choices[ii]){
						orderedChoices[i] = question.getChoices()[ii].getId();
						break;
					}
				}
			}
			answer = new ExamAnswerMatching();
			ExamAnswerMatchingAnswer[] matchingAnswer = new ExamAnswerMatchingAnswer[orderedChoices.length];
			ExamIdIdPair[] questionAnswer = new ExamIdIdPair[orderedChoices.length];
			// The same premise–choice pairs go to the outgoing answer and to the question, so the
			// stored answer matches what is sent.
			for(int i = 0; i < orderedChoices.length; i++){
				matchingAnswer[i] = new ExamAnswerMatchingAnswer();
				matchingAnswer[i].setPremiseId(question.getPremises()[i].getId());
				matchingAnswer[i].setChoiceId(orderedChoices[i]);
				
				questionAnswer[i] = new ExamIdIdPair();
				questionAnswer[i].setPremiseId(question.getPremises()[i].getId());
				questionAnswer[i].setChoiceId(orderedChoices[i]);
			}
			((ExamAnswerMatching)answer).setMatchingAnswer(matchingAnswer);
			question.setAnswer(questionAnswer);
		}
		return valid;
		
	}
	/**
	 * Stops at the first value already in the set; an empty array has no duplicates.
	 */
	private boolean duplicates(int[] choices) {
		boolean duplicates = false;
		Set<Integer> set = new HashSet<Integer>();
		for (int i : choices) {
		     if (set.contains(i)) {
		         duplicates = true;
		         break;
		     }
		     set.add(i);
		}
		return duplicates;
	}
	
	
	@Override
	public void onBackPressed() {
		// Back moves only to the previous question in the same section and does not save. On
		// question 0 nothing happens, and because super is never called, the activity is not
		// closed.
		if(questionIndex -1 >= 0){
			questionIndex -=1;
			startNextQuestion();
		}
	}
	
	/**
	 * The request runs off the main thread, using the shared answer field that saveAnswer filled
	 * just before execute. The course LMS id, exam id, attempt id, question id and exam token
	 * identify where the answer goes.
	 */
	private class AnswerQuestionTask extends AsyncTask<Void, Void, ServiceResponse<Void>> {
		@Override
		protected ServiceResponse<Void> doInBackground(Void... params) {
			return examQuestionsClient.Put(course.getLmsId(), exam.getId(), attempt.getId(), question.getId(), attempt.getExamToken(), answer);
		}

		@Override
		protected void onPostExecute(ServiceResponse<Void> result) {
			// The loader is hidden in every case. A null result leaves the user on this question
			// with nothing reported, an error result reports through errorHandler and clears the
			// stored answer, and success moves on.
			progressBuilder.loaderhide();
			if (result != null){
				if(result.isError()){
					errorHandler.handleResponse(result);
					nullOutAnswer();
				}
				else{
					handleNextButton();
				}
			}
		}
	}

	/**
	 * Undoes the stored answer so that a failed save is not shown as answered when the question is
	 * revisited or reviewed. Every question type the handlers cover is cleared here.
	 */
	private void nullOutAnswer() {
		answer = null;
		if(question instanceof ExamQuestionMultipleChoice)
			((ExamQuestionMultipleChoice)question).setAnswer(null);
		if(question instanceof ExamQuestionTrueFalse)
			((ExamQuestionTrueFalse)question).setAnswer(null);
		if(question instanceof ExamQuestionManyMultipleChoice)
			((ExamQuestionManyMultipleChoice)question).setAnswer(null);
		if(question instanceof ExamQuestionShortEssay)
			((ExamQuestionShortEssay)question).setAnswer(null);
		if(question instanceof ExamQuestionLongEssay)
			((ExamQuestionLongEssay)question).setAnswer(null);
		if(question instanceof ExamQuestionFillInTheBlank)
			((ExamQuestionFillInTheBlank)question).setAnswer(null);
		if(question instanceof ExamQuestionMatching)
			((ExamQuestionMatching)question).setAnswer(null);
	}
}
