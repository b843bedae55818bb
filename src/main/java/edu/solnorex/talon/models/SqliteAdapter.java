/*
 * Base class for the SQLite table adapters. At construction it hands the subclass's create, index
 * and drop statements to the shared helper, and afterwards it forwards insert, update, query and
 * delete calls to that helper. Convenience overloads fill the unused arguments with null, and
 * getSelectionArgs turns ids into the string arrays that ? placeholders take.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;

import edu.solnorex.talon.helpers.ISqliteHelper;

public abstract class SqliteAdapter implements ISqliteAdapter {

	private ISqliteHelper databaseHelper;
	
	@Inject
	public SqliteAdapter(ISqliteHelper databaseHelper) {
		this.databaseHelper = databaseHelper;
		// These overridable methods run before the subclass constructor body, so they may rely
		// only on static values, as the shown subclasses do; index statements are registered after
		// the table's create statement.
		this.databaseHelper.registerCreate(getCreateStatement());
		
		for (String string : getCreateIndexStatements())
			this.databaseHelper.registerCreate(string);
		
		this.databaseHelper.registerDrop(getDropStatement());
	}

	@Override
	public String [] getCreateIndexStatements()
	{
		return new String[] { };
	}
	
	@Override
	public ISqliteHelper getSqliteHelper() {
		return databaseHelper;
	}

	@Override
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return databaseHelper.insert(table, nullColumnHack, values);
	}
	
	@Override
	public long insert(String table, ContentValues values) {
		// Passes a null nullColumnHack, so values should hold at least one column.
		return insert(table, null, values);
	}
	
	@Override
	public long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return databaseHelper.update(table, values, whereClause, whereArgs);
	}
	

	@Override
	public Cursor query(String table, String [] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
	{
		return databaseHelper.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	@Override
	public Cursor query(String table, String selection, String[] selectionArgs, String orderBy) {
		// A null column list selects every column, which the cursor helpers need in order to find
		// their columns by name.
		return query(table, null, selection, selectionArgs, null, null, orderBy);
	}
	
	@Override
	public Cursor query(String table, String selection, String[] selectionArgs) {
		return query(table, null, selection, selectionArgs, null, null, null); 
	}
	
	@Override
	public Cursor query(String table, String orderBy) {
		return query(table, null, null, null, null, null, orderBy);
	}
	
	@Override
	public int delete(String table, String whereClause, String[] whereArgs) {
		return databaseHelper.delete(table, whereClause, whereArgs);
	}
	
	@Override
	public int delete(String table) {
		// With no where clause every row of the table is deleted; the count of deleted rows is
		// returned.
		return delete(table, null, null);
	}


	@Override
	public String[] getSelectionArgs(long value) {
		// Example: 42 becomes {"42"}, bound to the single ? in a clause such as postId=?.
		return new String[] {String.valueOf(value)};
	}
	
	@Override
	public String[] getSelectionArgs(long value1, long value2) {
		return new String[] {String.valueOf(value1), String.valueOf(value2)};
	}
	
	@Override
	public String[] getSelectionArgs(long value1, String value2) {
		return new String[] {String.valueOf(value1), value2};
	}
	
	@Override
	public String[] getSelectionArgs(String value) {
		return new String[] {value};
	}

}
