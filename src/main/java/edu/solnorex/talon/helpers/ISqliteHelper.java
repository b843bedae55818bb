/*
 * Access to one SQLite database. Registered create and drop statements build or clear the schema,
 * either on the helper's own connection or on a passed-in database. Insert, update, query and
 * delete forward to the database.
 */
package edu.solnorex.talon.helpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface ISqliteHelper {
    SQLiteDatabase getDb();
    void registerCreate(String createString);
    void registerDrop(String dropString);
    void create();
    void create(SQLiteDatabase db);
    void drop();
    void drop(SQLiteDatabase db);
    long insert(String table, String nullColumnHack, ContentValues values);
    long update(String table, ContentValues values, String whereClause, String[] whereArgs);
    /**
     * Raw SQL whose ? placeholders are filled from selectionArgs.
     */
    Cursor query(String query, String[] selectionArgs);
    Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy);
    int delete(String table, String whereClause, String[] whereArgs);
}
