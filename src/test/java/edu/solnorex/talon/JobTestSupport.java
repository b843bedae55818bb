/*
 * Shared helpers for the Robolectric job tests. Each test resets the server's data, signs in
 * through the app's AuthenticationHandler, and then drives screens while reading their views,
 * dialogs and next-started intents. Background work reports back through the main looper, so every
 * wait here polls by idling that looper instead of blocking. settle combines this with AsyncTask's
 * serial executor to drain a screen's tasks before a test ends. Injection goes through the
 * application's RoboGuice injector, so the helpers and the screens resolve types from the same
 * injector.
 */
package edu.solnorex.talon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.helpers.AuthenticationHandler;
import edu.solnorex.talon.helpers.IAsyncTaskManager;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.models.ICoursesDb;
import edu.solnorex.talon.services.ICoursesClient;
import edu.solnorex.talon.server.StandInServer;
import roboguice.RoboGuice;

/**
 * What the job tests share: the stand-in server with fresh state, the app's injector, sign-in through the app's
 * own AuthenticationHandler, waiting for background tasks, and reading the screens, alerts and next screens.
 */
public final class JobTestSupport {
	/**
	 * Accounts expected in the server's seed data. The pairs are passed to signIn and course.
	 */
	public static final String STUDENT = "jstudent";
	public static final String STUDENT_PASSWORD = "Talon2026a";
	public static final String FACULTY = "kfaculty";
	public static final String FACULTY_PASSWORD = "Talon2026b";

	private JobTestSupport() {
	}

	/** The stand-in server, started once per JVM, with its state afresh from the seed. */
	public static StandInServer freshServer() {
		// startOnce keeps one server for the whole JVM, so reset is what keeps tests apart:
		// whatever a previous test changed in its data is replaced by the seed state.
		StandInServer server = StandInServer.startOnce();
		server.reset();
		return server;
	}

	public static Injector injector() {
		// Looked up on every call rather than cached, since Robolectric gives each test its own
		// application.
		return RoboGuice.getBaseApplicationInjector(RuntimeEnvironment.getApplication());
	}

	public static <T> T inject(Class<T> type) {
		return injector().getInstance(type);
	}

