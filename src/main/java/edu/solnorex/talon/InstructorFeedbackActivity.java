/*
 * Shows one piece of instructor feedback: week, feedback type and grade, all taken from required
 * extras. The optional feedback text is rendered as HTML only when it is present and non-empty.
 * Otherwise the feedback view keeps whatever its layout defines.
 */
package edu.solnorex.talon;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * Class to provide the functionality to display instructor feedback grades associated with
 * course assignments
 */

public class InstructorFeedbackActivity extends MenuTrackingActivity
{

	@InjectView(R.id.instructorfeedback)
	protected TextView instructorfeedback;

	@InjectView(R.id.feedbackType)
	protected TextView feedbackTypeTextView;

	@InjectView(R.id.grade)
	protected TextView gradeTextView;

	@InjectView(R.id.feedbackWeek)
	protected TextView feedbackWeek;

	@InjectExtra("week")
	protected String week;

	@InjectExtra("feedbackType")
	protected String feedbackType;

	@InjectExtra("grade")
	protected String grade;

	/**
	 * Optional, so launching without it leaves this null instead of failing injection; the null is
	 * handled in onCreate.
	 */
	@InjectExtra(value = "instructorFeedback", optional = true)
	protected String instructorFeedback;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.instructorfeedback);

		setTopTitle("Feedback");
		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP);
		this.setCourseSubMenuFlag(true);

		if ((instructorFeedback != null) && (instructorFeedback.length() > 0))
		{
			// Html.fromHtml turns markup into styled text, so tags in the feedback show as
			// formatting, not raw text.
			instructorfeedback.setText(Html.fromHtml(instructorFeedback));
		}
		feedbackWeek.setText(week);
		feedbackTypeTextView.setText(feedbackType);
		gradeTextView.setText(grade);
	}
}
