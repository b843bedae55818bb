/*
 * Shows the signed-in user's profile from the session, and lays out the screen one of two ways
 * depending on whether the profile is a student's. For students it fills in degree, major,
 * graduation date, GPA and credit totals, wires the ID card, ledger and preferences buttons, and
 * lets the photo be changed through ProfilePictureHelper. That helper receives this activity's
 * results and calls back through clearPhoto and updatePhoto. For faculty it hides the student
 * fields and lists approved courses, which onResume reloads each time. Leaving with back returns
 * to the landing page.
 */
package edu.solnorex.talon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import edu.solnorex.talon.contracts.ApprovedCourse;
import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.contracts.Credit;
import edu.solnorex.talon.extensions.DateExtensions;
import edu.solnorex.talon.helpers.IConfig;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.models.IApprovedCoursesDb;
import com.telritia.ui.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IProfilePictureStorage;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.ApprovedCoursesAdapter;
import edu.solnorex.talon.helpers.IProfilePictureTaker;
import edu.solnorex.talon.helpers.ProfilePictureHelper;

import java.util.List;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;
import roboguice.inject.ResourcesProvider;

public class ProfileActivity extends SlideMenuTrackingActivity implements
		IProfilePictureTaker {
	@Inject
	protected IConfig config;
	@InjectView(R.id.profilePageImage)
	protected ImageView profileImage;
	@InjectView(R.id.profileFullName)
	protected TextView profileName;
	@InjectView(R.id.profileId)
	protected TextView profileId;
	@InjectView(R.id.profileEmail)
	protected TextView profileEmail;
	@InjectView(R.id.profileStudentDegree)
	protected TextView profileStudentDegree;
	@InjectView(R.id.profileStudentMajor)
	protected TextView profileStudentMajor;
	@InjectView(R.id.profileStudentGraduationDate)
	protected TextView profileStudentGraduationDate;
	@InjectView(R.id.profileStudentGPA)
	protected TextView profileStudentGPA;
	@InjectView(R.id.profileStudentRequiredCredits)
	protected TextView profileStudentRequiredCredits;
	@InjectView(R.id.profileStudentScheduledCredits)
	protected TextView profileStudentScheduledCredits;
	@InjectView(R.id.profileStudentCompletedCredits)
	protected TextView profileStudentCompletedCredits;
	@InjectView(R.id.studentIdCardButton)
	protected Button studentIdCardButton;
	@InjectView(R.id.studentLedgerCardButton)
	protected Button studentLedgerCardButton;
	@Inject
	protected ISessionHandler sessionHandler;
	@Inject
	protected IProfilePictureStorage profilePictureStorage;
	/**
	 * Read from the session in onCreate and used again in onResume, which relies on it being set
	 * already.
	 */
	private Authenticate profile;
	@Inject
	protected IActivityStarter activityStarter;
	@Inject
	protected ResourcesProvider resourcesProvider;
	@InjectView(R.id.profileBackground)
	protected View profileBackground;
	@InjectView(R.id.studentFields1)
	protected View studentFields1;
	@InjectView(R.id.studentFields2)
	protected View studentFields2;
	@InjectView(R.id.studentPreferencesButton)
	protected Button studentPreferencesButton;
	@InjectView(R.id.facultyPreferencesButton)
	protected Button facultyPreferencesButton;
	@InjectView(R.id.bottomButtons)
	protected View bottomButtons;
	@Inject
	protected ProfilePictureHelper profilePictureHelper;
	@InjectView(R.id.approvedCoursesList)
	protected ListView approvedCoursesList;
	@Inject
	protected ApprovedCoursesAdapter approvedCoursesAdapter;
	@InjectResource(R.string.tbdLabel)
	protected String tbdLabel;
	@Inject
	protected IApprovedCoursesDb approvedCoursesDb;
	@InjectView(R.id.noApprovedCoursesText)
	protected TextView noApprovedCoursesText;
	@InjectView(R.id.approvedCoursesListHeader)
	protected View approvedCoursesListHeader;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The profile is read before the layout is inflated, since every branch below depends on
		// it.
		profile = sessionHandler.getProfile();

		setContentView(R.layout.profile);
		trackCreate(R.string.GAPageProfile);

		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_MENU);

		// Names are shown in upper case and separated by one space, for example "Ada Lane" becomes
		// "ADA LANE".
		profileName.setText(profile.getFirstName().toUpperCase() + " "
				+ profile.getLastName().toUpperCase());
		profileId.setText(profile.getUsername());
		profileEmail.setText(profile.getEmailAddress());

		// Student and faculty branches each hide the other's preferences button and set their own
		// top title.
		if (profile.isStudent()) {
			setTopTitle("Student Profile");

			facultyPreferencesButton.setVisibility(View.GONE);

			studentPreferencesButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activityStarter
							.startActivity(UserPreferencesActivity.class);
				}
			});

			profileBackground.setBackgroundResource(R.color.light);
			studentIdCardButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activityStarter.startActivity(StudentIdCardActivity.class);

				}
			});

			studentLedgerCardButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri
							.parse(config.getSnapUrl()));
					// resolveActivity checks that some installed app can open the configured URL.
					// Without a match, startActivity would throw ActivityNotFoundException, so a
					// toast is shown instead.
					if (getPackageManager().resolveActivity(i, 0) != null) {
						activityStarter.startActivity(i);
					} else {
						Toast.makeText(ProfileActivity.this,
								"No application can handle the link",
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			profileStudentDegree.setText(profile.getProgram());
			profileStudentMajor.setText(profile.getMajor());

			// tbdLabel is passed along as the text for a missing graduation date.
			profileStudentGraduationDate.setText(DateExtensions
					.convertDateToShortNumericUSFormat(profile
							.getConvertedGraduationDate(), tbdLabel));
			profileStudentGPA.setText(formatGPA(profile.getGradePointAverage()));

			// Credits start at zero, so a profile with no Credit object shows "0.00" for all three
			// totals.
			float requiredCredits = 0;
			float completedCredits = 0;
			float scheduledCredits = 0;
			if (profile.getCredits() != null) {
				Credit studentCredit = profile.getCredits();
				requiredCredits = studentCredit.getRequired();
				completedCredits = studentCredit.getCompleted();
				scheduledCredits = studentCredit.getScheduled();
			}
			// Formatted to two decimals in the default locale, for example 120 becomes "120.00".
			profileStudentRequiredCredits.setText(String.format("%.2f",
					requiredCredits));
			profileStudentCompletedCredits.setText(String.format("%.2f",
					completedCredits));
			profileStudentScheduledCredits.setText(String.format("%.2f",
					scheduledCredits));
			// The helper reports the picked photo back through this activity's
			// IProfilePictureTaker methods.
			profilePictureHelper.setCallback(this);
			profileImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					profilePictureHelper.showChooser();
				}
			});

			// Approved courses apply only to faculty, so both the list and its header are hidden
			// for students.
			approvedCoursesList.setVisibility(View.GONE);
			approvedCoursesListHeader.setVisibility(View.GONE);
		} else {
			setTopTitle("Faculty Profile");

			// INVISIBLE rather than GONE keeps the image's space in the layout while hiding it.
			profileImage.setVisibility(View.INVISIBLE);

			studentFields1.setVisibility(View.GONE);
			studentFields2.setVisibility(View.GONE);
			bottomButtons.setVisibility(View.GONE);
			studentPreferencesButton.setVisibility(View.GONE);

			facultyPreferencesButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activityStarter
							.startActivity(UserPreferencesActivity.class);
				}
			});
			approvedCoursesList.setAdapter(approvedCoursesAdapter);

			approvedCoursesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked course is put on activityStarter as an extra before the detail
					// screen is started.
					activityStarter
							.putExtra("approvedcourse", (ApprovedCourse) parent
									.getItemAtPosition(position));
					activityStarter
							.startActivity(ApprovedCourseDetailActivity.class);
				}

			});
			// Sets the default icon, even though the image itself is invisible.
			clearPhoto();
		}

	}

	public void onResume() {
		super.onResume();
		// A student's stored photo is looked up by username on every resume, so a newly saved
		// picture shows when the screen returns; with none stored, the default icon is used.
		if (profile.isStudent()) {
			Bitmap picture = profilePictureStorage.getBitmap(profile
					.getUsername());
			if (picture != null) {
				updatePhoto(picture);
			} else {
				clearPhoto();
			}
		} else {
			// Approved courses are fetched and replace the adapter's on every resume. The "no
			// courses" text shows only when the adapter ends up empty.
			List<ApprovedCourse> courseList = approvedCoursesDb.fetchAll();
			approvedCoursesAdapter.setData(courseList);
			if (approvedCoursesAdapter.isEmpty()) {
                                noApprovedCoursesText.setVisibility(View.VISIBLE);
                        } else {
                                noApprovedCoursesText.setVisibility(View.GONE);
                        }
		}

	}

	/**
	 * Null or empty text gives "0.00"; "3.456" gives "3.46". Non-numeric text makes
	 * Float.parseFloat throw NumberFormatException, which is not caught here.
	 */
	private String formatGPA(String gpa) {
		float parsedGpa = 0.0f;
		if (gpa != null && gpa.length() > 0) {
			// The value parsed is read again from the profile. It is the same string that onCreate
			// passes in as gpa.
			parsedGpa = Float.parseFloat(profile.getGradePointAverage());
		}
		// %n adds a line separator after the number, and trim removes it again.
		return String.format("%.2f%n", parsedGpa).trim();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded to the photo helper, whatever the request code.
		profilePictureHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void clearPhoto() {
		profileImage.setImageDrawable(resourcesProvider.get().getDrawable(
				R.drawable.profileicon));
	}

	@Override
	public void updatePhoto(Bitmap photo) {
		profileImage.setImageBitmap(photo);
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity; the landing page is then started with CLEAR_TOP and
		// NEW_TASK, so activities above an existing landing page instance are cleared rather than
		// a second copy being stacked.
		super.onBackPressed();

		Intent i = intentProxy.getIntent(LandingPageActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		activityStarter.startActivity(i);

	}
}
