/*
 * A grid adapter that shows one cell for each date of the full weeks around the month of
 * adapterDateTime. Each cell is coloured by whether it falls in that month, is selected, is today
 * or is the adapter date. Settings arrive in the caldroidData map and are copied into fields by
 * populateFromCaldroidData. The constructor copies them before it builds the date list, because
 * startDayOfWeek must be set before CalendarHelper.getFullWeeks is called.
 */
package edu.solnorex.talon.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.solnorex.talon.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

/**
 * Adapter for the calendar grid view
 */
public class CaldroidGridAdapter extends BaseAdapter {
    /**
     * First day of the week handed to CalendarHelper.getFullWeeks; read from the "startDayOfWeek"
     * key.
     */
    protected int startDayOfWeek;
    protected Context context;

    protected DateTime adapterDateTime;

    // Dates
    protected ArrayList<DateTime> datetimeList;
    protected ArrayList<DateMidnight> disableDates;
    protected ArrayList<DateMidnight> selectedDates;
    protected DateTime minDateTime;
    protected DateTime maxDateTime;

    /**
     * These empty maps are replaced by the constructor arguments.
     */
    protected HashMap<String, Object> caldroidData = new HashMap<String, Object>();
    protected HashMap<String, Object> extraData = new HashMap<String, Object>();

    /**
     * caldroidData must map "startDayOfWeek" to an Integer; a missing key makes the unboxing throw
     * NullPointerException. Missing date keys just leave those fields null.
     */
    public CaldroidGridAdapter(Context context, DateTime dateTime, HashMap<String, Object> caldroidData, HashMap<String, Object> extraData) {
        super();
        this.context = context;
        this.caldroidData = caldroidData;
        this.extraData = extraData;

        // Update some variables
        populateFromCaldroidData();

        // Setup adapter
        setAdapterDateTime(dateTime);
    }

    /**
     * Sets the month shown by the adapter and rebuilds the list of dates.
     */
    public void setAdapterDateTime(DateTime dateTime) {
        this.adapterDateTime = dateTime;
        // getCount and getView both read datetimeList, so the grid follows this list after each
        // call.
        this.datetimeList = CalendarHelper.getFullWeeks(this.adapterDateTime.getMonthOfYear(), this.adapterDateTime.getYear(),startDayOfWeek);
    }

    public ArrayList<DateTime> getDatetimeList() {
        return datetimeList;
    }

    public DateTime getMinDateTime() {
        return minDateTime;
    }

    public void setMinDateTime(DateTime minDateTime) {
        this.minDateTime = minDateTime;
    }

    public DateTime getMaxDateTime() {
        return maxDateTime;
    }

    public void setMaxDateTime(DateTime maxDateTime) {
        this.maxDateTime = maxDateTime;
    }

    public ArrayList<DateMidnight> getDisableDates() {
        return disableDates;
    }

    public void setDisableDates(ArrayList<DateMidnight> disableDates) {
        this.disableDates = disableDates;
    }

    public ArrayList<DateMidnight> getSelectedDates() {
        return selectedDates;
    }

    public void setSelectedDates(ArrayList<DateMidnight> selectedDates) {
        // The new list is used the next time a cell is bound in getView.
        this.selectedDates = selectedDates;
    }

    /**
     * Get caldroidData for the adapter.
     */
    public HashMap<String, Object> getCaldroidData() {
        return caldroidData;
    }

    /**
     * Update caldroidData and the values read from it.
     *
     * @param caldroidData
     */
    public void setCaldroidData(HashMap<String, Object> caldroidData) {
        this.caldroidData = caldroidData;
        // All five fields are re-read, but datetimeList is not rebuilt. A new startDayOfWeek only
        // shows after setAdapterDateTime is called.
        populateFromCaldroidData();
    }

    /**
     * Get extraData, which is any custom data that can be used to customize
     * cells
     */
    public HashMap<String, Object> getExtraData() {
        return extraData;
    }

    /**
     * Update extraData
     *
     * @param extraData
     */
    public void setExtraData(HashMap<String, Object> extraData) {
        this.extraData = extraData;
    }

    private void populateFromCaldroidData() {
        // Unchecked casts: a value of another type under one of these keys throws
        // ClassCastException here.
        this.disableDates = (ArrayList<DateMidnight>) caldroidData.get("disableDates");
        this.selectedDates = (ArrayList<DateMidnight>) caldroidData.get("selectedDates");
        this.minDateTime = (DateTime) caldroidData.get("minDateTime");
        this.maxDateTime = (DateTime) caldroidData.get("maxDateTime");
        this.startDayOfWeek = (Integer) caldroidData.get("startDayOfWeek");
    }

    @Override
    public int getCount() {
        return datetimeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Cells are looked up by position in datetimeList, not through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // For reuse
        if (convertView == null) {
            // The cell is inflated without a parent; recycled views skip this and are fully
            // restyled below.
            convertView = inflater.inflate(R.layout.calendar_date_cell, null);
        }

        // Setup background
        LinearLayout dateHolder = (LinearLayout) convertView;
        TextView textView = (TextView) convertView.findViewById(R.id.cal_date_cell_text);

        // Get dateTime of this cell
        DateTime dateTime = this.datetimeList.get(position);

        Resources resources = context.getResources();

        // Set color of the dates in previous / next month
        textView.setTextColor(resources.getColor(R.color.calendar_enabled_text));
        if (dateTime.getMonthOfYear() != adapterDateTime.getMonthOfYear()) {
            textView.setTextColor(resources.getColor(R.color.calendar_disabled_text));
        }

        // A null list means nothing is selected. Resource 0 clears any background left on a
        // recycled view.
        if (this.selectedDates != null && this.selectedDates.contains(dateTime))
            textView.setBackgroundResource(R.drawable.calendar_selected);
        else
            textView.setBackgroundResource(0);

        // The date-only comparator ignores time of day, so 09:00 and 17:00 on the same date
        // compare equal.
        boolean isToday = DateTimeComparator.getDateOnlyInstance().compare(dateTime, DateTime.now()) == 0;
        boolean isAdapterDateTime = DateTimeComparator.getDateOnlyInstance().compare(dateTime, adapterDateTime) == 0;

        // Precedence: today and adapter date together, then adapter date, then today, then a plain
        // cell. The first two also override the other-month text colour.
        if (isToday && isAdapterDateTime) {
            dateHolder.setBackgroundResource(R.drawable.calendar_cell_today_selected);
            textView.setTextColor(resources.getColor(R.color.calendar_current_text));
        } else if (isAdapterDateTime) {
            dateHolder.setBackgroundResource(R.drawable.calendar_cell_selected);
            textView.setTextColor(resources.getColor(R.color.calendar_current_text));
        } else if (isToday) {
            dateHolder.setBackgroundResource(R.drawable.calendar_cell_today);
        } else {
            dateHolder.setBackgroundResource(R.drawable.calendar_cell_bg);
        }

        // Set text
        textView.setText(dateTime.getDayOfMonth() + "");

        return convertView;
    }
}
