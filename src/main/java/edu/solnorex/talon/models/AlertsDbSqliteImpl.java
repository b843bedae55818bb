/*
 * Stores alerts in a SQLite table through the inherited SqliteAdapter calls for insert, query,
 * update and delete. getCreateStatement and getDropStatement supply the schema, and addAlert
 * writes one Alert per row. The fetch methods read the whole table through getAlert and then
 * filter rows in Java by status and category. setAcknowledged changes only the status column, and
 * it matches rows by the alert's own id rather than by the table's _id.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.Alert;
import edu.solnorex.talon.helpers.ISqliteHelper;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class AlertsDbSqliteImpl extends SqliteAdapter implements IAlertsDb {

    /**
     * Status value written by setAcknowledged. fetchUnreadAlerts keeps only rows whose status id
     * is 1, so an acknowledged row drops out of that list.
     */
    public static final int ACKNOWLEDGED_STATUS = 2;

    /****************************************************************************************************
     * Class Configuration
     ****************************************************************************************************/
    public static final String DATABASE_TABLE = "alerts";
    // Fields
    public static final String KEY_ALERT_ID = "alertId";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_STATUS_ID = "statusId";
    public static final String KEY_POST_DATE = "postDate";
    public static final String KEY_STATUS_DATE = "statusDate";
    public static final String KEY_URL = "url";

    @Inject
    public AlertsDbSqliteImpl(ISqliteHelper sqliteHelper) {
        super(sqliteHelper);
    }

    /****************************************************************************************************
     * SqliteAdapter Implementation
     ****************************************************************************************************/
    @Override
    public String getCreateStatement() {
        // _id is the local row key. alertId is a plain integer column with no unique constraint,
        // so adding the same alert twice stores two rows.
        return "create table if not exists " + DATABASE_TABLE + " (_id integer primary key autoincrement, " +
                KEY_ALERT_ID + " integer, " +
                KEY_SUBJECT + " text, " +
                KEY_MESSAGE + " text, " +
                KEY_CATEGORY + " text, " +
                KEY_STATUS_ID + " integer, " +
                KEY_POST_DATE + " text, " +
                KEY_STATUS_DATE + " text, " +
                KEY_URL + " text " +
                ");";
    }

    @Override
    public String getDropStatement() {
        return "drop table if exists " + DATABASE_TABLE + ";";
    }

    /****************************************************************************************************
     * IAlertsDb Implementation
     ****************************************************************************************************/
    @Override
    public void clear() {
        // Deletes every row with no condition. clear(String) limits the delete to one category
        // value.
        delete(DATABASE_TABLE);
    }

    @Override
    public void clear(String category) {
        delete(DATABASE_TABLE, KEY_CATEGORY + "=?", getSelectionArgs(category));
    }

    @Override
    public synchronized long addAlert(Alert alert) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ALERT_ID, alert.getId());
        initialValues.put(KEY_SUBJECT, alert.getSubject());
        initialValues.put(KEY_MESSAGE, alert.getMessage());
        initialValues.put(KEY_CATEGORY, alert.getCategory());
        initialValues.put(KEY_STATUS_ID, alert.getStatusId());
        initialValues.put(KEY_POST_DATE, alert.getPostDate());
        initialValues.put(KEY_STATUS_DATE, alert.getStatusDate());
        initialValues.put(KEY_URL, alert.getUrl());

        return insert(DATABASE_TABLE, initialValues);
    }

    @Override
    public List<Alert> fetchUnreadAlerts() {
        List<Alert> result = new ArrayList<Alert>();
        // Reads every row, newest post date first, and filters in the loop rather than in SQL, so
        // the cost grows with the whole table and not with the size of the result.
        Cursor cursor = query(DATABASE_TABLE, KEY_POST_DATE + " DESC");
        while (cursor.moveToNext()) {
            Alert alert = getAlert(cursor);
            // A row is kept only when its status id is 1 and its category is not exactly "news"
            // (the match is case-sensitive). News rows never appear here, whatever their status.
            if (alert.getStatusId() == 1 && !alert.getCategory().equals("news"))
                result.add(alert);
        }
        cursor.close();
        return result;
    }

    @Override
    public List<Alert> fetchNews() {
        List<Alert> result = new ArrayList<Alert>();
        // Ascending post-date order, the opposite of fetchUnreadAlerts. News rows are returned
        // whatever their status id.
        Cursor cursor = query(DATABASE_TABLE, KEY_POST_DATE);
        while (cursor.moveToNext()) {
            Alert alert = getAlert(cursor);
            if (alert.getCategory().equals("news"))
                result.add(alert);
        }
        cursor.close();
        return result;
    }

    @Override
    public void setAcknowledged(long id) {
        ContentValues newValues = new ContentValues();
        newValues.put(AlertsDbSqliteImpl.KEY_STATUS_ID, ACKNOWLEDGED_STATUS);
        // Matches on alertId, so every row carrying that id is updated, including duplicates left
        // by repeated addAlert calls. The status date column is left unchanged.
        update(AlertsDbSqliteImpl.DATABASE_TABLE, newValues, AlertsDbSqliteImpl.KEY_ALERT_ID + "=?", getSelectionArgs(id));
    }

    /****************************************************************************************************
     * Utility Methods
     ****************************************************************************************************/
    private Alert getAlert(Cursor cursor) {
        // Each column index is resolved by name for every row, so the order of columns in the
        // create statement does not matter here.
        Alert alert = new Alert();
        alert.setId(cursor.getLong(cursor.getColumnIndex(KEY_ALERT_ID)));
        alert.setSubject(cursor.getString(cursor.getColumnIndex(KEY_SUBJECT)));
        alert.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
        alert.setCategory(cursor.getString(cursor.getColumnIndex(KEY_CATEGORY)));
        alert.setStatusId(cursor.getLong(cursor.getColumnIndex(KEY_STATUS_ID)));
        alert.setPostDate(cursor.getString(cursor.getColumnIndex(KEY_POST_DATE)));
        alert.setStatusDate(cursor.getString(cursor.getColumnIndex(KEY_STATUS_DATE)));
        alert.setUrl(cursor.getString(cursor.getColumnIndex(KEY_URL)));
        return alert;
    }

}
