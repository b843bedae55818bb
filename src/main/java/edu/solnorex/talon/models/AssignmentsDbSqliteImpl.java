/*
 * Stores assignments in the SQLite table "assignments", one row per call to addAssignment, and
 * maps rows back to Assignment objects through getAssignment. The table's own autoincrement _id is
 * the only key, so adding the same assignment twice keeps both rows. fetchAssignment settles such
 * copies by taking the highest _id, while fetchPerCourseUnit returns every copy in the order it
 * was added. A schedule survives only as its due-date text, and deletePerCourseUnit is the only
 * way rows are removed. The inherited query, insert and delete helpers do the database work.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.Assignment;
import edu.solnorex.talon.contracts.Schedule;
import edu.solnorex.talon.helpers.ISqliteHelper;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class AssignmentsDbSqliteImpl extends SqliteAdapter implements IAssignmentsDb {

	public static final String DATABASE_TABLE = "assignments";

	public static final String KEY_ASSIGNMENT_ID = "assignmentId";
	public static final String KEY_COURSE_ID = "courseId";
	public static final String KEY_UNIT_ID = "unitId";
	public static final String KEY_ASSIGNMENT_TITLE = "assignmentTitle";
	public static final String KEY_ASSIGNMENT = "assignment";
	public static final String KEY_DUE_DATE = "dueDate";

	@Inject
	public AssignmentsDbSqliteImpl(ISqliteHelper databaseHelper) {
		super(databaseHelper);
	}

	@Override
	public String getCreateStatement() {
		// assignmentId holds the assignment's id but is not unique, which is why fetchAssignment
		// can see several rows for one assignment. dueDate is a text column, so the Schedule's due
		// date is kept exactly as given, without parsing.
		return "create table if not exists " + DATABASE_TABLE + " ("
				+ "_id integer primary key autoincrement, "
				+ KEY_ASSIGNMENT_ID + " integer, "
				+ KEY_COURSE_ID + " integer, "
				+ KEY_UNIT_ID + " integer, "
				+ KEY_ASSIGNMENT_TITLE + " text, "
				+ KEY_ASSIGNMENT + " text, "
				+ KEY_DUE_DATE + " text);";
	}

	@Override
	public String[] getCreateIndexStatements() {
		// There are two indexes: assignmentId serves fetchAssignment, and courseId serves the
		// course-and-unit lookups and deletes. unitId has no index of its own.
		return new String[] {
				"create index " + DATABASE_TABLE + "_" + KEY_ASSIGNMENT_ID + " ON " + DATABASE_TABLE + "(" + KEY_ASSIGNMENT_ID + ")",
				"create index " + DATABASE_TABLE + "_" + KEY_COURSE_ID + " ON " + DATABASE_TABLE + "(" + KEY_COURSE_ID + ")"
		};
	}

	@Override
	public String getDropStatement() {
		return "drop table if exists " + DATABASE_TABLE + ";";
	}

	@Override
	public long addAssignment(Assignment assignment) {
		ContentValues values = new ContentValues();
		values.put(KEY_ASSIGNMENT_ID, assignment.getId());
		values.put(KEY_COURSE_ID, assignment.getCourseId());
		values.put(KEY_UNIT_ID, assignment.getUnitId());
		values.put(KEY_ASSIGNMENT_TITLE, assignment.getAssignmentTitle());
		values.put(KEY_ASSIGNMENT, assignment.getAssignment());
		// An assignment with no schedule stores a null due date. getAssignment reads a null due
		// date back as no schedule, so a schedule whose due date is null also comes back as a null
		// schedule.
		values.put(KEY_DUE_DATE, assignment.getSchedule() != null ? assignment.getSchedule().getDueDate() : null);

		return insert(DATABASE_TABLE, values);
	}

	@Override
	public Assignment fetchAssignment(long assignmentId) {
		Assignment assignment = null;

		// The newest row: a unit's visit stores the assignment again after the calendar's fetch.
		Cursor cursor = query(DATABASE_TABLE, KEY_ASSIGNMENT_ID + "=?", getSelectionArgs(assignmentId), "_id desc");
		// On a fresh cursor, moveToNext lands on the first row, which under the descending order
		// is the newest copy. With no matching rows it returns false and null is returned.
		if (cursor.moveToNext()) {
			assignment = getAssignment(cursor);
		}
		cursor.close();

		return assignment;
	}

	@Override
	public List<Assignment> fetchPerCourseUnit(long courseId, long unitId) {
		List<Assignment> result = new ArrayList<Assignment>();

		Cursor cursor = query(DATABASE_TABLE, KEY_COURSE_ID + "=? AND " + KEY_UNIT_ID + "=?",
				getSelectionArgs(courseId, unitId), "_id");
		while (cursor.moveToNext()) {
			result.add(getAssignment(cursor));
		}
		cursor.close();

		return result;
	}

	@Override
	public void deletePerCourseUnit(long courseId, long unitId) {
		delete(DATABASE_TABLE, KEY_COURSE_ID + "=? AND " + KEY_UNIT_ID + "=?", getSelectionArgs(courseId, unitId));
	}

	private Assignment getAssignment(Cursor cursor) {
		Assignment assignment = new Assignment();
		// Each column is found by name, so the column order in the create statement does not
		// matter here.
		assignment.setId(cursor.getLong(cursor.getColumnIndex(KEY_ASSIGNMENT_ID)));
		assignment.setCourseId(cursor.getLong(cursor.getColumnIndex(KEY_COURSE_ID)));
		assignment.setUnitId(cursor.getLong(cursor.getColumnIndex(KEY_UNIT_ID)));
		assignment.setAssignmentTitle(cursor.getString(cursor.getColumnIndex(KEY_ASSIGNMENT_TITLE)));
		assignment.setAssignment(cursor.getString(cursor.getColumnIndex(KEY_ASSIGNMENT)));

		// A schedule is kept only when it had a due date.
		String dueDate = cursor.getString(cursor.getColumnIndex(KEY_DUE_DATE));
		if (dueDate != null) {
			Schedule schedule = new Schedule();
			schedule.setDueDate(dueDate);
			assignment.setSchedule(schedule);
		}

		return assignment;
	}
}
