/*
 * Walks the app's startup screens inside Robolectric. It builds EulaActivity, then for each screen
 * it settles and prints it, fills in the login once if a user was given, taps the positive button
 * of each dialog, and builds whatever activity that screen started. The walk ends at
 * LandingPageActivity, when a screen finishes without starting another, or after five screens.
 * Robolectric records started intents instead of launching them, so every next screen is built
 * here from the recorded intent.
 */
package edu.solnorex.talon;

import static edu.solnorex.talon.JobTestSupport.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app here, with Robolectric as its host, against the stand-in server that is already running on
 * 127.0.0.1:18080 (see the README): TalonApplication, then the launcher activity from the manifest. It accepts
 * the EULA, signs in with -Dtalon.user and -Dtalon.password when given, answers the first dialog of each screen
 * with its first button, and prints each screen it reaches with its texts, up to the landing page. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() {
		// The launcher intent is only passed along; the activity built first is always
		// EulaActivity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("edu.solnorex.talon");
		Activity activity = Robolectric.buildActivity(EulaActivity.class, launch).setup().get();
		String user = System.getProperty("talon.user");
		// The count caps how many screens are walked.
		for (int screen = 0; screen < 5 && activity != null; screen++) {
			JobTestSupport.settle(activity);
			print(activity);
			if (activity instanceof LandingPageActivity) {
				return;
			}
			if (activity instanceof LoginActivity && user != null) {
				((EditText) activity.findViewById(R.id.loginUserIdEdit)).setText(user);
				((EditText) activity.findViewById(R.id.loginPasswordEdit)).setText(System.getProperty("talon.password", ""));
				activity.findViewById(R.id.loginButton).performClick();
				// Clearing user makes the login a one-time step. A later LoginActivity, for
				// example after a refused sign-in, is only printed and waited on.
				user = null;
			}
			final Activity current = activity;
			// Each poll taps at most one dialog. The wait goes on while dialogs keep appearing,
			// and ends only when none is left and the screen has started another or is finishing.
			JobTestSupport.waitUntil(() -> !answerDialog() && (shadowOf(current).peekNextStartedActivity() != null || current.isFinishing()));
			Intent next = shadowOf(current).getNextStartedActivity();
			// A null next intent means the screen only finished, which ends the loop.
			activity = next == null ? null : (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
		}
	}

	/** Prints a showing dialog that has buttons and taps its first one; false when there is none. */
	private static boolean answerDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The shown-dialogs list can hold dialogs that have since closed, which the isShowing
			// check skips.
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				View button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
				// A dialog with no visible positive button is left alone and counts as no dialog.
				if (button != null && button.getVisibility() == View.VISIBLE) {
					System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
					button.performClick();
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// The unchecked cast holds as long as the intent names an activity class. A class
			// missing from the classpath fails the run through the unchecked wrapper.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(Activity activity) {
		System.out.println(activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
	}

}
