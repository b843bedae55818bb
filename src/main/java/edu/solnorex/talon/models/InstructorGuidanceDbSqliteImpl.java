/*
 * Stores instructor guidance texts in the table "instructorGuidance", keyed only by course and
 * unit. addInstructorGuidance writes one row per call, fetchPerCourseUnit rebuilds the objects in
 * insertion order, and deletePerCourseUnit removes a unit's rows. The only id a row has is _id,
 * which is never read back, so the texts of one unit are told apart only by their order.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.InstructorGuidance;
import edu.solnorex.talon.helpers.ISqliteHelper;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class InstructorGuidanceDbSqliteImpl extends SqliteAdapter implements IInstructorGuidanceDb {

	public static final String DATABASE_TABLE = "instructorGuidance";

	public static final String KEY_COURSE_ID = "courseId";
	public static final String KEY_UNIT_ID = "unitId";
	public static final String KEY_INSTRUCTOR_GUIDANCE = "instructorGuidance";

	@Inject
	public InstructorGuidanceDbSqliteImpl(ISqliteHelper databaseHelper) {
		super(databaseHelper);
	}

	@Override
	public String getCreateStatement() {
		// No column holds an id of the guidance and nothing is unique, so adding the same text
		// twice stores it twice.
		return "create table if not exists " + DATABASE_TABLE + " ("
				+ "_id integer primary key autoincrement, "
				+ KEY_COURSE_ID + " integer, "
				+ KEY_UNIT_ID + " integer, "
				+ KEY_INSTRUCTOR_GUIDANCE + " text);";
	}

	@Override
	public String[] getCreateIndexStatements() {
		// Only courseId is indexed; unitId has no index.
		return new String[] {
				"create index " + DATABASE_TABLE + "_" + KEY_COURSE_ID + " ON " + DATABASE_TABLE + "(" + KEY_COURSE_ID + ")"
		};
	}

	@Override
	public String getDropStatement() {
		return "drop table if exists " + DATABASE_TABLE + ";";
	}

	@Override
	public long addInstructorGuidance(InstructorGuidance instructorGuidance) {
		ContentValues values = new ContentValues();
		values.put(KEY_COURSE_ID, instructorGuidance.getCourseId());
		values.put(KEY_UNIT_ID, instructorGuidance.getUnitId());
		values.put(KEY_INSTRUCTOR_GUIDANCE, instructorGuidance.getInstructorGuidance());

		return insert(DATABASE_TABLE, values);
	}

	@Override
	public List<InstructorGuidance> fetchPerCourseUnit(long courseId, long unitId) {
		List<InstructorGuidance> result = new ArrayList<InstructorGuidance>();

		Cursor cursor = query(DATABASE_TABLE, KEY_COURSE_ID + "=? AND " + KEY_UNIT_ID + "=?",
				getSelectionArgs(courseId, unitId), "_id");
		while (cursor.moveToNext()) {
			// Each row builds a new object from its three stored columns; _id is not copied into
			// it.
			InstructorGuidance instructorGuidance = new InstructorGuidance();
			instructorGuidance.setCourseId(cursor.getLong(cursor.getColumnIndex(KEY_COURSE_ID)));
			instructorGuidance.setUnitId(cursor.getLong(cursor.getColumnIndex(KEY_UNIT_ID)));
			instructorGuidance.setInstructorGuidance(cursor.getString(cursor.getColumnIndex(KEY_INSTRUCTOR_GUIDANCE)));
			result.add(instructorGuidance);
		}
		cursor.close();

		return result;
	}

	@Override
	public void deletePerCourseUnit(long courseId, long unitId) {
		// All rows for that course and unit are removed at once.
		delete(DATABASE_TABLE, KEY_COURSE_ID + "=? AND " + KEY_UNIT_ID + "=?", getSelectionArgs(courseId, unitId));
	}
}
