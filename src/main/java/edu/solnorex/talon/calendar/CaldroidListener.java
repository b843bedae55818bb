package edu.solnorex.talon.calendar;

import java.util.Date;

/**
 * Any listeners or callbacks one need for Caldroid calendar should be added
 * here
 */
public abstract class CaldroidListener {
    /**
     * Called when a date is selected, with the selected date as a Java Date
     * object
     *
     * @param date
     */
    public abstract void onSelectDate(Date date);

    /**
     * Called when the month changes, with the current month and year
     *
     * @param month
     * @param year
     */
    public void onChangeMonth(int month, int year) {
    }
}
