/*
 * Keeps course announcements in a SQLite table, one row per announcement, with an index on the
 * course id column. addAnnouncement writes rows, fetchPerCourse reads one course's rows back
 * through getAnnouncement, and deletePerCourse removes them. All database work goes through the
 * inherited SqliteAdapter methods. No method here updates a row or empties the whole table.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.Announcement;
import edu.solnorex.talon.helpers.ISqliteHelper;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class AnnouncementsDbSqliteImpl extends SqliteAdapter implements IAnnouncementsDb {

    /****************************************************************************************************
     * Class Configuration
     ****************************************************************************************************/
    private static final String SORT = "startDisplay DESC";
    public static final String DATABASE_TABLE = "announcements";
    // Fields
    public static final String KEY_ANNOUNCEMENT_ID = "announcementId";
    public static final String KEY_COURSE_ID = "courseId";
    public static final String KEY_TITLE = "title";
    public static final String KEY_BODY = "body";
    public static final String KEY_AUTHOR = "author";
    public static final String KEY_START_DISPLAY = "startDisplay";
    public static final String KEY_END_DISPLAY = "endDisplay";

    @Inject
    public AnnouncementsDbSqliteImpl(ISqliteHelper sqliteHelper) {
        super(sqliteHelper);
    }

    /****************************************************************************************************
     * SqliteAdapter Implementation
     ****************************************************************************************************/
    @Override
    public String getCreateStatement() {
        // announcementId has no unique constraint, so adding the same announcement twice stores
        // two rows, and fetchPerCourse returns both.
        return "create table if not exists " + DATABASE_TABLE + " (_id integer primary key autoincrement, " +
                KEY_ANNOUNCEMENT_ID + " integer, " +
                KEY_COURSE_ID + " integer, " +
                KEY_TITLE + " text, " +
                KEY_BODY + " text, " +
                KEY_AUTHOR + " text, " +
                KEY_START_DISPLAY + " text, " +
                KEY_END_DISPLAY + " text" +
                ");";
    }

    @Override
    public String[] getCreateIndexStatements() {
        // One index on courseId, which matches the where clause that fetchPerCourse and
        // deletePerCourse both filter on.
        return new String[]{
                "create index " + DATABASE_TABLE + "_" + KEY_COURSE_ID + " ON " + DATABASE_TABLE + "(" + KEY_COURSE_ID + ")"
        };
    }

    @Override
    public String getDropStatement() {
        return "drop table if exists " + DATABASE_TABLE + ";";
    }

    /****************************************************************************************************
     * IAnnouncementsDb Implementation
     ****************************************************************************************************/
    @Override
    public long addAnnouncement(Announcement announcement) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ANNOUNCEMENT_ID, announcement.getId());
        initialValues.put(KEY_COURSE_ID, announcement.getCourseId());
        initialValues.put(KEY_TITLE, announcement.getTitle());
        initialValues.put(KEY_BODY, announcement.getBody());
        initialValues.put(KEY_AUTHOR, announcement.getAuthor());
        initialValues.put(KEY_START_DISPLAY, announcement.getStartDisplay());
        initialValues.put(KEY_END_DISPLAY, announcement.getEndDisplay());

        // Returns the inherited insert's result. No check is made for an existing row with the
        // same announcement id.
        return insert(AnnouncementsDbSqliteImpl.DATABASE_TABLE, initialValues);
    }

    @Override
    public List<Announcement> fetchPerCourse(long courseId) {
        List<Announcement> result = new ArrayList<Announcement>();
        // Sorted by startDisplay descending. The column is text, so the order follows text
        // comparison of the stored values; this matches time order only when the values share a
        // fixed-width, most-significant-first layout.
        Cursor cursor = query(AnnouncementsDbSqliteImpl.DATABASE_TABLE, KEY_COURSE_ID + "=?", getSelectionArgs(courseId), SORT);
        while (cursor.moveToNext())
            result.add(getAnnouncement(cursor));
        // The cursor is closed before returning, and the list holds fully built objects that do
        // not depend on it.
        cursor.close();
        return result;
    }

    @Override
    public void deletePerCourse(long courseId) {
        // Removes only the given course's rows; announcements of other courses stay. A course id
        // with no rows deletes nothing.
        delete(DATABASE_TABLE, KEY_COURSE_ID + "=?", getSelectionArgs(courseId));
    }

    /****************************************************************************************************
     * Utility Methods
     ****************************************************************************************************/
    private Announcement getAnnouncement(Cursor cursor) {
        Announcement announcement = new Announcement();
        // Column indexes are resolved by name on each row.
        announcement.setId(cursor.getLong(cursor.getColumnIndex(KEY_ANNOUNCEMENT_ID)));
        announcement.setCourseId(cursor.getLong(cursor.getColumnIndex(KEY_COURSE_ID)));
        announcement.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
        announcement.setBody(cursor.getString(cursor.getColumnIndex(KEY_BODY)));
        announcement.setAuthor(cursor.getString(cursor.getColumnIndex(KEY_AUTHOR)));
        announcement.setStartDisplay(cursor.getString(cursor.getColumnIndex(KEY_START_DISPLAY)));
        announcement.setEndDisplay(cursor.getString(cursor.getColumnIndex(KEY_END_DISPLAY)));

        return announcement;
    }
}
