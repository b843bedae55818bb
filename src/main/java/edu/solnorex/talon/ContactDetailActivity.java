/*
 * Shows a detail screen for one person, passed in as either a `contact` extra (an advisor) or a
 * `courseInstructor` extra, and `contact` wins when both are present. `onCreate` reads the session
 * profile first and then calls one of the two populate methods. The advisor path resets the
 * buttons to disabled placeholders and hides the instructor views, then enables email and phone
 * buttons only where the data allows. The instructor path looks up the course by section id and
 * fills the course fields. Each button handler records a click and then starts either an email
 * chooser or a `tel:` view through `activityStarter`.
 */
package edu.solnorex.talon;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.contracts.Contact;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseInstructor;
import edu.solnorex.talon.contracts.PhoneNumber;
import edu.solnorex.talon.extensions.DateExtensions;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.models.IContactsDb;
import edu.solnorex.talon.models.ICourseInstructorsDb;
import edu.solnorex.talon.models.ICoursesDb;
import edu.solnorex.talon.helpers.IIntentProxy;
import com.google.inject.Inject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class ContactDetailActivity extends MenuTrackingActivity {

	@InjectView(R.id.contactNameLabel) protected TextView contactNameLabel;
	@Inject protected ISessionHandler sessionHandler;
	@InjectView(R.id.academicAdvisorLabel) protected TextView academicAdvisorLabel;
	@InjectView(R.id.contactTypeLabel) protected TextView contactTypeLabel;
	@InjectView(R.id.huntNumberButton) protected Button huntNumberButton;
	@InjectView(R.id.callButton) protected Button callButton;
	@InjectView(R.id.emailButton) protected Button emailButton;
	@InjectResource(R.string.missingEmail) protected String missingEmail;
	@InjectResource(R.string.contactDetailNoEmailAvailableLabel) protected String noEmailAvailable;
	@InjectResource(R.string.contactDetailNoPhoneAvailableLabel) protected String noPhoneNumberAvailable;
	/**
	 * Both extras are optional; if neither is present, `onCreate` populates nothing and the layout
	 * keeps its inflated defaults.
	 */
	@InjectExtra(value="contact", optional=true) protected Contact contact;
	@InjectExtra(value="courseInstructor", optional=true) protected CourseInstructor courseInstructor;
	@InjectView(R.id.courseNameLabel) protected TextView courseNameLabel;
	@Inject protected IContactsDb contactsStorage;
	@Inject protected ICourseInstructorsDb instructorsStorage;
	@Inject protected ICoursesDb coursesStorage;
	/**
	 * Set in `onCreate` before either populate method runs; `populateInstructorData` dereferences
	 * it without a null check.
	 */
	private Authenticate profile;
	@InjectView(R.id.secondaryContactLayout) protected LinearLayout secondaryContactLayout;
	@Inject protected IIntentProxy intentProxy;
	@InjectView(R.id.instructorLayout) protected LinearLayout instructorLayout;
	@InjectResource(R.string.tbdLabel) protected String tbdLabel;
	@InjectView(R.id.courseCode) protected TextView courseCode;
	@InjectView(R.id.courseSection) protected TextView courseSection;
	@InjectView(R.id.courseTermStart) protected TextView courseTermStart;
	@InjectView(R.id.courseTermEnd) protected TextView courseTermEnd;
	@InjectView(R.id.instructorEmail) protected TextView instructorEmail;
	@InjectView(R.id.instructorPhone) protected TextView instructorPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_detail);

		// Must come before `populateInstructorData`, which calls `profile.isStudent()`.
		this.profile = sessionHandler.getProfile();
		if (this.contact != null) {
			populateAdvisorData();
		} else if (this.courseInstructor != null) {
			populateInstructorData();
		}
	}

	/**
	 * Starts every button in a disabled "not available" state and only re-enables one when a
	 * qualifying value is found, so a contact with no usable number leaves both call buttons
	 * disabled.
	 */
	private void populateAdvisorData() {
		this.academicAdvisorLabel.setText("Advisor");
		this.contactNameLabel.setText(this.contact.getFirstName() + " " + this.contact.getLastName());
		this.contactTypeLabel.setText(this.contact.getType());
		this.courseNameLabel.setText("");

		this.emailButton.setText(missingEmail);
		this.callButton.setText(noPhoneNumberAvailable);
		this.callButton.setEnabled(false);
		this.huntNumberButton.setText(noPhoneNumberAvailable);
		this.huntNumberButton.setEnabled(false);

		this.instructorLayout.setVisibility(View.GONE);
		this.instructorEmail.setVisibility(View.GONE);
		this.instructorPhone.setVisibility(View.GONE);

		// An email counts only when it is non-null and non-empty; otherwise the button shows
		// `noEmailAvailable` and stays disabled.
		if (this.contact.getEmailAddress() != null && this.contact.getEmailAddress().length() > 0) {
			this.emailButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			this.emailButton.setText(contact.getEmailAddress());
			this.emailButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The tracking label is "Instructor" only for the types "Teaching Assistant"
					// and "Instructor"; every other type is tracked as "Advisor".
					if (contact.getType().equals("Teaching Assistant") ||
							contact.getType().equals("Instructor")) {
						trackClick("Contact", "Email", "Instructor", 0);
					} else {
						trackClick("Contact", "Email", "Advisor", 0);
					}
					final Intent sendMail = intentProxy.getIntent(Intent.ACTION_SEND);
					sendMail.setType("plain/text");
					sendMail.putExtra(
							Intent.EXTRA_EMAIL, new String[] { contact.getEmailAddress() });
					activityStarter.startActivity(
							Intent.createChooser(sendMail, "Send Email"));
				}
			});
		} else {
			this.emailButton.setText(noEmailAvailable);
			this.emailButton.setEnabled(false);
		}

		if (this.contact.getPhoneNumbers() != null) {
			// Each entry is checked in order: "Direct" numbers go to the call button and "Hunt"
			// numbers to the hunt button. A number needs at least 10 characters to qualify. Other
			// types are ignored, and a later qualifying entry of the same type overwrites the
			// earlier text and listener.
			for (final PhoneNumber phone : this.contact.getPhoneNumbers()) {
				if (phone.getType().equals("Direct") &&
						phone.getNumber() != null &&
						phone.getNumber().length() >= 10) {
					this.callButton.setEnabled(true);
					// The label is the formatted number plus `displayExtension`; for example,
					// extension "12" appends " x12".
					this.callButton.setText(PhoneNumberUtils.formatNumber(phone.getNumber()) + displayExtension(phone.getExtension()));
					this.callButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							if (contact.getType().equals("Teaching Assistant") ||
									contact.getType().equals("Instructor")) {
								trackClick("Contact", "Call", "Instructor", 0);
							} else {
								trackClick("Contact", "Call", "Advisor", 0);
							}
							// The dial string appends a comma and then the extension, e.g.
							// extension "12" gives "<formatted number>,12". This is then prefixed
							// with "tel:+" when parsed.
							String call = PhoneNumberUtils.formatNumber(phone.getNumber());
							if (phone.getExtension() != null && phone.getExtension().length() > 0) {
								call += "," + phone.getExtension();
							}
							activityStarter.startActivity(
									Intent.ACTION_VIEW, 
									Uri.parse("tel:+" + call));
						}
					});
				} else if (phone.getType().equals("Hunt")&&
						phone.getNumber() != null &&
						phone.getNumber().length() >= 10) {
					this.huntNumberButton.setEnabled(true);
					// Labelled the same way as the Direct button, with the formatted number and an
					// optional " x" extension.
					this.huntNumberButton.setText(PhoneNumberUtils.formatNumber(phone.getNumber())+displayExtension(phone.getExtension()));
					this.huntNumberButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							if (contact.getType().equals("Teaching Assistant") ||
									contact.getType().equals("Instructor")) {
								trackClick("Contact", "Call", "Instructor", 0);
							} else {
								trackClick("Contact", "Call", "Advisor", 0);
							}
							// Builds the same comma-separated dial string as the Direct handler.
							String call = PhoneNumberUtils.formatNumber(phone.getNumber());
							if (phone.getExtension() != null && phone.getExtension().length() > 0) {
								call+= ","+phone.getExtension();
							}
							
							activityStarter.startActivity(
									Intent.ACTION_VIEW, 
									Uri.parse("tel:+"+call));
						}
					});
				}
			}
		}
	}

	/**
	 * Requires a non-null `profile`, and assumes `fetchCourseBySectionId` returns a course for the
	 * instructor's section. The "Instructor" heading is set only for students. Both term dates are
	 * formatted with `tbdLabel` passed as the second argument.
	 */
	public void populateInstructorData() {
		if (this.profile.isStudent()) {
			this.academicAdvisorLabel.setText("Instructor");
		}
		this.contactNameLabel.setText(this.courseInstructor.getFirstName() + " " + this.courseInstructor.getLastName());
		this.contactTypeLabel.setText(this.courseInstructor.getType());
		Course course = this.coursesStorage.fetchCourseBySectionId(this.courseInstructor.getSectionId());
		this.courseNameLabel.setText(course.getName());
		this.courseCode.setText(course.getCode());
		this.courseSection.setText(course.getSection());
		this.courseTermStart.setText(DateExtensions.convertDateToShortNumericUSFormat(course.getConvertedStartDate(), this.tbdLabel));
		this.courseTermEnd.setText(DateExtensions.convertDateToShortNumericUSFormat(course.getConvertedRealEndDate(), this.tbdLabel));
		// The address goes into `instructorEmail`, while the email button keeps its layout text
		// and only gains the listener.
		if (this.courseInstructor.getEmailAddress() != null && this.courseInstructor.getEmailAddress().length() > 0) {
			this.instructorEmail.setText(this.courseInstructor.getEmailAddress());
			this.emailButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (courseInstructor.getType().equals("Teaching Assistant") ||
							courseInstructor.getType().equals("Instructor")) {
						trackClick("Contact", "Email", "Instructor", 0);
					} else {
						trackClick("Contact", "Email", "Advisor", 0);
					}
					final Intent sendMail = intentProxy.getIntent(Intent.ACTION_SEND);
					sendMail.setType("plain/text");
					sendMail.putExtra(
							Intent.EXTRA_EMAIL, new String[] { courseInstructor.getEmailAddress() });
					activityStarter.startActivity(
							Intent.createChooser(sendMail, "Send Email"));
				}
			});
		} else {
			this.emailButton.setEnabled(false);
		}
		// Unlike the advisor path, there is no length minimum and no extension here; any non-empty
		// number enables the call button.
		if (this.courseInstructor.getPhoneNumber() != null && this.courseInstructor.getPhoneNumber().length() > 0) {
			this.callButton.setEnabled(true);
			this.instructorPhone.setText(PhoneNumberUtils.formatNumber(this.courseInstructor.getPhoneNumber()));
			this.callButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (courseInstructor.getType().equals("Teaching Assistant") ||
							courseInstructor.getType().equals("Instructor")) {
						trackClick("Contact", "Call", "Instructor", 0);
					} else {
						trackClick("Contact", "Call", "Advisor", 0);
					}
					// Dials the raw stored number, not the formatted one shown in
					// `instructorPhone`.
					activityStarter.startActivity(Intent.ACTION_VIEW, Uri.parse("tel:+"+courseInstructor.getPhoneNumber()));
				}
			});
		} else {
			// The "Call" text is set only in this disabled case.
			this.callButton.setText("Call");
			this.callButton.setEnabled(false);
		}
		// `INVISIBLE` hides the secondary contact block but keeps its space in the layout, unlike
		// `GONE`.
		this.secondaryContactLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * A null or empty extension adds nothing; otherwise adds " x" plus the extension, e.g. "12"
	 * gives " x12".
	 */
	private static String displayExtension(String ext) {
		if (ext == null || ext.length() == 0) return "";
		return " x"+ext;
	}
}
