/*
 * Caches calendar items in the table "calendarItems" and reads them back by time range.
 * addCalendarItem writes one row per call. fetchForDate turns a day into a range and hands it to
 * fetchBetweenDates, and getCalendarItem rebuilds each row, turning the stored enum names back
 * into ItemType and DateType values. There is no update and no per-item delete, so replacing the
 * calendar means calling clear and then adding the items again.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.CalendarItem;
import edu.solnorex.talon.helpers.ISqliteHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Calendar items keyed by their date in milliseconds. The item and date types are stored by name.
 */
@Singleton
public class CalendarItemsDbSqliteImpl extends SqliteAdapter implements ICalendarItemsDb {

	public static final String DATABASE_TABLE = "calendarItems";

	public static final String KEY_ITEM_ID = "itemId";
	public static final String KEY_COURSE_ID = "courseId";
	public static final String KEY_ITEM_TYPE = "itemType";
	public static final String KEY_DATE_TYPE = "dateType";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DATE_UNIX = "dateUnix";

	@Inject
	public CalendarItemsDbSqliteImpl(ISqliteHelper databaseHelper) {
		super(databaseHelper);
	}

	@Override
	public String getCreateStatement() {
		// dateUnix is an integer of milliseconds, the same value Date.getTime gives, so the range
		// query compares plain numbers.
		return "create table if not exists " + DATABASE_TABLE + " ("
				+ "_id integer primary key autoincrement, "
				+ KEY_ITEM_ID + " integer, "
				+ KEY_COURSE_ID + " integer, "
				+ KEY_ITEM_TYPE + " text, "
				+ KEY_DATE_TYPE + " text, "
				+ KEY_TITLE + " text, "
				+ KEY_DATE_UNIX + " integer);";
	}

	@Override
	public String[] getCreateIndexStatements() {
		return new String[] {
				"create index " + DATABASE_TABLE + "_" + KEY_DATE_UNIX + " ON " + DATABASE_TABLE + "(" + KEY_DATE_UNIX + ")"
		};
	}

	@Override
	public String getDropStatement() {
		return "drop table if exists " + DATABASE_TABLE + ";";
	}

	@Override
	public long addCalendarItem(CalendarItem calendarItem) {
		ContentValues values = new ContentValues();
		values.put(KEY_ITEM_ID, calendarItem.getItemId());
		values.put(KEY_COURSE_ID, calendarItem.getCourseId());
		// Enums are stored by name() rather than by ordinal, so reordering the constants keeps old
		// rows readable. Renaming a constant does not: valueOf then throws
		// IllegalArgumentException on the old stored name. A null type is stored as null and read
		// back as unset.
		values.put(KEY_ITEM_TYPE, calendarItem.getItemType() != null ? calendarItem.getItemType().name() : null);
		values.put(KEY_DATE_TYPE, calendarItem.getDateType() != null ? calendarItem.getDateType().name() : null);
		values.put(KEY_TITLE, calendarItem.getTitle());
		values.put(KEY_DATE_UNIX, calendarItem.getDateUnix());

		return insert(DATABASE_TABLE, values);
	}

	@Override
	public List<CalendarItem> fetchBetweenDates(Date start, Date end) {
		List<CalendarItem> result = new ArrayList<CalendarItem>();

		// The range is half-open. With start 1000 and end 2000, an item at 1000 is returned and
		// one at 2000 is not, so back-to-back ranges never return an item twice. Rows come sorted
		// by dateUnix, earliest first.
		Cursor cursor = query(DATABASE_TABLE, KEY_DATE_UNIX + ">=? AND " + KEY_DATE_UNIX + "<?",
				getSelectionArgs(start.getTime(), end.getTime()), KEY_DATE_UNIX);
		while (cursor.moveToNext()) {
			result.add(getCalendarItem(cursor));
		}
		cursor.close();

		return result;
	}

	@Override
	public List<CalendarItem> fetchForDate(Date day) {
		// The next midnight, so a day of 23 or 25 hours is covered too.
		Calendar next = Calendar.getInstance();
		// Calendar.getInstance uses the default time zone, so the next midnight is the local
		// wall-clock one. A day passed at any time other than midnight still gives a window of one
		// calendar day, starting at that instant.
		next.setTime(day);
		next.add(Calendar.DAY_OF_MONTH, 1);

		return fetchBetweenDates(day, next.getTime());
	}

	@Override
	public void clear() {
		// No condition is given, so every row is deleted.
		delete(DATABASE_TABLE);
	}

	private CalendarItem getCalendarItem(Cursor cursor) {
		CalendarItem calendarItem = new CalendarItem();
		calendarItem.setItemId(cursor.getLong(cursor.getColumnIndex(KEY_ITEM_ID)));
		calendarItem.setCourseId(cursor.getLong(cursor.getColumnIndex(KEY_COURSE_ID)));
		String itemType = cursor.getString(cursor.getColumnIndex(KEY_ITEM_TYPE));
		if (itemType != null)
			calendarItem.setItemType(CalendarItem.ItemType.valueOf(itemType));
		String dateType = cursor.getString(cursor.getColumnIndex(KEY_DATE_TYPE));
		if (dateType != null)
			calendarItem.setDateType(CalendarItem.DateType.valueOf(dateType));
		calendarItem.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
		calendarItem.setDateUnix(cursor.getLong(cursor.getColumnIndex(KEY_DATE_UNIX)));

		return calendarItem;
	}
}
