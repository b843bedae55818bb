/*
 * Stores exams in the table "exams" per course and unit, converting between Exam objects and rows.
 * addExam flattens an exam into a row, writing the retakeable flag as 1 or 0 and the schedule as
 * its due-date text. fetchPerCourseUnit reads a unit's rows in insertion order through getExam,
 * which undoes those conversions. examId is not unique, so an exam added twice comes back twice.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.Exam;
import edu.solnorex.talon.contracts.Schedule;
import edu.solnorex.talon.helpers.ISqliteHelper;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class ExamsDbSqliteImpl extends SqliteAdapter implements IExamsDb {

	public static final String DATABASE_TABLE = "exams";

	public static final String KEY_EXAM_ID = "examId";
	public static final String KEY_COURSE_ID = "courseId";
	public static final String KEY_UNIT_ID = "unitId";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_RETAKEABLE = "retakeable";
	public static final String KEY_DUE_DATE = "dueDate";

	@Inject
	public ExamsDbSqliteImpl(ISqliteHelper databaseHelper) {
		super(databaseHelper);
	}

	@Override
	public String getCreateStatement() {
		// retakeable is an integer column because SQLite has no boolean type. dueDate is text and
		// keeps the Schedule's due date unparsed.
		return "create table if not exists " + DATABASE_TABLE + " ("
				+ "_id integer primary key autoincrement, "
				+ KEY_EXAM_ID + " integer, "
				+ KEY_COURSE_ID + " integer, "
				+ KEY_UNIT_ID + " integer, "
				+ KEY_TITLE + " text, "
				+ KEY_DESCRIPTION + " text, "
				+ KEY_RETAKEABLE + " integer, "
				+ KEY_DUE_DATE + " text);";
	}

	@Override
	public String[] getCreateIndexStatements() {
		// Only courseId is indexed; unitId has no index of its own.
		return new String[] {
				"create index " + DATABASE_TABLE + "_" + KEY_COURSE_ID + " ON " + DATABASE_TABLE + "(" + KEY_COURSE_ID + ")"
		};
	}

	@Override
	public String getDropStatement() {
		return "drop table if exists " + DATABASE_TABLE + ";";
	}

	@Override
	public long addExam(Exam exam) {
		ContentValues values = new ContentValues();
		values.put(KEY_EXAM_ID, exam.getId());
		values.put(KEY_COURSE_ID, exam.getCourseId());
		values.put(KEY_UNIT_ID, exam.getUnitId());
		values.put(KEY_TITLE, exam.getTitle());
		values.put(KEY_DESCRIPTION, exam.getDescription());
		// True is written as 1 and false as 0; getExam reads back true only for exactly 1.
		values.put(KEY_RETAKEABLE, exam.isRetakeable() ? 1 : 0);
		// An exam without a schedule stores a null due date, and a null due date reads back as no
		// schedule. So a schedule whose due date is null is lost on the round trip.
		values.put(KEY_DUE_DATE, exam.getSchedule() != null ? exam.getSchedule().getDueDate() : null);

		return insert(DATABASE_TABLE, values);
	}

	@Override
	public List<Exam> fetchPerCourseUnit(long courseId, long unitId) {
		List<Exam> result = new ArrayList<Exam>();

		Cursor cursor = query(DATABASE_TABLE, KEY_COURSE_ID + "=? AND " + KEY_UNIT_ID + "=?",
				getSelectionArgs(courseId, unitId), "_id");
		while (cursor.moveToNext()) {
			result.add(getExam(cursor));
		}
		cursor.close();

		return result;
	}

	@Override
	public void deletePerCourseUnit(long courseId, long unitId) {
		// Every exam row of that course and unit is deleted, duplicates included.
		delete(DATABASE_TABLE, KEY_COURSE_ID + "=? AND " + KEY_UNIT_ID + "=?", getSelectionArgs(courseId, unitId));
	}

	private Exam getExam(Cursor cursor) {
		Exam exam = new Exam();
		exam.setId(cursor.getLong(cursor.getColumnIndex(KEY_EXAM_ID)));
		exam.setCourseId(cursor.getLong(cursor.getColumnIndex(KEY_COURSE_ID)));
		exam.setUnitId(cursor.getLong(cursor.getColumnIndex(KEY_UNIT_ID)));
		exam.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
		exam.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
		// Any stored value other than 1, including 0, gives false.
		exam.setRetakeable(cursor.getInt(cursor.getColumnIndex(KEY_RETAKEABLE)) == 1);

		// A schedule is kept only when it had a due date.
		String dueDate = cursor.getString(cursor.getColumnIndex(KEY_DUE_DATE));
		if (dueDate != null) {
			Schedule schedule = new Schedule();
			schedule.setDueDate(dueDate);
			exam.setSchedule(schedule);
		}

		return exam;
	}
}
