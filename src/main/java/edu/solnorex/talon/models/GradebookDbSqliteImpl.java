/*
 * Keeps one weighted-grade row per course in the gradebook table and hands the course's individual
 * grades to the injected IGradeDb, so adding, fetching and deleting each touch both tables. The
 * two are tied together only by courseId, never by the gradebook row id. gradeStorage is filled by
 * field injection, which Guice performs after the constructor runs, so the field cannot be used
 * inside the constructor.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.Grade;
import edu.solnorex.talon.contracts.Gradebook;
import edu.solnorex.talon.helpers.ISqliteHelper;

@Singleton
public class GradebookDbSqliteImpl extends SqliteAdapter implements IGradebookDb {
	/**
	 * Variables
	 */
	public static final String DATABASE_TABLE = "gradebook";
	public static final String KEY_WEIGHTED_GRADE = "weightedGrade";
	public static final String KEY_COURSE_ID = "courseId";
	
	@Inject
	public GradebookDbSqliteImpl(ISqliteHelper sqliteHelper) {
		super(sqliteHelper);
	}
	
	@Override
	public String getCreateStatement() {
		return "create table if not exists " + DATABASE_TABLE + " (" + 
				BaseColumns._ID + " integer primary key autoincrement, " + 
				KEY_COURSE_ID + " integer, " + KEY_WEIGHTED_GRADE + " double);";
	}

	@Override
	public String getDropStatement() {
		return "drop table if exists " + DATABASE_TABLE + ";";
	}
	
	@Override
	public void deletePerCourse(long courseId) {
		delete(DATABASE_TABLE, KEY_COURSE_ID + "=?", getSelectionArgs(courseId));
		// Deleting a course's gradebook also removes all of that course's grade rows.
		gradeStorage.deletePerCourse(courseId);
	}	
	
	@Override
	public long addGradebook(Gradebook gradebook) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_WEIGHTED_GRADE, gradebook.getWeightedGrade());
		initialValues.put(KEY_COURSE_ID, gradebook.getCourseId());
		
		// Each grade is stored with its own courseId, so fetchGradebook finds it only when that
		// value equals the gradebook's courseId.
		long id = insert(DATABASE_TABLE, null, initialValues);
		
		for(Grade grade : gradebook.getGrades()) 
			gradeStorage.addGrade(grade);
		
		return id;
	}
	
	@Override
	public Gradebook fetchGradebook(long courseId) {
		Gradebook gradebook = null;
		Cursor cursor = query(DATABASE_TABLE, KEY_COURSE_ID + "=?", getSelectionArgs(courseId));
		
		// Only the first row is read if a course has several gradebook rows; with no row the
		// result is null and no grade query runs.
		if(cursor.moveToFirst()) {
			gradebook = getGradebook(cursor);
			gradebook.setGrades(gradeStorage.fetchPerCourse(courseId));
		}
		
		cursor.close();
		
		return gradebook;
	}
	
	private Gradebook getGradebook(Cursor cursor) {
		Gradebook gradebook = new Gradebook();
		gradebook.setWeightedGrade(cursor.getDouble(cursor.getColumnIndex(KEY_WEIGHTED_GRADE)));
		gradebook.setCourseId(cursor.getLong(cursor.getColumnIndex(KEY_COURSE_ID)));
		
		return gradebook;
	}
	
	/**
	 * Instance
	 */
	@Inject IGradeDb gradeStorage;
}
