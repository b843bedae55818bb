/*
 * Records, for each cache key, an entity tag and the time it was last updated, in a SQLite table
 * accessed through the inherited SqliteAdapter methods. A time is stored by formatting its Date
 * with the pattern yyyyMMddHHmmss and parsing those digits as a long; it is read back by parsing
 * that number with the same pattern. fetchCacheMetadata and updateCacheMetadata match rows by key,
 * addCacheMetadata always inserts a new row, and cleanup deletes rows whose stored time is more
 * than seven days before now.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.CacheMetadata;
import edu.solnorex.talon.helpers.ISqliteHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import roboguice.util.Ln;

@Singleton
public class CacheMetadataDbSqliteImpl extends SqliteAdapter implements ICacheMetadataDb {

    /****************************************************************************************************
     * Class Configuration
     ****************************************************************************************************/
    public static final String DATABASE_TABLE = "cacheMetadata";
    // Fields
    public static final String KEY_CACHE_KEY = "cacheKey";
    public static final String KEY_ETAG = "etag";
    public static final String KEY_UPDATED = "updated";

    /**
     * Fourteen digits with the most significant field first and a 24-hour clock, so comparing
     * stored numbers as integers orders them in time. The pattern uses the default time zone, and
     * every method of this singleton shares this one instance.
     */
    private final SimpleDateFormat updatedDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    @Inject
    public CacheMetadataDbSqliteImpl(ISqliteHelper sqliteHelper) {
        super(sqliteHelper);
    }

    /****************************************************************************************************
     * SqliteAdapter Implementation
     ****************************************************************************************************/
    @Override
    public String getCreateStatement() {
        return "create table if not exists " + DATABASE_TABLE + " (_id integer primary key autoincrement, " +
                KEY_CACHE_KEY + " text, " +
                KEY_ETAG + " text, " +
                KEY_UPDATED + " integer);";
    }

    @Override
    public String getDropStatement() {
        return "drop table if exists " + DATABASE_TABLE + ";";
    }

    /****************************************************************************************************
     * ICacheMetadataDb Implementation
     ****************************************************************************************************/
    @Override
    public void cleanup() {
        Calendar c = Calendar.getInstance();
        // Calendar arithmetic moves the current moment back seven days and rolls over month and
        // year boundaries. The result is then turned into the same fourteen-digit number that
        // stored rows hold.
        c.add(Calendar.DATE, -7);
        String sevenDaysAgo = updatedDateFormat.format(c.getTime());
        Ln.v("Cleanup for stuff older than " + sevenDaysAgo);
        // Deletes only rows whose number is strictly less than the cutoff, so a row exactly seven
        // days old to the second is kept.
        delete(CacheMetadataDbSqliteImpl.DATABASE_TABLE, CacheMetadataDbSqliteImpl.KEY_UPDATED + "< ?", getSelectionArgs(Long.parseLong(sevenDaysAgo)));
    }

    @Override
    public long addCacheMetadata(CacheMetadata cacheMetadata) {
        // Formatting drops milliseconds, so after the round trip through getCacheMetadata the Date
        // holds whole seconds only.
        long updatedValue = Long.parseLong(updatedDateFormat.format(cacheMetadata.getUpdated()));

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CACHE_KEY, cacheMetadata.getKey());
        initialValues.put(KEY_ETAG, cacheMetadata.getEtag());
        initialValues.put(KEY_UPDATED, updatedValue);

        // Does not look for an existing row with this key. If two rows share a key,
        // fetchCacheMetadata reads only the first, so callers that already have a row use
        // updateCacheMetadata instead.
        return insert(CacheMetadataDbSqliteImpl.DATABASE_TABLE, initialValues);
    }

    @Override
    public CacheMetadata fetchCacheMetadata(String key) {
        CacheMetadata cacheMetadata = null;
        Cursor cursor = query(CacheMetadataDbSqliteImpl.DATABASE_TABLE, KEY_CACHE_KEY + "=?", getSelectionArgs(key));
        // Only the first matching row is read. Null is returned when the key has no row.
        if (cursor.moveToNext())
            cacheMetadata = getCacheMetadata(cursor);
        cursor.close();
        return cacheMetadata;
    }

    @Override
    public long updateCacheMetadata(CacheMetadata cacheMetadata) {
        long updatedValue = Long.parseLong(updatedDateFormat.format(cacheMetadata.getUpdated()));
        ContentValues args = new ContentValues();
        args.put(KEY_ETAG, cacheMetadata.getEtag());
        args.put(KEY_UPDATED, updatedValue);
        // Rewrites etag and updated on every row with this key, leaving the key itself unchanged,
        // and returns what the inherited update returns.
        return update(CacheMetadataDbSqliteImpl.DATABASE_TABLE, args, KEY_CACHE_KEY + "=?", getSelectionArgs(cacheMetadata.getKey()));
    }

    /****************************************************************************************************
     * Utility Methods
     ****************************************************************************************************/
    private CacheMetadata getCacheMetadata(Cursor cursor) {
        Date updated;
        try {
            // The stored integer is turned back into its digit string and parsed with the same
            // pattern it was written with.
            updated = updatedDateFormat.parse(String.valueOf(cursor.getLong(cursor.getColumnIndex(KEY_UPDATED))));
        } catch (ParseException exception) {
            // When a value cannot be parsed, the current time is used instead, which makes the
            // entry look freshly updated and keeps it from cleanup for seven more days.
            updated = Calendar.getInstance().getTime();
        }

        CacheMetadata cacheMetadata = new CacheMetadata();
        cacheMetadata.setKey(cursor.getString(cursor.getColumnIndex(KEY_CACHE_KEY)));
        cacheMetadata.setEtag(cursor.getString(cursor.getColumnIndex(KEY_ETAG)));
        cacheMetadata.setUpdated(updated);
        return cacheMetadata;
    }
}
