/*
 * Binds one question to a review row: the numbered question text with its points, and an answered
 * or not-answered label. Whether a question counts as answered depends on its type, tested with
 * instanceof against each known question class; a type matching none of them is shown as not
 * answered.
 */
package edu.solnorex.talon.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import edu.solnorex.talon.contracts.ExamQuestionBase;
import edu.solnorex.talon.contracts.ExamQuestionFillInTheBlank;
import edu.solnorex.talon.contracts.ExamQuestionLongEssay;
import edu.solnorex.talon.contracts.ExamQuestionManyMultipleChoice;
import edu.solnorex.talon.contracts.ExamQuestionMatching;
import edu.solnorex.talon.contracts.ExamQuestionMultipleChoice;
import edu.solnorex.talon.contracts.ExamQuestionShortEssay;
import edu.solnorex.talon.contracts.ExamQuestionTrueFalse;
import edu.solnorex.talon.adapters.TalonBaseAdapter;

import edu.solnorex.talon.R;

public class QuizReviewAdapter extends TalonBaseAdapter<ExamQuestionBase>
{
	public QuizReviewAdapter()
	{
		super(R.layout.quiz_review_row);
	}

	@Override
	public void populateView(View v, ExamQuestionBase data)
	{
		Context context = this.contextProvider.get();

		// Order counts from 0; a question with order 4 worth 10 points reads "5. text (label 10)",
		// the label taken from the quizReviewPoints string.
		String question = (data.getOrder() + 1) + ". " + data.getText();

		question += " (" + context.getString(R.string.quizReviewPoints) + " " + data.getPointsPossible() + ")";

		setTextViewsText(R.id.quizReviewQuestion, question);

		TextView answered = (TextView)v.findViewById(R.id.quizReviewAnswered);

		boolean isAnswered = false;

		// Multiple choice and true/false share one else-if chain; the checks below are separate
		// ifs, and each can only set the flag to true, never clear it.
		if (data instanceof ExamQuestionMultipleChoice)
		{
			ExamQuestionMultipleChoice mc = (ExamQuestionMultipleChoice)data;

			if (mc.getAnswer() != null)
			{
				isAnswered = true;
			}
		}
		else if (data instanceof ExamQuestionTrueFalse)
		{
			ExamQuestionTrueFalse tf = (ExamQuestionTrueFalse)data;

			if (tf.getAnswer() != null)
			{
				isAnswered = true;
			}
		}

		if (data instanceof ExamQuestionManyMultipleChoice)
		{
			ExamQuestionManyMultipleChoice mc = (ExamQuestionManyMultipleChoice)data;

			if (mc.getAnswer() != null)
			{
				isAnswered = true;
			}
		}

		// For essays and fill-in-the-blank an empty string counts as unanswered just as null does;
		// for the choice and matching types only null does.
		if (data instanceof ExamQuestionShortEssay)
		{
			ExamQuestionShortEssay se = (ExamQuestionShortEssay)data;

			if (se.getAnswer() != null && ! se.getAnswer().equals(""))
			{
				isAnswered = true;
			}
		}

		if (data instanceof ExamQuestionLongEssay)
		{
			ExamQuestionLongEssay le = (ExamQuestionLongEssay)data;

			if (le.getAnswer() != null && ! le.getAnswer().equals(""))
			{
				isAnswered = true;
			}
		}

		if (data instanceof ExamQuestionFillInTheBlank)
		{
			ExamQuestionFillInTheBlank fib = (ExamQuestionFillInTheBlank)data;

			if (fib.getAnswer() != null && ! fib.getAnswer().equals(""))
			{
				isAnswered = true;
			}
		}

		if (data instanceof ExamQuestionMatching)
		{
			ExamQuestionMatching m = (ExamQuestionMatching)data;

			if (m.getAnswer() != null)
			{
				isAnswered = true;
			}
		}

		// Both branches set colour and text, so the label reflects the current question whichever
		// state the row held before.
		if (isAnswered)
		{
			answered.setTextColor(context.getResources().getColor(R.color.dark));
			setTextViewsText(R.id.quizReviewAnswered, context.getString(R.string.quizReviewAnswered));
		}
		else
		{
			answered.setTextColor(context.getResources().getColor(R.color.spotlight));
			setTextViewsText(R.id.quizReviewAnswered, context.getString(R.string.quizReviewNotAnswered));
		}
	}
}
