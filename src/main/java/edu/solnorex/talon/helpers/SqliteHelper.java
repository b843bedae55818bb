/*
 * Owns the app's single SQLite database, named and versioned from IConfig, and runs the schema
 * statements that data stores register. The first data call opens a writable connection and caches
 * it. That open runs onCreate, which executes the create statements, or onUpgrade, which runs the
 * drops and then the creates. Every other call forwards to the cached database.
 */
package edu.solnorex.talon.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class SqliteHelper extends SQLiteOpenHelper implements ISqliteHelper {
    private SQLiteDatabase mDb = null;
    
    /**
     * Statements run in registration order, and a duplicate runs twice. They must be registered
     * before the first open, since onCreate and onUpgrade use the lists as they stand at that
     * moment.
     */
    private List<String> createStrings = new ArrayList<String>();
    private List<String> dropStrings = new ArrayList<String>();

    @Inject
    SqliteHelper(IConfig config, Provider<Context> contextProvider) {
        // Opening a file stored at a lower version than the configured one triggers onUpgrade.
        super(contextProvider.get(), config.getDatabaseName(), null, config.getDatabaseVersion());
    }
    
    public SQLiteDatabase getDb() {
        connectIfNecessary();
        return mDb;
    }

    public void registerCreate(String st) {
        createStrings.add(st);
    }
    
    public void registerDrop(String st) {
        dropStrings.add(st);
    }
    
    public void create() { 
        connectIfNecessary();
    
        for (String st : createStrings) {
            mDb.execSQL(st);
        }
    }
    
    /**
     * The callbacks use this form with the database they are given, because going through
     * connectIfNecessary mid-open would open the helper again while it is still opening.
     */
    public void create(SQLiteDatabase db) {
        for (String st : createStrings) {
            db.execSQL(st);
        }
    }
    
    public void drop() {   
        connectIfNecessary();
        for (String st : dropStrings) {
            mDb.execSQL(st);
        }
    }
    
    public void drop(SQLiteDatabase db) {
        for (String st : dropStrings) {
            db.execSQL(st);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        connectIfNecessary();
        return mDb.insert(table, nullColumnHack, values);
    }
    
    public long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        connectIfNecessary();
        return mDb.update(table, values, whereClause, whereArgs);
    }
    
    public Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy) {
        connectIfNecessary();
        return mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }
    
    public Cursor query(String query, String[] selectionArgs) {
        connectIfNecessary();
        return mDb.rawQuery(query, selectionArgs);
    }


    public int delete(String table, String whereClause, String[] whereArgs) {
        connectIfNecessary();
        return mDb.delete(table, whereClause, whereArgs);
    }

    public void onCreate(SQLiteDatabase db) {
        create(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables named by the drop statements are recreated from the create statements, so their
        // rows do not survive a version change.
        drop(db);
        create(db);
    }

   
    /**
     * Make sure we have a working connection to the database
     */
    private void connectIfNecessary() {
        if (mDb == null) {
            // Opened once and kept; nothing here closes it.
            mDb = getWritableDatabase();
        }
    }
}
