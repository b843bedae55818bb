package edu.solnorex.talon.models;

import edu.solnorex.talon.contracts.CalendarItem;

import java.util.Date;
import java.util.List;

/**
 * The calendar of the signed-in user, read by date.
 */
public interface ICalendarItemsDb {
	/**
	 * Adds a calendar item to the database
	 * @param calendarItem
	 * @return
	 */
	public long addCalendarItem(CalendarItem calendarItem);

	/**
	 * Fetches the items dated from start (included) to end (excluded), earliest first
	 * @param start
	 * @param end
	 * @return
	 */
	public List<CalendarItem> fetchBetweenDates(Date start, Date end);

	/**
	 * Fetches the items of the day that begins at the given midnight, in the default time zone
	 * @param day
	 * @return
	 */
	public List<CalendarItem> fetchForDate(Date day);

	/**
	 * Deletes all calendar items
	 */
	public void clear();
}
