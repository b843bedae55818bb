/*
 * Drives the in-app password reset end to end under Robolectric against a StandInServer that is
 * rebuilt for every test. The first step takes a user ID and opens the student or faculty screen
 * for that user's role, and that screen's form is filled and submitted until the sign-in screen
 * opens and a session exists. Each activity is built from the intent the previous screen started,
 * so the screens run in the order a user meets them. The private helpers type into fields, work
 * the date picker and dismiss the "Invalid Information" alert. Every test ends by handing the
 * activities it built to JobTestSupport.settle.
 */
package edu.solnorex.talon;

import static edu.solnorex.talon.JobTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.server.StandInServer;

/**
 * The in-app password reset (student and faculty), from its first step against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetJobsTest {

	/**
	 * Set before each test from JobTestSupport.freshServer; only the role test reads it, to add a
	 * user to the server's Users array.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = JobTestSupport.freshServer();
	}

	@Test
	public void studentResetsThePasswordAndIsSignedInWithTheNewOne() {
		// stepOne pads the ID with spaces, so this also checks that the first step trims the ID
		// before the lookup and sends a student to the student screen.
		Intent studentScreen = stepOne(JobTestSupport.STUDENT);
		assertEquals(ResetPasswordStudentActivity.class.getName(), studentScreen.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views exist before
		// anything is typed.
		ResetPasswordStudentActivity reset = Robolectric.buildActivity(ResetPasswordStudentActivity.class, studentScreen).setup().get();
		type(reset, R.id.resetPasswordLastFourSSN, "6789");
		// Months count from zero in the picker, so month 3 shows as 04 in the field, as the next
		// assertion checks.
		pickDateOfBirth(reset, 1998, 3, 12);
		assertEquals("04/12/1998", text(reset, R.id.resetPasswordDateOfBirth));
		type(reset, R.id.resetPasswordNewPassword, "Brightday42");
		type(reset, R.id.resetPasswordConfirmPassword, "Brightday42");
		// The passwords match and meet every rule that the rule test below goes through, so this
		// submit reaches the server.
		reset.findViewById(R.id.topButton).performClick();

		Intent signIn = JobTestSupport.waitForNext(reset);
		assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
		// LoginActivity is built from this same intent below, so the skipStatusCall flag really
		// reaches the sign-in screen.
		assertTrue(signIn.getBooleanExtra("skipStatusCall", false));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
		JobTestSupport.press(JobTestSupport.waitForAlert(), DialogInterface.BUTTON_POSITIVE); // the survey: signed in
		// The landing page opens only after the alert is accepted, and by then the session holds
		// the student's profile.
		assertEquals(LandingPageActivity.class.getName(), JobTestSupport.waitForNext(login).getComponent().getClassName());
		assertEquals(JobTestSupport.STUDENT, JobTestSupport.inject(ISessionHandler.class).getProfile().getUsername());
		JobTestSupport.settle(reset, login);
	}

	@Test
	public void facultyResetsThePasswordAfterAMalformedEmailAndIsSignedInWithTheNewOne() {
		Intent facultyScreen = stepOne(JobTestSupport.FACULTY);
		assertEquals(ResetPasswordFacultyActivity.class.getName(), facultyScreen.getComponent().getClassName());
		ResetPasswordFacultyActivity reset = Robolectric.buildActivity(ResetPasswordFacultyActivity.class, facultyScreen).setup().get();
		// The address has no @ sign, so submitting must stop at the invalid-information alert and
		// start nothing.
		type(reset, R.id.resetPasswordSecondary, "k.whitfield.example.org");
		type(reset, R.id.resetPasswordNewPassword, "Evening7Sky");
		type(reset, R.id.resetPasswordConfirmPassword, "Evening7Sky");
		reset.findViewById(R.id.topButton).performClick();
		assertInvalid("Please enter a valid secondary e-mail address.");

		// Only the address is retyped. The password fields keep their earlier values, so one more
		// click completes the reset.
		type(reset, R.id.resetPasswordSecondary, "k.whitfield@example.org");
		reset.findViewById(R.id.topButton).performClick();
		Intent signIn = JobTestSupport.waitForNext(reset);
		assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
		// Unlike the student path, no alert has to be accepted before the landing page opens.
		assertEquals(LandingPageActivity.class.getName(), JobTestSupport.waitForNext(login).getComponent().getClassName());
		assertEquals("faculty", JobTestSupport.inject(ISessionHandler.class).getProfile().getRole());
		JobTestSupport.settle(reset, login);
	}

	@Test
	public void stepOneReportsAnEmptyOrUnknownUserIdAndSendsOtherRolesToSupport() {
		// Adds a user whose role is neither student nor faculty, before step one looks the ID up.
		ObjectNode staff = ((ArrayNode) server.data().get("Users")).addObject();
		staff.put("UserId", "sstaff");
		staff.put("Role", "staff");
		ResetPasswordStep1Activity step = Robolectric.buildActivity(ResetPasswordStep1Activity.class, new Intent()).setup().get();
		// Spaces only trim to an empty ID, which gets the same message as an unknown ID rather
		// than a separate one.
		type(step, R.id.loginUserIdEdit, "   ");
		step.findViewById(R.id.topButton).performClick();
		assertInvalid("No account was found for this user ID. (Error 1006)");

		type(step, R.id.loginUserIdEdit, "nobody");
		step.findViewById(R.id.topButton).performClick();
		assertInvalid("No account was found for this user ID. (Error 1006)");

		type(step, R.id.loginUserIdEdit, "sstaff");
		step.findViewById(R.id.topButton).performClick();
		// A known user with another role gets this alert instead of a reset screen.
		JobTestSupport.waitForAlert("Your password cannot be reset in the app. Please call support.");
		// and the lookup ends, taking its loader away
		JobTestSupport.waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		// This is checked only after the loader has gone, so any screen the lookup meant to start
		// would already be recorded.
		assertNull(shadowOf(step).getNextStartedActivity());
		JobTestSupport.settle(step);
	}

	@Test
	public void studentScreenChecksEachRuleInTurnAndTheServerChecksTheRecords() {
		// Each submit below breaks one rule while meeting every rule before it, so the order of
		// the calls is the order in which the screen checks the rules.
		ResetPasswordStudentActivity reset = Robolectric.buildActivity(ResetPasswordStudentActivity.class,
				stepOne(JobTestSupport.STUDENT)).setup().get();
		// Three digits fail the last-four check, and so do four characters that include a letter.
		submit(reset, "678", "", "", "");
		assertInvalid("Please enter the last four digits of your Social Security number.");
		submit(reset, "67a9", "", "", "");
		assertInvalid("Please enter the last four digits of your Social Security number.");
		// Last four is valid but the date field is empty, so the date check is the one that fails.
		submit(reset, "6789", "", "", "");
		assertInvalid("Please enter your date of birth.");
		pickDateOfBirth(reset, 1998, 3, 12);
		// The null date keeps the picked date, so from here on only the password rules fail.
		submit(reset, "6789", null, "Bright*day42", "Bright*day42");
		assertInvalid("The new password contains characters that are not allowed.");
		submit(reset, "6789", null, "Bright 42", "Bright 42");
		assertInvalid("The new password contains characters that are not allowed.");
		// Six characters is under the minimum of eight.
		submit(reset, "6789", null, "Bday42", "Bday42");
		assertInvalid("The new password must be 8 to 28 characters long.");
		submit(reset, "6789", null, "Brightday42Brightday42Bright", "");
		assertInvalid("The new passwords do not match."); // 28 characters pass
		// Twenty-nine characters, one over the maximum.
		submit(reset, "6789", null, "Brightday42Brightday42Bright1", "");
		assertInvalid("The new password must be 8 to 28 characters long.");
		submit(reset, "6789", null, "brightday42", "brightday42");
		assertInvalid("The new password must contain at least one upper-case letter.");
		submit(reset, "6789", null, "BRIGHTDAY42", "BRIGHTDAY42");
		assertInvalid("The new password must contain at least one lower-case letter.");
		submit(reset, "6789", null, "Brightdays", "Brightdays");
		assertInvalid("The new password must contain at least one number.");
		// The ID appears here in mixed case, so the user-ID check must ignore case.
		submit(reset, "6789", null, "MyJStudent42", "MyJStudent42");
		assertInvalid("The new password cannot contain your user ID.");
		submit(reset, "6789", null, "Brightday42", "Brightday43");
		assertInvalid("The new passwords do not match.");

		// all rules met, but the last four do not match the records
		submit(reset, "1234", null, "Brightday42", "Brightday42");
		// The rules all pass, so the request reaches the server. A wrong last four gets the same
		// message as an unknown user ID, and no screen opens.
		assertInvalid("No account was found for this user ID. (Error 1006)");
		assertNull(shadowOf(reset).getNextStartedActivity());
		JobTestSupport.settle(reset);
	}

	/** Types the user id into the first step and returns the screen it opens for the user's role. */
	private static Intent stepOne(String userId) {
		ResetPasswordStep1Activity step = Robolectric.buildActivity(ResetPasswordStep1Activity.class, new Intent()).setup().get();
		// The padding checks trimming: the next screen's userId extra must equal the ID without
		// the spaces.
		type(step, R.id.loginUserIdEdit, " " + userId + " ");
		step.findViewById(R.id.topButton).performClick();
		Intent next = JobTestSupport.waitForNext(step);
		assertEquals(userId, next.getStringExtra("userId"));
		return next;
	}

	/** Opens the date picker as a tap on the field does, picks the date (month from 0) and confirms. */
	private static void pickDateOfBirth(Activity reset, int year, int month, int day) {
		// Focusing the field is what opens the picker, so the latest dialog is the
		// DatePickerDialog.
		reset.findViewById(R.id.resetPasswordDateOfBirth).requestFocus();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the picker to close so that the chosen date is in the field before the caller
		// reads it or submits.
		JobTestSupport.waitUntil(() -> !picker.isShowing());
	}

	/** Fills the student screen (a null date of birth stays as it is) and submits. */
	private static void submit(Activity reset, String lastFour, String dateOfBirth, String password, String confirm) {
		type(reset, R.id.resetPasswordLastFourSSN, lastFour);
		// Skipping the field leaves whatever the picker put there.
		if (dateOfBirth != null) {
			type(reset, R.id.resetPasswordDateOfBirth, dateOfBirth);
		}
		type(reset, R.id.resetPasswordNewPassword, password);
		type(reset, R.id.resetPasswordConfirmPassword, confirm);
		reset.findViewById(R.id.topButton).performClick();
	}

	/**
	 * Waits for the alert with exactly this message, checks its title and accepts it, so the next
	 * submit starts with no alert open.
	 */
	private static void assertInvalid(String message) {
		AlertDialog alert = JobTestSupport.waitForAlert(message);
		assertEquals("Invalid Information", shadowOf(alert).getTitle());
		JobTestSupport.press(alert, DialogInterface.BUTTON_POSITIVE);
	}

	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}
}
