/*
 * Lists a course's faculty contacts: an item with id -1 binds as a header with the course code and
 * date range, and every other item binds as a contact row with name, type, an email button and a
 * tappable phone number. The header reuses CourseInstructor fields: the phone extension holds the
 * course code, and the first and last names hold ISO-8601 UTC start and end dates. Email and call
 * taps record a tracker event labelled Instructor or Advisor, then pass an intent to the activity
 * starter; email taps are throttled through lastClickTime.
 */
package edu.solnorex.talon.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import edu.solnorex.talon.contracts.CourseInstructor;
import edu.solnorex.talon.extensions.DateExtensions;
import edu.solnorex.talon.helpers.ITracker;
import com.telritia.ui.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IIntentProxy;
import com.google.inject.Inject;

import edu.solnorex.talon.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectResource;

public class FacultyContactAdapter extends ArrayAdapter<CourseInstructor> {
	@Inject private LayoutInflater inflater;
	@Inject private IActivityStarter activityStarter;
	@Inject private IIntentProxy intentProxy;
	@Inject private ITracker tracker;
	@InjectResource(R.string.GACategoryContact) private String contactGACategory;
	@Inject private Context context;
	
	/**
	 * One timestamp for the whole adapter, so the throttle spans every email button, not each row.
	 */
	private long lastClickTime = 0;
	private List<CourseInstructor> data;
	/**
	 * Minimum gap in milliseconds between two email taps that are acted on.
	 */
	private static final long DEFAULT_CLICK_INTERVAL = 3000;
	
	@Inject
	public FacultyContactAdapter(Context context) {
		super(context, 0, new ArrayList<CourseInstructor>());
	}

	/**
	 * Stores the list without notifying the list view; getItemViewType reads it directly.
	 */
	public void setData(List<CourseInstructor> data) {
		this.data = data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View row = convertView;

		if (row == null) {
			switch (type) {
				case 0:
					row = inflater.inflate(R.layout.contacts_faculty_header, parent, false);
					break;
				case 1:
					row = inflater.inflate(R.layout.contacts_faculty_row, parent, false);
					break;
			}
		}
		
		CourseInstructor contact = getItem(position);
		switch (type) {
			case 0:
				populateHeader(row, contact);
				break;
			case 1:
				populateView(row, contact);
				break;
		}

		return row;
	}
	
	@Override
	public int getItemViewType(int position) {
		// An id of -1 marks the header item; all other ids are contacts.
		return data.get(position).getId() == -1 ? 0 : 1;
	}

	public void populateHeader(View row, CourseInstructor instructor){
		TextView code = (TextView) row.findViewById(R.id.course_code);
		code.setText(instructor.getPhoneExtension());
		
		Date courseBegin = DateExtensions.convertIso8601UTCToDate(instructor.getFirstName());
		Date courseEnd = DateExtensions.convertIso8601UTCToDate(instructor.getLastName());
		// Start and end dates are joined with " - " in short numeric US form.
		String duration = DateExtensions.convertDateToShortNumericUSFormat(courseBegin, "") + " - " + DateExtensions.convertDateToShortNumericUSFormat(courseEnd, "");
		
		TextView dates = (TextView) row.findViewById(R.id.course_dates);
		dates.setText(duration);
	}
	
	public void populateView(View row, final CourseInstructor contact) {
		TextView facName = (TextView) row.findViewById(R.id.facultyName);
		facName.setText(contact.getFullName());

		TextView facType = (TextView) row.findViewById(R.id.facultyType);
		facType.setText(contact.getType());

		Button facEmail = (Button) row.findViewById(R.id.facultyEmail);

		if (contact.getEmailAddress() != null && contact.getEmailAddress().length() > 0) {
			facEmail.setEnabled(true);
			facEmail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a tap acted on at 10000 ms, a tap at 12000 ms is ignored (2000 < 3000)
					// and one at 13500 ms goes through.
					if (SystemClock.elapsedRealtime() - lastClickTime < DEFAULT_CLICK_INTERVAL){
						return;
					}
					
					lastClickTime = SystemClock.elapsedRealtime();
					
					// Teaching assistants are counted as Instructor in tracking; every other type
					// counts as Advisor.
					if(contact.getType().equals("Teaching Assistant") || contact.getType().equals("Instructor")) {
						trackClick(contactGACategory, "Email", "Instructor", 0);
					}
					else {
						trackClick(contactGACategory, "Email", "Advisor", 0);
					}
					
					Intent intent = intentProxy.getIntent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					// EXTRA_EMAIL takes an array of recipients, here just the contact's address.
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact.getEmailAddress()});
					// The chooser lets the user pick which installed app sends the email.
					activityStarter.startActivity(Intent.createChooser(intent, "Send Email"));
				}
			});
		} else {
			facEmail.setEnabled(false);
		}

		if (contact.getPhoneNumber() != null && contact.getPhoneNumber().length() > 0) {
			// The displayed number gains " ext:" and the extension when one exists, e.g. extension
			// 42 gives " ext:42".
			String num = PhoneNumberUtils.formatNumber(contact.getPhoneNumber()) + displayExtension(contact.getPhoneExtension());
			TextView facPhone = (TextView) row.findViewById(R.id.facultyPhone);
			facPhone.setText(num);
			
			((TextView) row.findViewById(R.id.facultyPhone)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					trackClick(contactGACategory, "Call",
							"Teaching Assistant".equals(contact.getType()) || "Instructor".equals(contact.getType()) ? "Instructor" : "Advisor", 0);
					
					// In a tel URI a comma is a dialing pause, so the extension is dialed after
					// the call connects.
					String extension = contact.getPhoneExtension() != null ? "," + contact.getPhoneExtension() : "";
					activityStarter.startActivity(Intent.ACTION_VIEW,
							Uri.parse("tel:+" + PhoneNumberUtils.formatNumber(contact.getPhoneNumber()) + extension));
				}
			});
		} else {
			((TextView) row.findViewById(R.id.facultyPhone)).setText("");
			// A recycled row does not dial the contact it showed before.
			row.findViewById(R.id.facultyPhone).setOnClickListener(null);
		}
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public CourseInstructor getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static String displayExtension(String ext) {
		// A null extension adds nothing to the displayed number.
		return ext == null ? "" : " ext:" + ext;
	}

	public void trackClick(String category, String action, String label, int value) {
		tracker.trackEvent(category, action, label, value);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// No row is clickable as a whole; taps reach only the email button and the phone text.
		return false;
	}
}
