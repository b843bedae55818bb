/*
 * Records which unit each course is in now, in the table "currentUnit", with at most one row per
 * course. addOrUpdateCurrentUnit writes by trying an update and then an insert, fetchByCourse
 * reads that single row back, and deletePerCourse removes it.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.CurrentUnit;
import edu.solnorex.talon.helpers.ISqliteHelper;

@Singleton
public class CurrentUnitDbSqliteImpl extends SqliteAdapter implements ICurrentUnitDb {

	public static final String DATABASE_TABLE = "currentUnit";

	public static final String KEY_COURSE_ID = "courseId";
	public static final String KEY_CURRENT_UNIT_ID = "currentUnitId";

	@Inject
	public CurrentUnitDbSqliteImpl(ISqliteHelper databaseHelper) {
		super(databaseHelper);
	}

	@Override
	public String getCreateStatement() {
		// The unique constraint on courseId enforces one row per course. An insert for a course
		// that already has a row would fail, which is why addOrUpdateCurrentUnit tries the update
		// first.
		return "create table if not exists " + DATABASE_TABLE + " ("
				+ "_id integer primary key autoincrement, "
				+ KEY_COURSE_ID + " integer unique, "
				+ KEY_CURRENT_UNIT_ID + " integer);";
	}

	@Override
	public String getDropStatement() {
		return "drop table if exists " + DATABASE_TABLE + ";";
	}

	@Override
	public void addOrUpdateCurrentUnit(CurrentUnit currentUnit) {
		ContentValues values = new ContentValues();
		values.put(KEY_COURSE_ID, currentUnit.getCourseId());
		values.put(KEY_CURRENT_UNIT_ID, currentUnit.getCurrentUnitId());

		// One row per course: update it when it exists, else add it.
		if (update(DATABASE_TABLE, values, KEY_COURSE_ID + "=?", getSelectionArgs(currentUnit.getCourseId())) == 0) {
			insert(DATABASE_TABLE, values);
		}
	}

	@Override
	public CurrentUnit fetchByCourse(long courseId) {
		CurrentUnit currentUnit = null;

		// No order is needed: since courseId is unique, at most one row can match. With none, null
		// is returned.
		Cursor cursor = query(DATABASE_TABLE, KEY_COURSE_ID + "=?", getSelectionArgs(courseId));
		if (cursor.moveToNext()) {
			currentUnit = new CurrentUnit();
			currentUnit.setCourseId(cursor.getLong(cursor.getColumnIndex(KEY_COURSE_ID)));
			currentUnit.setCurrentUnitId(cursor.getLong(cursor.getColumnIndex(KEY_CURRENT_UNIT_ID)));
		}
		cursor.close();

		return currentUnit;
	}

	@Override
	public void deletePerCourse(long courseId) {
		delete(DATABASE_TABLE, KEY_COURSE_ID + "=?", getSelectionArgs(courseId));
	}
}
