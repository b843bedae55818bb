package edu.solnorex.talon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import edu.solnorex.talon.contracts.ExamIdStringPair;
import edu.solnorex.talon.contracts.ExamQuestionManyMultipleChoice;

import edu.solnorex.talon.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles the questions that have multiple right answers.
 */
public class QuizManyMultipleChoiceAdapter extends ArrayAdapter<ExamIdStringPair> {

	/**
	 * Position 0 holds a synthetic pair carrying only the question text. Choices follow from
	 * position 1.
	 */
	private List<ExamIdStringPair> data;
	private Context context;
	private ExamQuestionManyMultipleChoice question;

	/**
	 * Builds the list with the question text row at position zero and the choices after it.
	 */
	public QuizManyMultipleChoiceAdapter(Context context) {
		super(context, 0, new ArrayList<ExamIdStringPair>());
		this.context = context;
	}

	/**
	 * Sets the question; the first row holds its text, followed by its choices.
	 * 
	 * @param q
	 */
	public void setData(ExamQuestionManyMultipleChoice q) {
		// This must run before the list is shown, because getCount and getView dereference data
		// and question.
		this.question = q;
		ExamIdStringPair text = new ExamIdStringPair();
		text.setText(q.getText());
		data = new ArrayList<ExamIdStringPair>();
		data.add(text);
		// The choices keep their given order, so 4 choices give 5 rows.
		data.addAll(Arrays.asList(q.getChoices()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, and a new view is inflated every time because row 0 uses a
		// different layout.
		View view = null;
		ExamIdStringPair choice = data.get(position);

		LayoutInflater inflater = LayoutInflater.from(context);
		// The order is zero-based, so order 0 is shown as "1. ".
		if (position == 0) { // create line with question text and points possible
			view = inflater.inflate(R.layout.quiz_question_text_row, parent, false);
			((TextView) view.findViewById(R.id.quizQuestionText)).setText((question.getOrder() + 1) + ". " + choice.getText());
			((TextView) view.findViewById(R.id.quizPointsText)).setText("(" + context.getString(R.string.quizReviewPoints) + " "
					+ question.getPointsPossible() + ")");
		}
		else { // create row as normal
			view = inflater.inflate(R.layout.quiz_many_multiple_choice_row, parent, false);

			// Sets the text view
			((CheckedTextView) view.findViewById(R.id.quizChoice)).setText(choice.getText());
		}
		return view;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ExamIdStringPair getItem(int position) {
		return data.get(position);
	}

	@Override
	public boolean isEnabled(int position) {
		// The question text row cannot be selected; only the choices can.
		if (position == 0) {
			return false;
		}
		return true;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so choice n has id n and the question row has id 0.
		return position;
	}

}