	/** Signs in as the app does after the login button, and returns the stored profile. */
	public static Authenticate signIn(String userId, String password) {
		// -1 means no reply yet. waitUntil treats any non-negative arg1 as the handler's reply, so
		// this assumes result codes are non-negative. It is an array because the anonymous handler
		// can only capture effectively final locals.
		final int[] outcome = { -1 };
		// The handler is bound to the main looper, so the result message is delivered only while
		// waitUntil idles that looper.
		inject(AuthenticationHandler.class).start(userId, password, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				outcome[0] = msg.arg1;
			}
		}, 1);
		waitUntil(() -> outcome[0] >= 0);
		assertTrue("sign-in failed", outcome[0] == AuthenticationHandler.AUTHENTICATION_HANDLER_SUCCESS);
		// Read only after a successful result, from the session handler the sign-in filled.
		return inject(ISessionHandler.class).getProfile();
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	public static void waitUntil(BooleanSupplier condition) {
		// Measured in wall-clock time: the loop sleeps between polls, which gives work off the
		// main thread real time to proceed.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idles first so that messages already posted, such as task results and handler
			// replies, are delivered before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so a condition met on the last poll
			// still passes. Twenty seconds without it fails the test.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and keeps polling. Later sleeps may return at once,
				// but the deadline still bounds the loop.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Runs the main looper until the screens' own tasks, their fragments' among them, have ended, and with them every
	 * task started before, so that nothing of the screens runs into the next test.
	 */
	public static void settle(Activity... screens) {
		// Loops because an ending task can start another one. After the counts reach zero and the
		// executor drains, the counts are read again, and the whole wait repeats if new tasks
		// appeared.
		do {
			waitUntil(() -> tasks(screens) == 0);
			waitForStartedTasks();
		} while (tasks(screens) > 0);
	}

	/** The tasks that the screens and their fragments hold. */
	private static int tasks(Activity... screens) {
		// Owners are the screens plus, for FragmentActivity screens, their support fragments.
		// getFragments is checked for null before its list is added.
		List<Object> owners = new ArrayList<Object>(Arrays.asList(screens));
		for (Activity screen : screens) {
			if (screen instanceof FragmentActivity && ((FragmentActivity) screen).getSupportFragmentManager().getFragments() != null) {
				owners.addAll(((FragmentActivity) screen).getSupportFragmentManager().getFragments());
			}
		}
		int tasks = 0;
		for (Object owner : owners) {
			// Owners that are not IAsyncTaskManager count as zero, so screens without task
			// tracking never hold settle up.
			tasks += owner instanceof IAsyncTaskManager ? ((IAsyncTaskManager) owner).numberOfTasks() : 0;
		}
		return tasks;
	}

	/** AsyncTasks run one after another: once one started now is done, those started before are too. */
	private static void waitForStartedTasks() {
		final boolean[] done = { false };
		// execute() uses AsyncTask's default serial executor, so this empty task ends only after
		// every task queued before it through execute(). Its onPostExecute runs on the main looper
		// during waitUntil.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}

			@Override
			protected void onPostExecute(Void none) {
				done[0] = true;
			}
		}.execute();
		waitUntil(() -> done[0]);
	}

	/** Signs in, refreshes the courses as the landing page does, and returns the stored course with that LMS id. */
	public static Course course(String userId, String password, long lmsId) {
		signIn(userId, password);
		// Needs the session that signIn just set up. It fills the course store that
		// fetchCourseByLmsId then reads.
		inject(ICoursesClient.class).FetchAndPersist();
		return inject(ICoursesDb.class).fetchCourseByLmsId(lmsId);
	}

	/** The texts of the visible text views under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Views that are INVISIBLE or GONE are skipped together with their whole subtree, so the
		// texts of collapsed sections are not returned.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			// Depth-first in child order, so a row laid out as a name and then a role yields
			// [name, role].
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The visible text view under the view that shows the text, or null. */
	public static TextView findText(View view, String text) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matches the whole text exactly, and the first match in depth-first order wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text of the text view with that id. */
	public static String text(Activity activity, int id) {
		// Throws if the id is missing from the layout or the view is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The alert on screen (not the loader), or null. */
	public static AlertDialog shownAlert() {
		// Only the most recently created dialog is checked, so an alert that was followed by
		// another dialog is not found.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// ProgressDialog extends AlertDialog, so the loader is excluded explicitly. A dismissed
		// alert also yields null.
		return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	/** The alert that comes on screen (after the loader, if a call runs). */
	public static AlertDialog waitForAlert() {
		waitUntil(() -> shownAlert() != null);
		// Reads the latest dialog again rather than reusing the one the condition saw.
		return shownAlert();
	}

	/** The alert that comes on screen, which must show the message. */
	public static AlertDialog waitForAlert(String message) {
		AlertDialog alert = waitForAlert();
		assertEquals(message, message(alert));
		return alert;
	}

	public static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Presses the alert's button and runs what it posts. */
	public static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling delivers what the click handler posted to the main looper, such as the dismissal
		// and any follow-up work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent of the screen the activity starts next, waiting for its tasks. */
	public static Intent waitForNext(Activity activity) {
		// peek leaves the intent queued, so the get below takes that same one. An earlier intent
		// that was never consumed is returned first.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts the screen with the intent its caller started. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails early when the intent targets a different screen than the caller expects. An
		// intent without a component throws here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() drives the activity through create, start and resume, so the screen's onCreate
		// and onResume work has begun by the time this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen the activity starts next (waiting for its tasks), started with the intent it built. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		return open(type, waitForNext(from));
	}

	/** Takes the person out of every course on the server. */
	public static void dropEnrollments(StandInServer server, long personId) {
		// Changes the server's live data tree, so the change lasts until the next reset. path
		// yields a missing node when Courses is absent, and iterating it does nothing.
		for (JsonNode course : server.data().path("Courses")) {
			// Every course is expected to carry an Enrollees array.
			ArrayNode enrollees = (ArrayNode) course.get("Enrollees");
			// Walks backwards so that removing index i doesn't shift entries not yet visited. A
			// person listed twice is removed both times.
			for (int i = enrollees.size() - 1; i >= 0; i--) {
				// A missing Id reads as 0 through path(...).asLong().
				if (enrollees.get(i).path("Id").asLong() == personId) {
					enrollees.remove(i);
				}
			}
		}
	}

	/** Makes an app that answers the intent present on the device. */
	public static void install(Intent intent, String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		// Registers a resolve result for that intent in Robolectric's package manager, so a query
		// that resolves it finds an activity named from the package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}
}
