/*
 * Shows the outcome of the exam's attempt 0: the local date it started and the minutes and seconds
 * between its start and end, or an expired label when the exam cannot be retaken and the attempt
 * expired without being completed. Retake is shown only for retakeable exams and reopens
 * QuizInstructionsActivity with isRestarting set. Gradebook and Exit leave the quiz flow, and the
 * back key is ignored.
 */
package edu.solnorex.talon;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.Exam;
import edu.solnorex.talon.contracts.ExamAttempt;
import edu.solnorex.talon.extensions.DateExtensions;
import com.telritia.ui.talon.helpers.ActivityStarter;
import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class QuizSummaryActivity extends TrackingActivity {

	@InjectExtra("course")
	private Course course;
	@InjectExtra("exam")
	private Exam exam;

	@InjectView(R.id.quizDateTaken) private TextView dateTaken;
	@InjectView(R.id.quizTimeSpent) private TextView timeSpent;

	@InjectView(R.id.quizButtonExit) private Button quizButtonExit;
	@InjectView(R.id.quizButtonGradebook) private Button quizButtonGradebook;
	@InjectView(R.id.quizButtonRetake) private Button quizButtonRetake;
	@InjectView(R.id.quizSummaryMessage) TextView summaryMessage;

	@Inject private ActivityStarter activityStarter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.quiz_summary);

		summaryMessage.setText(getString(R.string.quizSummaryMessageText));

		ExamAttempt attempt = exam.getAttempt(0);

		// The z pattern letter reads a general time zone such as GMT+00:00, so a timestamp ending
		// in Z is rewritten to end in GMT+00:00 before parsing.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssz");  
		SimpleDateFormat local = new SimpleDateFormat("MM/dd/yyy");
		local.setTimeZone(TimeZone.getDefault());		

		Date start = null;
		Date end = null;
		// A parse failure is only logged. If either date stays null, the date and time fields are
		// left as the layout sets them.
		try {
			start = format.parse(attempt.getStart().replace("Z", "GMT+00:00"));
			end = format.parse(attempt.getEnd().replace("Z", "GMT+00:00"));
		} catch (Exception e) {
			String message = e.getMessage() == null ? "Date error" : e.getMessage();
			Log.e("QuizSummaryActivity", message);
		}

		if ((start != null) && (end != null)) {
			String startDate = local.format(start);
			dateTaken.setText(startDate);

			// With 60000 ms per minute, a difference of 125000 ms gives 2 minutes, and the
			// remaining 5000 ms gives 5 seconds, shown as "2 mins, 5 secs".
			long milliSeconds = end.getTime() - start.getTime();

			long minutes = milliSeconds / DateExtensions.MILLISECONDS_PER_MINUTE;
			long seconds = (milliSeconds - (DateExtensions.MILLISECONDS_PER_MINUTE * minutes)) / 1000;

			String spentStr = minutes + " mins, " + seconds + " secs";
			timeSpent.setText(spentStr);
		}

		// An expired, uncompleted attempt of a non-retakeable exam shows the expired text instead
		// of the time spent. The start date is still shown when it parsed.
		if ((exam.isRetakeable() == false) && (attempt.isExpired() == true) && (attempt.isCompleted() == false)) {
			if(start != null) {
				String startDate = local.format(start);
				dateTaken.setText(startDate);
			}
			timeSpent.setText(getString(R.string.quizExpired));
		}

		//Only show retake button if quiz is retakeable
		if(exam.isRetakeable())
		{
			quizButtonRetake.setVisibility(View.VISIBLE);
		}
		else
		{
			quizButtonRetake.setVisibility(View.GONE);
		}

		quizButtonRetake.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				activityStarter.putExtra("course", course);
				activityStarter.putExtra("exam", exam);
				// Tells the instructions screen that this is a retake of an exam already
				// attempted.
				activityStarter.putExtra("isRestarting", true);
				activityStarter.startActivity(QuizInstructionsActivity.class);
				finish();
			}
		});

		quizButtonExit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();
			}
		});

		quizButtonGradebook.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				activityStarter.putExtra("course", course);
				activityStarter.startActivity(GradebookActivity.class);
				finish();
			}
		});
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// User cannot "back" from the Quiz screen, they must press finish or the home soft key
	}
}
