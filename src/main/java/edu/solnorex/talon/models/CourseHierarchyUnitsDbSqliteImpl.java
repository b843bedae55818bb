/*
 * Keeps the units of each course in the table "courseHierarchyUnits" and returns them as an array.
 * addUnit writes one row per call. fetchPerCourse reads a course's rows in insertion order into an
 * array sized from the cursor's row count. deletePerCourse removes all of them; there is no
 * per-unit delete or update.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.CourseHierarchyUnit;
import edu.solnorex.talon.helpers.ISqliteHelper;

@Singleton
public class CourseHierarchyUnitsDbSqliteImpl extends SqliteAdapter implements ICourseHierarchyUnitsDb {

	public static final String DATABASE_TABLE = "courseHierarchyUnits";

	public static final String KEY_UNIT_ID = "unitId";
	public static final String KEY_COURSE_ID = "courseId";
	public static final String KEY_NAME = "name";

	@Inject
	public CourseHierarchyUnitsDbSqliteImpl(ISqliteHelper databaseHelper) {
		super(databaseHelper);
	}

	@Override
	public String getCreateStatement() {
		// unitId is not unique, so a unit added twice is stored twice and fetchPerCourse returns
		// both.
		return "create table if not exists " + DATABASE_TABLE + " ("
				+ "_id integer primary key autoincrement, "
				+ KEY_UNIT_ID + " integer, "
				+ KEY_COURSE_ID + " integer, "
				+ KEY_NAME + " text);";
	}

	@Override
	public String[] getCreateIndexStatements() {
		return new String[] {
				"create index " + DATABASE_TABLE + "_" + KEY_COURSE_ID + " ON " + DATABASE_TABLE + "(" + KEY_COURSE_ID + ")"
		};
	}

	@Override
	public String getDropStatement() {
		return "drop table if exists " + DATABASE_TABLE + ";";
	}

	@Override
	public long addUnit(CourseHierarchyUnit unit) {
		ContentValues values = new ContentValues();
		values.put(KEY_UNIT_ID, unit.getId());
		values.put(KEY_COURSE_ID, unit.getCourseId());
		values.put(KEY_NAME, unit.getName());

		return insert(DATABASE_TABLE, values);
	}

	@Override
	public CourseHierarchyUnit[] fetchPerCourse(long courseId) {
		// Ordered by _id, so the units come back in the order they were added.
		Cursor cursor = query(DATABASE_TABLE, KEY_COURSE_ID + "=?", getSelectionArgs(courseId), "_id");

		// The array is sized from getCount before any row is read, and count fills it one index at
		// a time. With no rows the result is a zero-length array, never null.
		CourseHierarchyUnit[] units = new CourseHierarchyUnit[cursor.getCount()];
		int count = 0;
		while (cursor.moveToNext()) {
			CourseHierarchyUnit unit = new CourseHierarchyUnit();
			unit.setId(cursor.getLong(cursor.getColumnIndex(KEY_UNIT_ID)));
			unit.setCourseId(cursor.getLong(cursor.getColumnIndex(KEY_COURSE_ID)));
			unit.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
			units[count] = unit;
			++count;
		}
		cursor.close();

		return units;
	}

	@Override
	public void deletePerCourse(long courseId) {
		delete(DATABASE_TABLE, KEY_COURSE_ID + "=?", getSelectionArgs(courseId));
	}
}
