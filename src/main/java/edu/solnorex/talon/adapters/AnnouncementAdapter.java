/*
 * Shows each announcement's title and its start-display date in a short US format. The injected
 * "not applicable" text is passed as the date fallback.
 */
package edu.solnorex.talon.adapters;

import android.view.View;

import edu.solnorex.talon.contracts.Announcement;
import edu.solnorex.talon.extensions.DateExtensions;
import edu.solnorex.talon.adapters.TalonBaseAdapter;

import edu.solnorex.talon.R;

import roboguice.inject.InjectResource;

public class AnnouncementAdapter extends TalonBaseAdapter<Announcement>
{
	/**
	 * Injected from resources by RoboGuice and handed to the date formatter as its fallback text.
	 */
	@InjectResource(R.string.notApplicable)
	private String	notApplicableString;

	public AnnouncementAdapter()
	{
		super(R.layout.announcement_row);
	}

	@Override
	public void populateView(View v, Announcement a)
	{
		setTextViewsText(R.id.announcementTitle, a.getTitle());
		// The ISO-8601 UTC string is first parsed into a Date, and that Date is then formatted for
		// display.
		setTextViewsText(R.id.announcementDate, DateExtensions.convertDateToShortUSFormat(DateExtensions.convertIso8601UTCToDate(a.getStartDisplay()), notApplicableString));
	}
}
