/*
 * Fills each contact_row with the first and last name joined by one space, plus the contact type.
 * A null name part appears as the text "null".
 */
package edu.solnorex.talon.adapters;

import android.view.View;

import edu.solnorex.talon.contracts.Contact;
import edu.solnorex.talon.adapters.TalonBaseAdapter;

import edu.solnorex.talon.R;

public class ContactAdapter extends TalonBaseAdapter<Contact>
{
    public ContactAdapter()
    {
        super(R.layout.contact_row);
    }

    @Override
    public void populateView(View v, Contact c)
    {
        setTextViewsText(R.id.contactFullName, c.getFirstName() + " " + c.getLastName());
        setTextViewsText(R.id.contactType, c.getType());
    }
}
