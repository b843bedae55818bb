/*
 * Lists a matching question for answering: row 0 is a header with the question's number, text,
 * points and numbered premises, and each later row is one choice with a field holding the premise
 * number matched to it. setData builds the row list from the question, and getCount, getItem and
 * getView read that list rather than the empty one handed to the superclass, so setData must run
 * before the list asks for rows.
 */
package edu.solnorex.talon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import edu.solnorex.talon.contracts.ExamIdIdPair;
import edu.solnorex.talon.contracts.ExamIdStringPair;
import edu.solnorex.talon.contracts.ExamQuestionMatching;

import edu.solnorex.talon.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuizMatchingAdapter extends ArrayAdapter<ExamIdStringPair>
{
	private Context context;
	private List<ExamIdStringPair> data;
	private ExamQuestionMatching question;

	public QuizMatchingAdapter(Context context)
	{
		super(context, 0, new ArrayList<ExamIdStringPair>());

		this.context = context;
	}

	public void setData(ExamQuestionMatching question)
	{
		this.question = question;

		// A pair carrying only the question text stands in for the header at position 0, so choice
		// i sits at position i + 1.
		ExamIdStringPair pair = new ExamIdStringPair();

		pair.setText(this.question.getText());

		this.data = new ArrayList<ExamIdStringPair>();
		this.data.add(pair);
		this.data.addAll(Arrays.asList(question.getChoices()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ExamIdStringPair pair = this.data.get(position);
		LayoutInflater inflater = LayoutInflater.from(this.context);

		// A fresh row is inflated on each call instead of reusing convertView, so a header layout
		// is never handed a choice row or the reverse.
		if (position == 0)
		{
			convertView = inflater.inflate(R.layout.quiz_matching_question_row, parent, false);

			((TextView)convertView.findViewById(R.id.quizQuestionText))
			.setText((this.question.getOrder() + 1) + ". " + pair.getText());

			((TextView)convertView.findViewById(R.id.quizPointsText)).setText("(" + context.getString(R.string.quizReviewPoints) + " " + this.question.getPointsPossible() + ")");

			String premises = "";
			int index = 0;

			for (ExamIdStringPair premisePair : question.getPremises())
			{
				// Premises are numbered from 1 in getPremises order; two premises yield "1:
				// first\n2: second\n".
				premises += ++index + ": " + premisePair.getText() + "\n";
			}

			((TextView)convertView.findViewById(R.id.quizPremisesText)).setText(premises);
		}
		else
		{
			convertView = inflater.inflate(R.layout.quiz_matching_row, parent, false);

			((TextView)convertView.findViewById(R.id.quizChoiceText)).setText(pair.getText());

			if (this.question.getAnswer() != null)
			{
				for (ExamIdIdPair choicePair : this.question.getAnswer())
				{
					// A choice row shows the number of the premise its choice is matched to, as the
					// user typed it: the premise's place in the header, counted from 1.
					if (choicePair.getChoiceId() == pair.getId())
					{
						// With premises of ids 7 and 9 and an answer pair linking this choice to
						// premise 9, the match comes at index 1 and the field shows "2".
						for (int premise = 0; premise < this.question.getPremises().length; premise++)
						{
							if (this.question.getPremises()[premise].getId() == choicePair.getPremiseId())
							{
								((EditText)convertView.findViewById(R.id.quizAnswer)).setText(Integer.toString(premise + 1));
							}
						}
					}
				}
			}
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
		return position;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// The header row cannot be selected; only choice rows can.
		return position != 0 ? true : false;
	}
}
