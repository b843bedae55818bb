/*
 * Binds each advisor Contact to a contact_advisor_row with a name, a type, an email button and a
 * tappable phone line. An email tap opens a chooser for an ACTION_SEND intent addressed to the
 * advisor. Email taps are throttled by one time stamp shared across all rows. A phone tap dials
 * the first number through a tel: URI. Both kinds of tap report an event to the injected tracker
 * under the contact analytics category, read from resources.
 */
package edu.solnorex.talon.adapters;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Contact;
import edu.solnorex.talon.contracts.PhoneNumber;
import edu.solnorex.talon.helpers.ITracker;
import edu.solnorex.talon.adapters.TalonBaseAdapter;
import com.telritia.ui.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IIntentProxy;
import com.google.inject.Inject;

import edu.solnorex.talon.R;

import roboguice.inject.InjectResource;

public class ContactAdvisorsAdapter extends TalonBaseAdapter<Contact>
{
    /**
     * Minimum gap in milliseconds between accepted email taps. One lastClickTime is shared by
     * every row of this adapter.
     */
    private final long DEFAULT_CLICK_INTERVAL = 3000;
    /**
     * Holds a SystemClock.elapsedRealtime value, which does not jump when the wall clock is
     * changed.
     */
    private long lastClickTime = 0;

    /*
     * Inject Fields
     */
    @Inject protected IIntentProxy   intentProxy;
    @Inject protected IActivityStarter   activityStarter;
    @Inject protected ITracker           tracker;
    @InjectResource(R.string.GACategoryContact) protected String contactGACategory;
    /*
     * Constructors
     */
    public ContactAdvisorsAdapter()
    {
        super(R.layout.contact_advisor_row);
    }

    @Override
    public void populateView(View v, final Contact c)
    {
        setTextViewsText(R.id.advisorName, c.getFirstName() + " " + c.getLastName());
        setTextViewsText(R.id.advisorType, c.getType());
        Button advisorEmailBtn = (Button) v.findViewById(R.id.advisorEmail);

        // A null or empty address disables the button. A disabled button delivers no clicks, so a
        // listener attached on an earlier bind does not fire.
        if (c.getEmailAddress() != null && c.getEmailAddress().length() > 0)
        {
            advisorEmailBtn.setEnabled(true);

            advisorEmailBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Example: with accepted taps at 10,000 ms and then 11,500 ms, the gap is
                    // 1,500, which is below 3,000, so the second tap is dropped. A later tap at
                    // 13,100 is accepted.
                    if (SystemClock.elapsedRealtime() - lastClickTime < DEFAULT_CLICK_INTERVAL)
                        return;
                    lastClickTime = SystemClock.elapsedRealtime();

                    trackClick(contactGACategory, "Email", "Advisor", 0);

                    Intent i = intentProxy.getIntent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    // EXTRA_EMAIL takes an array of recipients; here the array has a single entry.
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]
                    {c.getEmailAddress()});
                    activityStarter.startActivity(Intent.createChooser(i, "Send Email"));

                }
            });
        }
        else
        {
            advisorEmailBtn.setEnabled(false);
        }

        // A recycled row keeps no earlier advisor's phone text or call. Only the first entry is
        // ever shown or dialed.
        final PhoneNumber[] phoneNumbers = c.getPhoneNumbers();
        setTextViewsText(R.id.advisorPhone, "");
        v.findViewById(R.id.advisorPhone).setOnClickListener(null);

        if (phoneNumbers != null)
        {
            // Only entry 0 is checked. If the first number is empty, the phone line stays blank
            // even when later entries hold numbers.
            if (phoneNumbers.length > 0 && !phoneNumbers[0].getNumber().isEmpty())
            {
                // displayExtension already begins with a space. A number with extension "12"
                // therefore shows the formatted number, two spaces, then "ext:12". Without an
                // extension, the text ends in a single trailing space.
                setTextViewsText(R.id.advisorPhone, PhoneNumberUtils.formatNumber(phoneNumbers[0].getNumber()) + " " + displayExtension(phoneNumbers[0].getExtension()));
                ((TextView) v.findViewById(R.id.advisorPhone)).setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        // track touched
                        trackClick(contactGACategory, "Call", "Advisor", 0);
                        String extension = phoneNumbers[0].getExtension();
                        // The comma in a tel URI makes the dialer pause before it sends the
                        // extension digits. For example, extension "42" appends ",42" after the
                        // formatted number.
                        String uri = "tel:+" + PhoneNumberUtils.formatNumber(phoneNumbers[0].getNumber()) + (extension != null ? "," + extension : "");
                        activityStarter.startActivity(Intent.ACTION_VIEW, Uri.parse(uri));

                    }
                });
            }
            else
            {

                setTextViewsText(R.id.advisorPhone, "");
            }
        }
    }

    /**
     * Returns " ext:" followed by the extension, or "" when the extension is null. An empty
     * extension still yields " ext:".
     */
    private static String displayExtension(String extension)
    {

        return extension != null ? " ext:" + extension : "";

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
        // Forwards the arguments unchanged to the tracker. Every call in this adapter passes 0 as
        // the value.
        tracker.trackEvent(category, action, label, value);
    }
}
