/*
 * Drives the app's access screens under Robolectric. Each test builds activities and presses their
 * dialogs while StandInServer answers the requests. JobTestSupport gives a fresh server for each
 * test, injected app services, and helpers that wait for an alert or for the next started
 * activity. Each test ends by calling settle on the activities it built. The private helpers start
 * sign-in the way the EULA does, seal handed-over credentials, and build status messages in the
 * shape the server's data holds them.
 */
package edu.solnorex.talon;

import static edu.solnorex.talon.JobTestSupport.message;
import static edu.solnorex.talon.JobTestSupport.press;
import static edu.solnorex.talon.JobTestSupport.settle;
import static edu.solnorex.talon.JobTestSupport.shownAlert;
import static edu.solnorex.talon.JobTestSupport.waitForAlert;
import static edu.solnorex.talon.JobTestSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.Base64;

import javax.crypto.Cipher;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.helpers.IConfig;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.helpers.ISharedPreferencesWrapper;
import edu.solnorex.talon.models.ICoursesDb;
import edu.solnorex.talon.services.ICoursesClient;
import edu.solnorex.talon.server.StandInServer;

/**
 * Start, EULA, sign-in, forgot password, sign-out, survey prompt, status messages and update check,
 * each from its screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessJobsTest {
	/**
	 * Replaced before each test, so status messages inserted into its data affect only that test.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = JobTestSupport.freshServer();
	}

	@Test
	public void eulaDeclinedClosesAndShowsAgainAcceptedOnceGoesStraightToSignInWithTheExtras() {
		// The same launch intent is used for all three starts, so the last check can see its
		// UserId extra reach LoginActivity.
		Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("UserId", JobTestSupport.STUDENT);
		EulaActivity declined = Robolectric.buildActivity(EulaActivity.class, launch).setup().get();
		AlertDialog eula = shownAlert();
		// shownAlert returns the alert on screen; its title is enough to tell that it is the EULA.
		assertEquals("End User License Agreement", shadowOf(eula).getTitle());
		press(eula, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(declined.isFinishing());
		assertNull(shadowOf(declined).getNextStartedActivity());

		EulaActivity accepted = Robolectric.buildActivity(EulaActivity.class, launch).setup().get();
		press(shownAlert(), DialogInterface.BUTTON_POSITIVE);
		// Acceptance is stored as the long 1 under eula, and the third start relies on it to skip
		// the dialog.
		assertEquals(1L, (long) JobTestSupport.inject(ISharedPreferencesWrapper.class).getLong("eula", 0L));
		assertEquals(LoginActivity.class.getName(), shadowOf(accepted).getNextStartedActivity().getComponent().getClassName());

		// The alerts from the earlier starts are forgotten, so shownAlert can only find one that
		// this start shows.
		ShadowDialog.reset();
		EulaActivity again = Robolectric.buildActivity(EulaActivity.class, launch).setup().get();
		// Running the main looper lets any posted alert appear before the check that none did.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shownAlert());
		Intent login = shadowOf(again).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(JobTestSupport.STUDENT, login.getStringExtra("UserId"));
	}

	@Test
	public void studentSignsInPutsOffTheSurveyAndIsSignedInByItselfNextTime() {
		// startLoginFromEula has already waited for the status check, so the first alert after
		// sign-in is the survey.
		LoginActivity login = startLoginFromEula(new Intent());
		signInWith(login, JobTestSupport.STUDENT, JobTestSupport.STUDENT_PASSWORD);
		AlertDialog survey = waitForAlert();
		assertEquals("Survey", shadowOf(survey).getTitle());
		assertTrue(message(survey).startsWith("How are your first weeks"));
		press(survey, DialogInterface.BUTTON_POSITIVE); // Remind Me Later

		// Only after the survey is put off does sign-in move on to the landing page and finish
		// itself.
		assertEquals(LandingPageActivity.class.getName(), waitForNext(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		ISessionHandler session = JobTestSupport.inject(ISessionHandler.class);
		Authenticate profile = session.getProfile();
		assertTrue(session.isLoggedIn());
		assertEquals("student", profile.getRole());
		assertEquals(JobTestSupport.STUDENT, profile.getUsername());
		// The check only holds that the stored value is not the typed password; it does not fix
		// how the value is stored.
		assertNotEquals(JobTestSupport.STUDENT_PASSWORD, JobTestSupport.inject(ISharedPreferencesWrapper.class).getString("Password", ""));

		// next start: the stored credentials sign in, and the put-off survey does not show
		ShadowDialog.reset();
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		// No fields are filled, so reaching the landing page shows that sign-in came from what the
		// first run stored.
		assertEquals(LandingPageActivity.class.getName(), waitForNext(next).getComponent().getClassName());
		assertNull(shownAlert());
		settle(login, next);
	}

	@Test
	public void signInMistakesShowTheirMessagesWithNoUpdateThenFacultyReachesTheLandingPage() {
		LoginActivity login = startLoginFromEula(new Intent());
		// The mistakes are tried in order, empty user id and then empty password, and each alert
		// is dismissed before the next try.
		signInWith(login, "", "x");
		AlertDialog alert = waitForAlert();
		assertEquals("Please enter your User ID", message(alert));
		press(alert, DialogInterface.BUTTON_POSITIVE);
		signInWith(login, JobTestSupport.FACULTY, "");
		alert = waitForAlert();
		assertEquals("Please enter your Password", message(alert));
		press(alert, DialogInterface.BUTTON_POSITIVE);

		// A wrong password is refused with error 1005 in a Sign In Failed alert, and the session
		// stays signed out.
		signInWith(login, JobTestSupport.FACULTY, "Talon2026x");
		alert = waitForAlert();
		assertEquals("Sign In Failed", shadowOf(alert).getTitle());
		assertEquals("The user ID or password is incorrect. (Error 1005)", message(alert));
		press(alert, DialogInterface.BUTTON_POSITIVE);
		ISessionHandler session = JobTestSupport.inject(ISessionHandler.class);
		assertFalse(session.isLoggedIn());
		// the update check after the failed sign-in: the store answers no update, so nothing starts
		assertNull(shadowOf(login).getNextStartedActivity());

		// The same screen still signs in after the failures, and the faculty user gets the faculty
		// role.
		signInWith(login, JobTestSupport.FACULTY, JobTestSupport.FACULTY_PASSWORD);
		assertEquals(LandingPageActivity.class.getName(), waitForNext(login).getComponent().getClassName());
		assertEquals("faculty", session.getProfile().getRole());
		settle(login);
	}

	@Test
	public void handedOverCredentialsSignInAndAnotherUsersFirstClearTheLocalData() throws Exception {
		// Signing in and fetching courses first gives local data, which the two handovers below
		// either keep or clear.
		JobTestSupport.signIn(JobTestSupport.FACULTY, JobTestSupport.FACULTY_PASSWORD);
		JobTestSupport.inject(ICoursesClient.class).FetchAndPersist();
		ICoursesDb courses = JobTestSupport.inject(ICoursesDb.class);
		assertFalse(courses.fetchByCategory(ICoursesDb.COURSE_CATEGORY_CURRENT).isEmpty());

		// the same user (the id in other case): signed in, nothing cleared
		LoginActivity same = startLoginFromEula(handOver("KFACULTY", seal(JobTestSupport.FACULTY, JobTestSupport.FACULTY_PASSWORD)));
		assertEquals(LandingPageActivity.class.getName(), waitForNext(same).getComponent().getClassName());
		assertFalse(courses.fetchByCategory(ICoursesDb.COURSE_CATEGORY_CURRENT).isEmpty());

		// A different user is handed over, so the faculty user's courses must already be gone when
		// the student's survey shows.
		LoginActivity other = startLoginFromEula(handOver(JobTestSupport.STUDENT, seal(JobTestSupport.STUDENT, JobTestSupport.STUDENT_PASSWORD)));
		AlertDialog survey = waitForAlert(); // the student's survey
		assertEquals(JobTestSupport.STUDENT, JobTestSupport.inject(ISessionHandler.class).getProfile().getUsername());
		assertTrue(courses.fetchByCategory(ICoursesDb.COURSE_CATEGORY_CURRENT).isEmpty());
		press(survey, DialogInterface.BUTTON_POSITIVE);
		assertEquals(LandingPageActivity.class.getName(), waitForNext(other).getComponent().getClassName());
		settle(same, other);
	}

	@Test
	public void forgotPasswordOpensItsAddress() {
		LoginActivity login = startLoginFromEula(new Intent());
		// The click starts a VIEW intent at once, and the next started activity holds it.
		login.findViewById(R.id.resetPasswordSubmitButton).performClick();
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.solnorex.edu/forgot-password", browser.getDataString());
		settle(login);
	}

	@Test
	public void signOutNoKeepsEverythingYesClearsAndReturnsToSignInWithoutSigningIn() {
		JobTestSupport.signIn(JobTestSupport.STUDENT, JobTestSupport.STUDENT_PASSWORD);
		// The landing page starts loading by itself. waitUntil waits for its tasks to end and for
		// courses to be stored, so sign-out has data to clear.
		LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class, new Intent()).setup().get();
		ICoursesDb courses = JobTestSupport.inject(ICoursesDb.class);
		JobTestSupport.waitUntil(() -> landing.numberOfTasks() == 0 && !courses.fetchByCategory(ICoursesDb.COURSE_CATEGORY_CURRENT).isEmpty());
		ISessionHandler session = JobTestSupport.inject(ISessionHandler.class);

		AlertDialog ask = askToSignOut(landing);
		assertEquals("Are you sure you want to sign out?", message(ask));
		press(ask, DialogInterface.BUTTON_NEGATIVE); // No
		assertTrue(session.isLoggedIn());
		assertFalse(courses.fetchByCategory(ICoursesDb.COURSE_CATEGORY_CURRENT).isEmpty());
		assertNull(shadowOf(landing).getNextStartedActivity());

		press(askToSignOut(landing), DialogInterface.BUTTON_POSITIVE); // Yes
		Intent signIn = waitForNext(landing);
		assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
		assertTrue((signIn.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0); // no earlier screen stays behind it
		assertTrue(landing.isFinishing());
		assertFalse(session.isLoggedIn());
		// Yes also removes the stored credentials, so the sign-in screen started next cannot sign
		// in by itself.
		assertFalse(session.hasStoredCredentials());
		assertTrue(courses.fetchByCategory(ICoursesDb.COURSE_CATEGORY_CURRENT).isEmpty());

		// Starting sign-in from the sign-out intent checks that, without credentials, it stays on
		// sign-in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
		settle(landing, login);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(session.isLoggedIn());
	}

	@Test
	public void takeSurveyOpensTheSurveyAndThenTheLandingPage() {
		LoginActivity login = startLoginFromEula(new Intent());
		signInWith(login, JobTestSupport.STUDENT, JobTestSupport.STUDENT_PASSWORD);
		press(waitForAlert(), DialogInterface.BUTTON_NEGATIVE); // Take Survey
		Intent surveyIntent = waitForNext(login);
		assertEquals(SurveyActivity.class.getName(), surveyIntent.getComponent().getClassName());

		// The controller is kept so the survey screen can be taken through pause and restart
		// below.
		ActivityController<SurveyActivity> controller = Robolectric.buildActivity(SurveyActivity.class, surveyIntent).setup();
		SurveyActivity survey = controller.get();
		// the survey in the browser, and nothing over it
		Intent browser = shadowOf(survey).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.solnorex.edu/survey/first-weeks", browser.getDataString());
		assertNull(shadowOf(survey).getNextStartedActivity());
		// back from the browser: the landing page
		controller.pause().stop().restart().start().resume();
		assertEquals(LandingPageActivity.class.getName(), shadowOf(survey).getNextStartedActivity().getComponent().getClassName());

		// without a survey address, the landing page once
		SurveyActivity none = Robolectric.buildActivity(SurveyActivity.class, new Intent()).setup().get();
		assertEquals(LandingPageActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
		// A second empty check proves the landing page was started only once.
		assertNull(shadowOf(none).getNextStartedActivity());
		settle(login, survey, none);
	}

	@Test
	public void statusMessagesShowOneAtATimeUpdateOpensTheStoreAndBackingOutOfAForcedUpdateQuits() {
		// Inserting each entry at index 0, in reverse order, puts Information first, then Optional
		// Update, then Force Update, ahead of any entries already there.
		ArrayNode statuses = (ArrayNode) server.data().get("StatusMessages");
		statuses.insert(0, status("Force Update", "Talon 3.3 is no longer supported."));
		statuses.insert(0, status("Optional Update", "Talon 3.4 is available."));
		statuses.insert(0, status("Information", "Classes resume on Monday."));

		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
		LoginActivity login = controller.get();
		// waitForAlert with a text waits for that message, so the order of the three alerts is
		// checked.
		press(waitForAlert("Classes resume on Monday."), DialogInterface.BUTTON_POSITIVE); // Ok
		AlertDialog optional = waitForAlert("Talon 3.4 is available.");
		// In the optional alert Update is the negative button, while in the forced alert it is the
		// positive one.
		assertEquals("Update", optional.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(optional, DialogInterface.BUTTON_POSITIVE); // Ok
		AlertDialog forced = waitForAlert("Talon 3.3 is no longer supported.");
		press(forced, DialogInterface.BUTTON_POSITIVE); // Update
		// The store intent carries a market-scheme URI with the app's package id.
		assertEquals("market://details?id=edu.solnorex.talon", shadowOf(login).getNextStartedActivity().getDataString());

		// back from the store without updating: the messages come again, and backing out of the forced one quits
		controller.pause().resume();
		press(waitForAlert("Classes resume on Monday."), DialogInterface.BUTTON_POSITIVE);
		press(waitForAlert("Talon 3.4 is available."), DialogInterface.BUTTON_POSITIVE);
		// Backing out of the forced alert, rather than pressing a button, must finish the activity
		// and start nothing.
		waitForAlert("Talon 3.3 is no longer supported.").onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		settle(login);
	}

	/** Play's in-app update: with an update available the sign-in screen starts the immediate update flow. */
	@Test
	public void anAvailableUpdateStartsTheUpdateFlowAndACancelSaysSo() {
		// The update switch is static, so it is reset in finally and later tests see no update.
		AppUpdateManagerFactory.setUpdateAvailable(true);
		try {
			LoginActivity login = startLoginFromEula(new Intent());
			// The flow is started for a result, so the cancel can be fed back through
			// receiveResult.
			ShadowActivity.IntentForResult flow = shadowOf(login).getNextStartedActivityForResult();
			assertEquals(AppUpdateManagerFactory.ACTION_UPDATE_FLOW, flow.intent.getAction());

			shadowOf(login).receiveResult(flow.intent, Activity.RESULT_CANCELED, null);
			// A cancelled flow is reported with this toast.
			assertEquals("Update cancelled. Please update app to the latest version in the App Store.", ShadowToast.getTextOfLatestToast());
			settle(login);
		} finally {
			AppUpdateManagerFactory.setUpdateAvailable(false);
		}
	}

	/** The sign-in screen as the EULA starts it, once its status check is over. */
	private static LoginActivity startLoginFromEula(Intent intent) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		settle(login);
		return login;
	}

	/**
	 * The extras carry the names the sign-in screen reads; the first test shows UserId reaching
	 * sign-in.
	 */
	private static Intent handOver(String userId, String credentials) {
		return new Intent().putExtra("UserId", userId).putExtra("AuthorizationCredentials", credentials);
	}

	/** The credentials as the sibling app hands them over: RSA with the app's public key, in hex. */
	private static String seal(String userId, String password) throws Exception {
		// IConfig gives the public key as Base64 of an X.509 encoding.
		byte[] key = Base64.getDecoder().decode(JobTestSupport.inject(IConfig.class).getPublicKey());
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
		StringBuilder hex = new StringBuilder();
		// The user id and password are joined by a newline and encrypted as UTF-8. Each encrypted
		// byte becomes two lowercase hex digits, so n bytes give 2n characters; for example, the
		// byte 0x0a becomes 0a.
		for (byte b : cipher.doFinal((userId + "\n" + password).getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * Builds one status entry in the shape of the StatusMessages list: a Command and a Parameters
	 * array with one Key and Value pair for the message.
	 */
	private static ObjectNode status(String command, String message) {
		ObjectNode status = new ObjectMapper().createObjectNode();
		status.put("Command", command);
		ObjectNode parameter = status.putArray("Parameters").addObject();
		parameter.put("Key", "Message");
		parameter.put("Value", message);
		return status;
	}

	private static AlertDialog askToSignOut(Activity activity) {
		activity.findViewById(R.id.navSignOutButton).performClick();
		// The short idle lets the click's posted work run before the confirmation alert is
		// awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return waitForAlert();
	}

	/**
	 * Fills both fields and presses sign-in. Empty strings are allowed, which the mistakes test
	 * uses.
	 */
	private static void signInWith(Activity login, String userId, String password) {
		((EditText) login.findViewById(R.id.loginUserIdEdit)).setText(userId);
		((EditText) login.findViewById(R.id.loginPasswordEdit)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
	}
}
