/*
 * Stores individual grade rows per course in the grade table and answers three kinds of read: all
 * grades of a course sorted by title, one entry per distinct parent item title, and the grades
 * under one parent title. addGrade copies each Grade field into ContentValues. Reads share
 * getGrade, which leaves the points fields alone when their columns are NULL. deletePerCourse
 * clears a whole course with one statement.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.Grade;
import edu.solnorex.talon.contracts.GradebookItem;
import edu.solnorex.talon.helpers.ISqliteHelper;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class GradeDbSqliteImpl extends SqliteAdapter implements IGradeDb {
	/**
	 * Variables
	 */
	public static final String DATABASE_TABLE = "grade";
	public static final String KEY_TITLE = "title";
	public static final String KEY_PARENT_ITEM_ID = "parentItemId";
	public static final String KEY_PARENT_ITEM_TITLE = "parentItemTitle";
	public static final String KEY_THREAD_ID = "threadId";
	public static final String KEY_THREAD_TITLE = "threadTitle";
	public static final String KEY_POINTS_POSSIBLE = "pointsPossible";
	public static final String KEY_POINTS = "points";
	public static final String KEY_COURSE_ID = "courseId";
	public static final String KEY_COMMENTS = "comments";
		
	@Inject
	public GradeDbSqliteImpl(ISqliteHelper sqliteHelper) {
		super(sqliteHelper);
	}

	@Override
	public String getCreateStatement() {
		// The two point columns are declared double and may hold NULL, which getGrade checks
		// before reading them.
		return "create table if not exists " + DATABASE_TABLE + " (" + 
				BaseColumns._ID + " integer primary key autoincrement, " +
				KEY_TITLE + " text, " + KEY_PARENT_ITEM_ID + " integer, " +
				KEY_PARENT_ITEM_TITLE + " text, " + KEY_THREAD_ID + " integer, " +
				KEY_THREAD_TITLE + " text, " + KEY_POINTS_POSSIBLE + " double, " +
				KEY_POINTS + " double, " + KEY_COURSE_ID + " integer, " +
				KEY_COMMENTS + " text);";
	}
	
	@Override
	public String getDropStatement() {
		return "drop table if exists " + DATABASE_TABLE + ";";
	}

	@Override
	public long addGrade(Grade grade) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TITLE, grade.getTitle());
		initialValues.put(KEY_PARENT_ITEM_ID, grade.getParentItemId());
		initialValues.put(KEY_PARENT_ITEM_TITLE, grade.getParentItemTitle());
		initialValues.put(KEY_THREAD_ID, grade.getThreadId());
		initialValues.put(KEY_THREAD_TITLE, grade.getThreadTitle());
		initialValues.put(KEY_POINTS_POSSIBLE, grade.getPointsPossible());
		initialValues.put(KEY_POINTS, grade.getPoints());
		initialValues.put(KEY_COURSE_ID, grade.getCourseId());
		initialValues.put(KEY_COMMENTS, grade.getComments());
		
		// No nullColumnHack is given; the returned value is the new row's _ID.
		return insert(DATABASE_TABLE, null, initialValues);
	}
	
	@Override
	public Grade[] fetchPerCourse(long courseId) {
		Cursor cursor = query(DATABASE_TABLE, KEY_COURSE_ID + "=?", getSelectionArgs(courseId), KEY_TITLE);
		// The array is sized from getCount before iterating, so it has exactly one slot per row
		// and comes back empty rather than null for a course without grades.
		Grade[] grades = new Grade[cursor.getCount()];
		int count = 0;

		while(cursor.moveToNext())
			grades[count++] = getGrade(cursor);
		
		cursor.close();
	
		return grades;
	}
	
	@Override
	public List<GradebookItem> fetchGradebookItems(long courseId) {
		ArrayList<GradebookItem> items = new ArrayList<GradebookItem>();
		
		// Null columns selects every column, and grouping by parentItemTitle yields one row per
		// distinct non-null title; grades with parents "Quizzes", "Quizzes" and "Essays" give two
		// items. Each group's courseId is the requested one, since the selection fixes it.
		Cursor cursor = query(DATABASE_TABLE, 
							null, 
							KEY_COURSE_ID + "=? AND " + KEY_PARENT_ITEM_TITLE + " IS NOT NULL", 
							getSelectionArgs(courseId), 
							KEY_PARENT_ITEM_TITLE, 
							null, 
							null);
		
		while(cursor.moveToNext()) {
			GradebookItem item = new GradebookItem();
			item.setTitle(cursor.getString(cursor.getColumnIndex(KEY_PARENT_ITEM_TITLE)));
			item.setCourseId(cursor.getLong(cursor.getColumnIndex(KEY_COURSE_ID)));
			items.add(item);
		}
		
		cursor.close();
		
		return items;
	}
	
	@Override
	public List<Grade> fetchGradesPerCourseAndParentTitle(long courseId, String parentTitle) {
		List<Grade> grades = new ArrayList<Grade>();
		
		// The parent title must match exactly; the result is sorted by each grade's own title.
		Cursor cursor = query(DATABASE_TABLE, 
							KEY_COURSE_ID + "=? AND " + KEY_PARENT_ITEM_TITLE + "=?", 
							getSelectionArgs(courseId, parentTitle),
							KEY_TITLE);
		
		while(cursor.moveToNext()) {
			grades.add(getGrade(cursor));
		}
		
		cursor.close();
		
		return grades;
	}
	
	@Override
	public void deletePerCourse(long courseId) {
		delete(DATABASE_TABLE, KEY_COURSE_ID + "=?", getSelectionArgs(courseId));
	}
	
	/**
	 * Column indexes are looked up again for every row, so the cursor must carry every grade
	 * column.
	 */
	private Grade getGrade(Cursor cursor) {
		Grade grade = new Grade();
		grade.setCourseId(cursor.getLong(cursor.getColumnIndex(KEY_COURSE_ID)));
		grade.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
		grade.setParentItemId(cursor.getLong(cursor.getColumnIndex(KEY_PARENT_ITEM_ID)));
		grade.setParentItemTitle(cursor.getString(cursor.getColumnIndex(KEY_PARENT_ITEM_TITLE)));
		grade.setThreadId(cursor.getLong(cursor.getColumnIndex(KEY_THREAD_ID)));
		grade.setThreadTitle(cursor.getString(cursor.getColumnIndex(KEY_THREAD_TITLE)));
		grade.setComments(cursor.getString(cursor.getColumnIndex(KEY_COMMENTS)));
		
		// getDouble reads a NULL column as 0.0, so this check keeps a missing score from becoming
		// a zero; the Grade keeps whatever value its field already had.
		if(!cursor.isNull(cursor.getColumnIndex(KEY_POINTS_POSSIBLE)))
			grade.setPointsPossible(cursor.getDouble(cursor.getColumnIndex(KEY_POINTS_POSSIBLE)));
		
		if(!cursor.isNull(cursor.getColumnIndex(KEY_POINTS)))
			grade.setPoints(cursor.getDouble(cursor.getColumnIndex(KEY_POINTS)));
				
		return grade;
	}	
}
