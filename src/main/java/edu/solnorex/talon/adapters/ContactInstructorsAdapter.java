/*
 * Binds each CourseInstructor to a contact_instructor_row with a name, a type, the name of the
 * course for the instructor's section, and an email button. The course name is read from the
 * injected courses database on every bind. An email tap builds an ACTION_SEND chooser addressed to
 * the instructor and reports an event to the tracker. Email taps are throttled by one time stamp
 * shared by all rows.
 */
package edu.solnorex.talon.adapters;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import edu.solnorex.talon.contracts.CourseInstructor;
import edu.solnorex.talon.helpers.ITracker;
import edu.solnorex.talon.models.ICoursesDb;
import edu.solnorex.talon.adapters.TalonBaseAdapter;
import com.telritia.ui.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IIntentProxy;
import com.google.inject.Inject;

import edu.solnorex.talon.R;

public class ContactInstructorsAdapter extends TalonBaseAdapter<CourseInstructor>
{
    /**
     * Minimum gap in milliseconds between accepted email taps. The lastClickTime is shared across
     * all rows.
     */
    private final long DEFAULT_CLICK_INTERVAL = 3000;
    private long lastClickTime = 0;
    
    /*
     * Inject Fields
     */
    @Inject protected IIntentProxy       intentProxy;
    @Inject protected IActivityStarter   activityStarter;
    @Inject protected ITracker           tracker;

    /**
     * Queried once per row bind, to turn the instructor's section id into a course name.
     */
    @Inject protected ICoursesDb         coursesDb;

    public ContactInstructorsAdapter()
    {
        super(R.layout.contact_instructor_row);
    }

    @Override
    public void populateView(View v, final CourseInstructor c)
    {
        setTextViewsText(R.id.instructorName, c.getFirstName() + " " + c.getLastName());
        setTextViewsText(R.id.instructorType, c.getType());

        // The result is used directly. A course must exist for the section id, or getName throws a
        // NullPointerException.
        setTextViewsText(R.id.instructorCourseName, coursesDb.fetchCourseBySectionId(c.getSectionId()).getName());
        Button instructorEmailBtn = (Button) v.findViewById(R.id.instructorEmail);

        if (c.getEmailAddress() != null && c.getEmailAddress().length() > 0)
        {
            instructorEmailBtn.setEnabled(true);

            instructorEmailBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The throttle is shared across rows. For example, a tap on one row at 5,000
                    // ms followed by a tap on another row at 6,000 ms drops the second tap.
                    if (SystemClock.elapsedRealtime() - lastClickTime < DEFAULT_CLICK_INTERVAL)
                        return;
                    lastClickTime = SystemClock.elapsedRealtime();

                    // The category here is the literal "Contact", not a resource string.
                    trackClick("Contact", "Email", "Instructor", 0);

                    Intent i = intentProxy.getIntent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]
                    {c.getEmailAddress()});
                    activityStarter.startActivity(Intent.createChooser(i, "Send Email"));

                }
            });
        }
        else
        {
            // The button is disabled when the instructor's address is null or empty.
            instructorEmailBtn.setEnabled(false);
        }
    }

    /**
     * Assigns events to Google Analytics.
     * 
     * @param category
     *            Category of selected option
     * @param action
     *            Action for event track
     * @param label
     *            Label of item for tracker
     * @param value
     *            Value of selected option
     */
    public void trackClick(String category, String action, String label, int value)
    {
        // Passes the arguments unchanged to the injected tracker.
        tracker.trackEvent(category, action, label, value);
    }
}
