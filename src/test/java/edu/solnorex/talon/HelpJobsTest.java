/*
 * Exercises the help screens. Both help centers open external pages, the dialer, the privacy
 * policy and feedback through intents that the tap helper pops from Robolectric's queue. The
 * feedback button shows only after signIn has stored credentials. Feedback tests send a body
 * through FeedbackActivity and then read StandInServer's JSON data to see what it kept. They also
 * break that data so the server refuses to store feedback, which makes the screen show its error
 * alert and stay open.
 */
package edu.solnorex.talon;

import static edu.solnorex.talon.JobTestSupport.message;
import static edu.solnorex.talon.JobTestSupport.settle;
import static edu.solnorex.talon.JobTestSupport.shownAlert;
import static edu.solnorex.talon.JobTestSupport.signIn;
import static edu.solnorex.talon.JobTestSupport.text;
import static edu.solnorex.talon.JobTestSupport.waitForAlert;
import static edu.solnorex.talon.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import edu.solnorex.talon.server.StandInServer;

/**
 * Help center (from the slide menu and from sign-in), feedback, privacy policy.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {

	/** Taps the view and returns the intent it started. */
	private static Intent tap(Activity activity, int id) {
		// getNextStartedActivity removes the intent from Robolectric's queue, so each call returns
		// the one started by this click, or null when the click started nothing.
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void helpCenterOpensFaqTutorialSupportPrivacyFeedbackAndTheEasterEgg() {
		// Sign-in stores the credentials that make the feedback button visible, which is checked
		// further down.
		JobTestSupport.freshServer();
		signIn(JobTestSupport.STUDENT, JobTestSupport.STUDENT_PASSWORD);

		HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class, new Intent()).setup().get();
		assertEquals("Help Center", text(help, R.id.viewTitle));
		assertEquals("Solnorex University for Android version 3.3.07", text(help, R.id.helpFooter1));
		assertEquals("Call Support: 18005550100", text(help, R.id.callSupportButton));

		// External pages open as ACTION_VIEW intents that carry the address as their data.
		Intent faq = tap(help, R.id.faqButton);
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		assertEquals("https://www.solnorex.edu/faq", faq.getDataString());
		assertEquals("https://www.solnorex.edu/tutorial", tap(help, R.id.tutorialButton).getDataString());
		// The dial intent's data is the shown support number with a tel: scheme and a leading plus
		// sign.
		assertEquals("tel:+18005550100", tap(help, R.id.callSupportButton).getDataString());
		assertEquals(PrivacyPolicyActivity.class.getName(), tap(help, R.id.privacyButton).getComponent().getClassName());
		assertEquals(View.VISIBLE, help.findViewById(R.id.feedbackButton).getVisibility());
		assertEquals(FeedbackActivity.class.getName(), tap(help, R.id.feedbackButton).getComponent().getClassName());

		help.findViewById(R.id.easterEgg).performClick();
		waitUntil(() -> true);
		// The easter egg shows as a DialogFragment looked up by its tag; inside it, the view
		// tagged "0" holds the first text.
		DialogFragment egg = (DialogFragment) help.getSupportFragmentManager().findFragmentByTag("EasterEggFragment");
		assertTrue(egg.getDialog().isShowing());
		assertEquals("Talon", ((TextView) egg.getView().findViewWithTag("0")).getText().toString());
		settle(help);
	}

	@Test
	public void loginHelpCenterHidesFeedbackWithoutStoredCredentialsAndBackReturns() {
		// Built without freshServer or signIn, so no stored credentials exist and the feedback
		// button stays gone.
		Activity help = Robolectric.buildActivity(LoginHelpCenterActivity.class, new Intent()).setup().get();

		assertEquals(View.GONE, help.findViewById(R.id.feedbackButton).getVisibility());
		assertEquals("https://www.solnorex.edu/faq", tap(help, R.id.faqButton).getDataString());
		// The back key finishes this screen instead of leaving it open.
		help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(help.isFinishing());
		settle(help);
	}

	@Test
	public void feedbackIsSentWithTheDeviceFooterAndTheScreenCloses() {
		// The returned server is kept so the test can read the feedback it stored.
		StandInServer server = JobTestSupport.freshServer();
		signIn(JobTestSupport.STUDENT, JobTestSupport.STUDENT_PASSWORD);

		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, new Intent()).setup().get();
		assertEquals("18005550100", text(feedback, R.id.supportPhoneNumber));
		((EditText) feedback.findViewById(R.id.feedbackBody)).setText("The calendar is très useful.");
		// The top button sends the feedback; the screen finishes only after a send succeeds, so
		// the wait ends on success.
		feedback.findViewById(R.id.topButton).performClick();
		waitUntil(feedback::isFinishing);

		// The server keeps feedback per user in its JSON data; the first user's Feedback array
		// must hold exactly this one entry.
		JsonNode kept = server.data().get("Users").get(0).get("Feedback");
		assertEquals(1, kept.size());
		String sent = kept.get(0).get("Text").getTextValue();
		// The sent text is the typed body, a blank line and a "Device: " footer, ending with the
		// app version line; the accented character must arrive unchanged. The text doubles as the
		// failure message, so a mismatch prints what was sent.
		assertTrue(sent, sent.startsWith("The calendar is très useful.\n\nDevice: "));
		assertTrue(sent, sent.endsWith("\nApp version: Talon 3.3.07"));
		settle(feedback);
	}

	@Test
	public void emptyFeedbackShowsItsMessageAndARefusedOneTheFeedbackError() {
		StandInServer server = JobTestSupport.freshServer();
		signIn(JobTestSupport.STUDENT, JobTestSupport.STUDENT_PASSWORD);
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, new Intent()).setup().get();

		// An empty body never reaches the server: its alert is already showing right after the
		// click, with no waiting.
		feedback.findViewById(R.id.topButton).performClick();
		assertEquals("Oh No!", shadowOf(shownAlert()).getTitle().toString());
		assertEquals("Please enter your feedback before sending.", message(shownAlert()));
		// Dismissing the alert with its positive button clears the way for the next alert to be
		// read.
		shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// the server cannot keep it (its store for the user is broken) and answers 500
		((ObjectNode) server.data().get("Users").get(0)).put("Feedback", "broken");
		((EditText) feedback.findViewById(R.id.feedbackBody)).setText("Hello");
		feedback.findViewById(R.id.topButton).performClick();
		// waitForAlert waits for the alert that follows the server's reply, while shownAlert above
		// reads one that is already showing.
		assertEquals("Your feedback could not be sent. Please try again later.", message(waitForAlert()));
		// After a refused send the screen stays open, so the text can be sent again.
		assertFalse(feedback.isFinishing());
		settle(feedback);
	}

	@Test
	public void privacyPolicyShowsItsText() {
		// Built without a server or a sign-in; the policy title and text come from the screen
		// itself.
		Activity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, new Intent()).setup().get();

		assertEquals("Privacy Policy", text(privacy, R.id.viewTitle));
		assertTrue(text(privacy, R.id.privacyText).startsWith("Talon Privacy Policy"));
	}
}
