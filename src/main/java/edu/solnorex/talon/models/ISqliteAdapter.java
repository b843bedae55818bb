/*
 * Contract for the per-table adapters. They supply DDL strings that create, drop and index their
 * table, and thin query, insert, update and delete calls against a named table. The
 * getSelectionArgs overloads turn ids and strings into the String[] that fills a selection's ?
 * placeholders.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;

import edu.solnorex.talon.helpers.ISqliteHelper;

public interface ISqliteAdapter {
	public String[] getSelectionArgs(long id);
	/**
	 * Values are listed in placeholder order, as in getSelectionArgs(courseId, ROLE_INSTRUCTOR)
	 * for "courseId=? AND role=?".
	 */
	public String[] getSelectionArgs(long id, String value);
	public String[] getSelectionArgs(long firstId, long secondId);
	public String[] getSelectionArgs(String value);
	
	public ISqliteHelper getSqliteHelper();
	
	/*
	 * Queries
	 */
	public Cursor query(String table, String selection);
	public Cursor query(String table, String selection, String[] selectionArgs);
	public Cursor query(String table, String selection, String[] selectionArgs, String orderBy);
	/**
	 * This full form lets a caller choose columns and add GROUP BY and HAVING, as the gradebook
	 * item query does.
	 */
	public Cursor query(String table, 
			String[] columns, 
			String selection, 
			String[] selectionArgs, 
			String groupBy, 
			String having, 
			String orderBy);

	/*
	 * Inserts
	 */
	public long insert(String table, ContentValues values);
	/**
	 * nullColumnHack has the meaning it has in SQLiteDatabase.insert. The table adapters all
	 * pass null.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values);
	
	/*
	 * Updates
	 */
	public long update(String table, ContentValues values, String whereClause, String[] whereArgs);

	/*
	 * Deletes
	 */
	public int delete(String table);
	public int delete(String table, String whereClause, String[] whereArgs);
	
	/*
	 * DDL Statements
	 */
	public String getCreateStatement();
	public String getDropStatement();
	public String[] getCreateIndexStatements();
}
