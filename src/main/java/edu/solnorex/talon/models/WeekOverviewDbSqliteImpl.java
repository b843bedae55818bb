/*
 * Stores week overview texts in the table "weekOverview", keyed by course and unit.
 * addWeekOverview writes one row per call, fetchPerCourseUnit returns a unit's rows in insertion
 * order as new WeekOverview objects, and deletePerCourseUnit removes them. Nothing is unique, so
 * an overview added twice is stored twice and returned twice.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.WeekOverview;
import edu.solnorex.talon.helpers.ISqliteHelper;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class WeekOverviewDbSqliteImpl extends SqliteAdapter implements IWeekOverviewDb {

	public static final String DATABASE_TABLE = "weekOverview";

	public static final String KEY_COURSE_ID = "courseId";
	public static final String KEY_UNIT_ID = "unitId";
	public static final String KEY_TEXT = "text";

	@Inject
	public WeekOverviewDbSqliteImpl(ISqliteHelper databaseHelper) {
		super(databaseHelper);
	}

	@Override
	public String getCreateStatement() {
		// The text column holds the overview itself; _id is only the row key and is never read
		// back.
		return "create table if not exists " + DATABASE_TABLE + " ("
				+ "_id integer primary key autoincrement, "
				+ KEY_COURSE_ID + " integer, "
				+ KEY_UNIT_ID + " integer, "
				+ KEY_TEXT + " text);";
	}

	@Override
	public String[] getCreateIndexStatements() {
		// courseId is indexed; unitId is not.
		return new String[] {
				"create index " + DATABASE_TABLE + "_" + KEY_COURSE_ID + " ON " + DATABASE_TABLE + "(" + KEY_COURSE_ID + ")"
		};
	}

	@Override
	public String getDropStatement() {
		return "drop table if exists " + DATABASE_TABLE + ";";
	}

	@Override
	public long addWeekOverview(WeekOverview weekOverview) {
		ContentValues values = new ContentValues();
		values.put(KEY_COURSE_ID, weekOverview.getCourseId());
		values.put(KEY_UNIT_ID, weekOverview.getUnitId());
		values.put(KEY_TEXT, weekOverview.getText());

		return insert(DATABASE_TABLE, values);
	}

	@Override
	public List<WeekOverview> fetchPerCourseUnit(long courseId, long unitId) {
		List<WeekOverview> result = new ArrayList<WeekOverview>();

		Cursor cursor = query(DATABASE_TABLE, KEY_COURSE_ID + "=? AND " + KEY_UNIT_ID + "=?",
				getSelectionArgs(courseId, unitId), "_id");
		while (cursor.moveToNext()) {
			WeekOverview weekOverview = new WeekOverview();
			weekOverview.setCourseId(cursor.getLong(cursor.getColumnIndex(KEY_COURSE_ID)));
			weekOverview.setUnitId(cursor.getLong(cursor.getColumnIndex(KEY_UNIT_ID)));
			weekOverview.setText(cursor.getString(cursor.getColumnIndex(KEY_TEXT)));
			result.add(weekOverview);
		}
		cursor.close();

		return result;
	}

	@Override
	public void deletePerCourseUnit(long courseId, long unitId) {
		// Every overview of that course and unit is removed, duplicates included.
		delete(DATABASE_TABLE, KEY_COURSE_ID + "=? AND " + KEY_UNIT_ID + "=?", getSelectionArgs(courseId, unitId));
	}
}
