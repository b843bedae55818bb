/*
 * Date arithmetic for the month grid.
 */
package edu.solnorex.talon.calendar;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Date helpers of the calendar grid. Days of the week are Joda's: MONDAY = 1 to SUNDAY = 7.
 */
public class CalendarHelper {
    /**
     * The grid's dates for a month (1 to 12): whole weeks beginning on startDayOfWeek, from the one
     * holding the 1st, six weeks in all so the grid keeps its height. Each date is the start of its
     * day in the default zone.
     */
    public static ArrayList<DateTime> getFullWeeks(int month, int year, int startDayOfWeek) {
        // Joda throws for a month outside 1 to 12; startDayOfWeek must be 1 to 7.
        LocalDate firstOfMonth = new LocalDate(year, month, 1);
        // Days to step back to the week start. A 1st on a Wednesday (3) with a Sunday start (7)
        // gives (3 - 7 + 7) % 7 = 3, so the grid opens on the Sunday before; a 1st on a Sunday
        // gives 0.
        int daysBefore = (firstOfMonth.getDayOfWeek() - startDayOfWeek + 7) % 7;
        LocalDate day = firstOfMonth.minusDays(daysBefore);

        ArrayList<DateTime> datetimeList = new ArrayList<DateTime>();
        // Always 42 entries, even for a month that fits in four or five rows.
        for (int i = 0; i < 6 * 7; i++) {
            datetimeList.add(day.toDateTimeAtStartOfDay());
            day = day.plusDays(1);
        }
        return datetimeList;
    }
}
