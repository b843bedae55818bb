/*
 * Month calendar fragment. onCreateView builds the title, the arrow buttons, the weekday header
 * and the date grid, and every way of choosing a day passes through selectDate. selectDate moves
 * the day to its start and updates the grid adapter and title when the view exists. It then tells
 * the listener of a month change before the selection. The selected dates reach the adapter only
 * through getCaldroidData, on creation or in refreshView.
 */
package edu.solnorex.talon.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import edu.solnorex.talon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * A month calendar: a title with the month and arrows to the previous and next month, the weekday
 * names, and the grid of dates (CaldroidGridAdapter). One day is selected; tapping a day, an arrow
 * or moveToDateTime selects another and tells the listener, which also hears of every change of
 * month. The selected dates (setSelectedDates) are the marked ones.
 */
public class CaldroidFragment extends Fragment {
    private static final int DAYS_IN_WEEK = 7;

    /**
     * Joda's Sunday (7), so weeks begin on Sunday.
     */
    private int startDayOfWeek = DateTimeConstants.SUNDAY;
    /**
     * Holds the current time of day until the first selectDate moves it to the start of the day.
     */
    private DateTime dateTime = DateTime.now();
    /**
     * The data map holds this same list object. setSelectedDates replaces the field instead of
     * changing this list, so the adapter keeps the old list until refreshView.
     */
    private ArrayList<DateMidnight> selectedDates = new ArrayList<DateMidnight>();

    private CaldroidListener caldroidListener;
    private CaldroidGridAdapter gridAdapter;
    private TextView monthTitleTextView;

    public void setCaldroidListener(CaldroidListener caldroidListener) {
        this.caldroidListener = caldroidListener;
    }

    /**
     * Copied, so the caller's list may change afterwards. Shows after refreshView.
     */
    public void setSelectedDates(List<DateMidnight> dates) {
        this.selectedDates = new ArrayList<DateMidnight>(dates);
    }

    /**
     * The values CaldroidGridAdapter reads; no date is disabled and there is no first or last date.
     */
    public HashMap<String, Object> getCaldroidData() {
        HashMap<String, Object> caldroidData = new HashMap<String, Object>();
        caldroidData.put("selectedDates", selectedDates);
        caldroidData.put("startDayOfWeek", Integer.valueOf(startDayOfWeek));
        return caldroidData;
    }

    public void refreshView() {
        // Before onCreateView there is no adapter; the dates then show once the view is created.
        if (gridAdapter != null) {
            gridAdapter.setCaldroidData(getCaldroidData());
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the month of dateTime with that day selected.
     */
    public void moveToDateTime(DateTime dateTime) {
        selectDate(dateTime);
    }

    private void selectDate(DateTime newDateTime) {
        // Compared with the date before the change, so picking another day in the same month fires
        // only onSelectDate.
        boolean monthChanged = newDateTime.getMonthOfYear() != dateTime.getMonthOfYear()
                || newDateTime.getYear() != dateTime.getYear();
        dateTime = newDateTime.withTimeAtStartOfDay();
        // Before the view exists, only the field and the listener are updated, and onCreateView
        // then shows this date.
        if (gridAdapter != null) {
            gridAdapter.setAdapterDateTime(dateTime);
            gridAdapter.notifyDataSetChanged();
            refreshMonthTitle();
        }
        if (caldroidListener != null) {
            // The listener hears onChangeMonth before onSelectDate.
            if (monthChanged) {
                caldroidListener.onChangeMonth(dateTime.getMonthOfYear(), dateTime.getYear());
            }
            caldroidListener.onSelectDate(dateTime.toDate());
        }
    }

    private void refreshMonthTitle() {
        // Full month name and four-digit year, in the default locale.
        monthTitleTextView.setText(dateTime.toString("MMMM yyyy", Locale.getDefault()));
    }

    /**
     * The short weekday names, from startDayOfWeek on.
     */
    private ArrayList<String> getDaysOfWeek() {
        ArrayList<String> list = new ArrayList<String>();
        // withDayOfWeek stays within the current Monday-based week; only the names are used, so it
        // does not matter which Sunday it lands on.
        DateTime day = DateTime.now().withDayOfWeek(startDayOfWeek);
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            // Short names in upper case, for example SUN, MON and so on in an English locale.
            list.add(day.toString("EEE", Locale.getDefault()).toUpperCase(Locale.getDefault()));
            day = day.plusDays(1);
        }
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_view, container, false);

        monthTitleTextView = (TextView) view.findViewById(R.id.calendar_month_year_textview);

        view.findViewById(R.id.calendar_left_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the 1st of the previous month: from 15 March this selects 1 February
                // and reports the month change.
                selectDate(dateTime.minusMonths(1).withDayOfMonth(1));
            }
        });
        view.findViewById(R.id.calendar_right_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same for the next month: Joda clamps 31 January plus one month to the last
                // day of February, and the day is then set to 1.
                selectDate(dateTime.plusMonths(1).withDayOfMonth(1));
            }
        });

        GridView weekdayGridView = (GridView) view.findViewById(R.id.weekday_gridview);
        weekdayGridView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.calendar_weekday_cell,
                R.id.calendar_wd, getDaysOfWeek()));

        // The grid starts on the current dateTime and the selected dates; the second map is passed
        // empty.
        gridAdapter = new CaldroidGridAdapter(getActivity(), dateTime, getCaldroidData(),
                new HashMap<String, Object>());
        GridView dateGridView = (GridView) view.findViewById(R.id.calendar_gridview);
        dateGridView.setAdapter(gridAdapter);
        dateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A day of the previous or next month shown in the grid moves to that month.
                selectDate(gridAdapter.getDatetimeList().get(position));
            }
        });

        // Needs monthTitleTextView, which is set above, so the title shows before any selection is
        // made.
        refreshMonthTitle();
        return view;
    }
}
