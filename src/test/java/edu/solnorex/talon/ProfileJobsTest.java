/*
 * Signs in as the seeded student or faculty user against a fresh StandInServer, opens
 * ProfileActivity and checks what it shows and where its buttons lead: the ledger link, the ID
 * card, the picture chooser, approved courses and preferences. Some tests edit the server's Users
 * data before signing in, to reach default or empty cases. Screens the profile starts are built
 * from the intents it records, through JobTestSupport.open. Each test settles the activities it
 * created. The picture test follows one stored picture across the profile, the ID card and the
 * application object, so its steps must run in order.
 */
package edu.solnorex.talon;

import static edu.solnorex.talon.JobTestSupport.install;
import static edu.solnorex.talon.JobTestSupport.open;
import static edu.solnorex.talon.JobTestSupport.settle;
import static edu.solnorex.talon.JobTestSupport.signIn;
import static edu.solnorex.talon.JobTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import edu.solnorex.talon.contracts.ApprovedCourse;
import edu.solnorex.talon.helpers.IProfilePictureStorage;
import edu.solnorex.talon.server.StandInServer;

/**
 * Profile, profile picture, student ID card, ledger, approved course, preferences: from
 * ProfileActivity, as the slide menu's header starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Built with an empty intent, so everything shown comes from the signed-in session.
	 */
	private static ProfileActivity openProfile() {
		return Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup().get();
	}

	/** Picks the item of the chooser the photo opened. */
	private static void choose(String item) {
		// The chooser is the newest alert dialog. Its title is checked so that a different dialog
		// fails here instead of having a wrong item clicked.
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Set Profile Picture", shadowOf(chooser).getTitle().toString());
		CharSequence[] items = shadowOf(chooser).getItems();
		// Labels are compared exactly. With no match, the AssertionError names the item that was
		// not offered.
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(item)) {
				shadowOf(chooser).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError(item + " not offered");
	}

	private static Bitmap shown(Activity activity, int id) {
		// Assumes the image view holds a BitmapDrawable; any other drawable makes the cast throw.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void studentSeesTheProfileOpensTheIdCardAndTheLedger() {
		JobTestSupport.freshServer();
		signIn(JobTestSupport.STUDENT, JobTestSupport.STUDENT_PASSWORD);

		ProfileActivity profile = openProfile();
		assertEquals("Student Profile", text(profile, R.id.viewTitle));
		assertEquals("JORDAN REYES", text(profile, R.id.profileFullName));
		assertEquals("jstudent", text(profile, R.id.profileId));
		assertEquals("jordan.reyes@student.solnorex.edu", text(profile, R.id.profileEmail));
		assertEquals("Bachelor of Arts in Communication", text(profile, R.id.profileStudentDegree));
		assertEquals("Communication Studies", text(profile, R.id.profileStudentMajor));
		// Only the shape of the graduation date is checked: one or two digits for month and day
		// and two for the year, so any seeded date passes.
		assertTrue(text(profile, R.id.profileStudentGraduationDate).matches("\\d{1,2}/\\d{1,2}/\\d{2}"));
		assertEquals("3.42", text(profile, R.id.profileStudentGPA));
		// Credits show with two decimals in the default locale; the comma test below changes the
		// locale.
		assertEquals("120.00", text(profile, R.id.profileStudentRequiredCredits));
		assertEquals("9.00", text(profile, R.id.profileStudentScheduledCredits));
		assertEquals("54.00", text(profile, R.id.profileStudentCompletedCredits));
		// A student never sees the approved course list.
		assertEquals(View.GONE, profile.findViewById(R.id.approvedCoursesList).getVisibility());

		// no app for the ledger address shows the message
		profile.findViewById(R.id.studentLedgerCardButton).performClick();
		assertEquals("No application can handle the link", ShadowToast.getTextOfLatestToast());
		// With no app to handle the link, only the toast appears and nothing is recorded as
		// started.
		assertNull(shadowOf(profile).getNextStartedActivity());
		// with a browser, the ledger address opens
		install(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.solnorex.edu/ledger")), "org.example.browser");
		profile.findViewById(R.id.studentLedgerCardButton).performClick();
		// The started intent's data string is the address that opens.
		assertEquals("https://www.solnorex.edu/ledger", shadowOf(profile).getNextStartedActivity().getDataString());

		// the student ID card
		profile.findViewById(R.id.studentIdCardButton).performClick();
		StudentIdCardActivity card = open(StudentIdCardActivity.class, shadowOf(profile).getNextStartedActivity());
		assertEquals("JORDAN REYES", text(card, R.id.fullNameTextView));
		assertEquals("Bachelor of Arts in Communication", text(card, R.id.programTextView));
		assertEquals("Communication Studies", text(card, R.id.majorTextView));
		card.findViewById(R.id.buttonClose).performClick();
		// The close button finishes the card rather than starting another screen.
		assertTrue(card.isFinishing());
		settle(profile, card);
	}

	@Test
	public void emptyProfileFieldsShowTheirDefaults() {
		StandInServer server = JobTestSupport.freshServer();
		// The first entry of Users is the student. Removing these two fields makes the profile
		// fall back to its defaults.
		ObjectNode student = (ObjectNode) server.data().get("Users").get(0);
		student.remove("GradePointAverage");
		student.remove("GraduationDate");
		signIn(JobTestSupport.STUDENT, JobTestSupport.STUDENT_PASSWORD);

		ProfileActivity profile = openProfile();
		assertEquals("0.00", text(profile, R.id.profileStudentGPA));
		assertEquals("TBD", text(profile, R.id.profileStudentGraduationDate));
		settle(profile);
	}

	@Test
	public void studentSetsKeepsAndClearsTheProfilePicture() throws Exception {
		JobTestSupport.freshServer();
		signIn(JobTestSupport.STUDENT, JobTestSupport.STUDENT_PASSWORD);
		// A 60 by 40 PNG is written to the cache directory as the album photo. Its sides differ,
		// so the square crop can be measured.
		File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff336699);
		try (FileOutputStream out = new FileOutputStream(album)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		IProfilePictureStorage storage = JobTestSupport.inject(IProfilePictureStorage.class);

		ProfileActivity profile = openProfile();
		profile.findViewById(R.id.profilePageImage).performClick();
		// Without the camera feature the chooser has only two items; the camera is switched on
		// near the end of the test.
		assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length); // no camera here
		choose("From Album");
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData()); // where the user's photos are
		// Delivers the file's URI as the pick result, as the photo app would return it.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		settle(profile); // stored in the background
		assertNotNull(storage.getBitmap(JobTestSupport.STUDENT));
		// A 60 by 40 photo cropped to a centred square keeps the shorter side, so it is 40 wide.
		assertEquals(40, shown(profile, R.id.profilePageImage).getWidth()); // the centred square

		// a cancelled pick changes nothing
		profile.findViewById(R.id.profilePageImage).performClick();
		choose("From Album");
		pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		// A cancelled result carries no data, and the picture stored by the first pick must still
		// be there.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNotNull(storage.getBitmap(JobTestSupport.STUDENT));

		// the picture shows on the ID card and in the slide menu
		profile.findViewById(R.id.studentIdCardButton).performClick();
		StudentIdCardActivity card = open(StudentIdCardActivity.class, shadowOf(profile).getNextStartedActivity());
		assertEquals(40, shown(card, R.id.profileImageView).getWidth());
		// The application object holds the same picture, which the slide menu reads.
		assertNotNull(((TalonApplication) RuntimeEnvironment.getApplication()).getProfilePic());
		ProfileActivity again = openProfile();
		// A newly built profile shows the picture in the slide menu's image view.
		assertTrue(((ImageView) again.findViewById(R.id.profileImage)).getDrawable() instanceof BitmapDrawable);

		// cleared from the card
		card.findViewById(R.id.profileImageView).performClick();
		choose("Clear Pic");
		// Clearing from the card removes the picture both from storage and from the application
		// object.
		assertNull(storage.getBitmap(JobTestSupport.STUDENT));
		assertNull(((TalonApplication) RuntimeEnvironment.getApplication()).getProfilePic());

		// with a camera, the chooser offers it too, and the shot is taken as the picture
		shadowOf(card.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		card.findViewById(R.id.profileImageView).performClick();
		choose("Take Pic");
		Intent camera = shadowOf(card).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera returns its shot as a bitmap in the data extra. Cropped to a square, a 30 by
		// 50 shot is 30 wide, as asserted below.
		shadowOf(card).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888)));
		// All three activities are settled before the checks, because the picture is stored in the
		// background.
		settle(profile, card, again);
		assertNotNull(storage.getBitmap(JobTestSupport.STUDENT));
		assertEquals(30, shown(card, R.id.profileImageView).getWidth());
	}

	@Test
	public void creditsReadBackWhereTheDecimalMarkIsAComma() {
		JobTestSupport.freshServer();
		// The old default is restored in finally, so a failed assertion does not leave the German
		// locale for later tests.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			signIn(JobTestSupport.STUDENT, JobTestSupport.STUDENT_PASSWORD);
			ProfileActivity profile = openProfile();
			// Under Locale.GERMANY the two decimals use a comma.
			assertEquals("120,00", text(profile, R.id.profileStudentRequiredCredits));
			settle(profile);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void facultySeesApprovedCoursesAndOpensOne() {
		JobTestSupport.freshServer();
		signIn(JobTestSupport.FACULTY, JobTestSupport.FACULTY_PASSWORD);

		// The controller is kept so that the test can later take the profile through stop and
		// restart.
		ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, new Intent()).setup();
		ProfileActivity profile = controller.get();
		assertEquals("Faculty Profile", text(profile, R.id.viewTitle));
		assertEquals("KAREN WHITFIELD", text(profile, R.id.profileFullName));
		// The student-only fields are hidden, and so is the no-courses label, because courses
		// exist.
		assertEquals(View.GONE, profile.findViewById(R.id.studentFields1).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.noApprovedCoursesText).getVisibility());
		ListView courses = (ListView) profile.findViewById(R.id.approvedCoursesList);
		// The seeded faculty user has three approved courses.
		assertEquals(3, courses.getAdapter().getCount());

		shadowOf(courses).performItemClick(0);
		ApprovedCourseDetailActivity detail = open(ApprovedCourseDetailActivity.class, shadowOf(profile).getNextStartedActivity());
		// The detail screen must show the code, name and description of the course behind row 0.
		ApprovedCourse first = (ApprovedCourse) courses.getAdapter().getItem(0);
		assertEquals("Course Description", text(detail, R.id.viewTitle));
		assertEquals(first.getCode(), text(detail, R.id.approvedCourseDetailCode));
		assertEquals(first.getName(), text(detail, R.id.approvedCourseDetailTitle));
		assertEquals(first.getDescription(), text(detail, R.id.approvedCourseDetailDescription));

		// back on the profile, each course shows once
		controller.pause().stop().restart().start().resume();
		// Still three after the restart, so reloading when the screen comes back must replace the
		// list rather than add to it.
		assertEquals(3, courses.getAdapter().getCount());
		settle(profile, detail);
	}

	@Test
	public void facultyWithoutApprovedCoursesSeesTheirLabel() {
		// The user at index 1 of Users is the faculty user. An empty ApprovedCourses array is put
		// in before sign-in, so the profile shows the label instead of a list.
		StandInServer server = JobTestSupport.freshServer();
		((ObjectNode) server.data().get("Users").get(1)).putArray("ApprovedCourses");
		signIn(JobTestSupport.FACULTY, JobTestSupport.FACULTY_PASSWORD);

		ProfileActivity profile = openProfile();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.noApprovedCoursesText).getVisibility());
		settle(profile);
	}

	@Test
	public void preferencesAreSavedForTheUser() {
		JobTestSupport.freshServer();
		signIn(JobTestSupport.FACULTY, JobTestSupport.FACULTY_PASSWORD);

		ProfileActivity profile = openProfile();
		profile.findViewById(R.id.facultyPreferencesButton).performClick();
		UserPreferencesActivity preferences = open(UserPreferencesActivity.class, shadowOf(profile).getNextStartedActivity());
		assertEquals("Faculty Preferences", text(preferences, R.id.viewTitle));
		// The signature name is filled in from the profile, in mixed case, unlike the upper-case
		// name on the profile.
		assertEquals("Karen Whitfield", text(preferences, R.id.signatureName));
		((EditText) preferences.findViewById(R.id.signatureTitle)).setText("Associate Professor");
		// topButton saves, and the toast confirms it.
		preferences.findViewById(R.id.topButton).performClick();
		assertEquals("Your preferences have been saved.", ShadowToast.getTextOfLatestToast());

		// A newly built screen reads the title back, so the value outlived the first screen.
		preferences = Robolectric.buildActivity(UserPreferencesActivity.class, new Intent()).setup().get();
		assertEquals("Associate Professor", text(preferences, R.id.signatureTitle));
		// the saved signature under a post: DiscussionJobsTest.replyMistakesAndTheSavedSignature
		settle(profile, preferences);
	}
}
