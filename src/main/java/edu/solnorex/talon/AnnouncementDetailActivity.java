/*
 * Shows one announcement, passed in as the "announcement" extra, with only the up arrow in the top
 * bar.
 */
package edu.solnorex.talon;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Announcement;
import edu.solnorex.talon.models.IAnnouncementsDb;
import com.google.inject.Inject;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class AnnouncementDetailActivity extends MenuTrackingActivity
{
	@InjectExtra("announcement")
	protected Announcement announcement;
	@InjectView(R.id.announcementBody) protected TextView announcementBodyLabel;
	@InjectView(R.id.announcementTitle) protected TextView announcementTitleLabel;
	@Inject protected IAnnouncementsDb announcementStorage;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.announcement_detail);
		setTopTitle("Announcement");
		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP);
		// Lets the body text scroll inside its own TextView when it is longer than the view.
		announcementBodyLabel.setMovementMethod(ScrollingMovementMethod.getInstance());
		// The labels are filled once here, and the extra must be present because it is
		// dereferenced directly.
		announcementTitleLabel.setText(announcement.getTitle());
		announcementBodyLabel.setText(announcement.getBody());
	}
}
