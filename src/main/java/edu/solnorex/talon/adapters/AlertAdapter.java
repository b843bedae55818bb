/*
 * Binds one Alert to an alert_row view. The subject is rendered as HTML when the category is
 * "news" and as plain text otherwise. The posted date is shown in a short US format, or its view
 * is hidden when the alert has no date.
 */
package edu.solnorex.talon.adapters;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Alert;
import edu.solnorex.talon.extensions.StringExtensions;
import edu.solnorex.talon.adapters.TalonBaseAdapter;

import edu.solnorex.talon.R;

public class AlertAdapter extends TalonBaseAdapter<Alert>
{
    public AlertAdapter()
    {
        super(R.layout.alert_row);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void populateView(View v, Alert a)
    {
        // getCategory() must not be null, or this equals call throws a NullPointerException.
        if (a.getCategory().equals("news"))
        {
            TextView subject = (TextView) v.findViewById(R.id.subject);
			subject.setText(Html.fromHtml(a.getSubject()));
		} 
		else 
		{
			setTextViewsText(R.id.subject, a.getSubject());
		}

		// The date view's visibility is set in both branches, so a reused row never keeps an
		// earlier alert's date visible.
		if (a.getPostDate() != null)
		{
            setTextViewsText(R.id.postedDate, StringExtensions.convertIso8601UTCToShortUSDateFormat(a.getPostDate()));
            setViewVisibility(R.id.postedDate, View.VISIBLE);
        }
		else
		{
            setViewVisibility(R.id.postedDate, View.GONE);
        }
    }
}
