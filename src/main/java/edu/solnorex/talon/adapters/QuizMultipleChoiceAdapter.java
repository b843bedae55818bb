/*
 * Lists a multiple-choice or true/false question: row 0 is a header with the question number, text
 * and points, and each later row shows one choice in a checkable text view. setData must run
 * before the list asks for rows, since the row list exists only after it; getCount and getItem
 * read that list rather than the empty one given to the superclass.
 */
package edu.solnorex.talon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import edu.solnorex.talon.contracts.ExamIdStringPair;
import edu.solnorex.talon.contracts.ExamQuestionBase;
import edu.solnorex.talon.contracts.ExamQuestionMultipleChoice;
import edu.solnorex.talon.contracts.ExamQuestionTrueFalse;

import edu.solnorex.talon.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuizMultipleChoiceAdapter extends ArrayAdapter<ExamIdStringPair>
{
	private Context context;
	private List<ExamIdStringPair> data;
	private ExamQuestionBase question;

	public QuizMultipleChoiceAdapter(Context context)
	{
		super(context, 0, new ArrayList<ExamIdStringPair>());

		this.context = context;
	}

	public void setData(ExamQuestionBase question)
	{
		this.question = question;

		ExamIdStringPair pair = new ExamIdStringPair();

		pair.setText(this.question.getText());

		this.data = new ArrayList<ExamIdStringPair>();
		this.data.add(pair);

		// Any other question type gets only the header, so getCount returns 1.
		if (question instanceof ExamQuestionMultipleChoice)
		{
			this.data.addAll(Arrays.asList(((ExamQuestionMultipleChoice)question).getChoices()));
		}
		else if (question instanceof ExamQuestionTrueFalse)
		{
			this.data.addAll(Arrays.asList(((ExamQuestionTrueFalse)question).getChoices()));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ExamIdStringPair pair = this.data.get(position);
		LayoutInflater inflater = LayoutInflater.from(this.context);

		if (position == 0)
		{
			// getOrder counts from 0, so order 0 is shown as "1. ".
			convertView = inflater.inflate(R.layout.quiz_question_text_row, parent, false);

			((TextView)convertView.findViewById(R.id.quizQuestionText))
			.setText((this.question.getOrder() + 1) + ". " + pair.getText());

			((TextView)convertView.findViewById(R.id.quizPointsText)).setText("(" + context.getString(R.string.quizReviewPoints) + " " + this.question.getPointsPossible() + ")");
		}
		else
		{
			convertView = inflater.inflate(R.layout.quiz_multiple_choice_row, parent, false);

			((CheckedTextView)convertView.findViewById(R.id.quizChoice)).setText(pair.getText());
		}

		return convertView;
	}

	@Override
	public int getCount()
	{
		return this.data.size();
	}

	@Override
	public ExamIdStringPair getItem(int position)
	{
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so id 3 is the third choice, since the header holds position 0.
		return position;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Disabling position 0 keeps the header from being selected.
		return position != 0 ? true : false;
	}
}
