/*
 * Holds a list of approved courses in a SQLite table, and every database call goes through the
 * inherited SqliteAdapter methods. addApprovedCourses appends one row per array element. fetchAll
 * reads the rows back, ordered by course code, through getApprovedCourse, and clear empties the
 * table. Adding never replaces existing rows, so a caller that wants the table to mirror a new
 * list calls clear before addApprovedCourses.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.ApprovedCourse;
import edu.solnorex.talon.helpers.ISqliteHelper;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class ApprovedCoursesDbSqliteImpl extends SqliteAdapter implements IApprovedCoursesDb {

    /****************************************************************************************************
     * Class Configuration
     ****************************************************************************************************/
    public static final String DATABASE_TABLE = "approvedCourses";
    // Fields
    public static final String KEY_APPROVED_COURSE_ID = "approvedCourseId";
    public static final String KEY_CODE = "code";
    public static final String KEY_NAME = "name";
    public static final String KEY_DESCRIPTION = "description";

    @Inject
    public ApprovedCoursesDbSqliteImpl(ISqliteHelper sqliteHelper) {
        super(sqliteHelper);
    }

    /****************************************************************************************************
     * SqliteAdapter Implementation
     ****************************************************************************************************/
    @Override
    public String getCreateStatement() {
        // approvedCourseId is not unique, so duplicate ids in the input become separate rows.
        return "create table if not exists " + DATABASE_TABLE + " (_id integer primary key autoincrement, " +
                KEY_APPROVED_COURSE_ID + " integer, " +
                KEY_CODE + " text, " +
                KEY_NAME + " text, " +
                KEY_DESCRIPTION + " text);";
    }

    @Override
    public String getDropStatement() {
        return "drop table if exists " + DATABASE_TABLE + ";";
    }

    /****************************************************************************************************
     * IApprovedCoursesDb Implementation
     ****************************************************************************************************/
    @Override
    public void clear() {
        // Deletes every row with no condition.
        delete(ApprovedCoursesDbSqliteImpl.DATABASE_TABLE);
    }

    @Override
    public void addApprovedCourses(ApprovedCourse[] approvedCourses) {
        // Each element is inserted on its own and the insert results are discarded. An empty array
        // inserts nothing, and a null array throws NullPointerException at the loop. This method
        // opens no transaction, so rows inserted earlier in the same call are not rolled back by
        // it.
        for (ApprovedCourse approvedCourse : approvedCourses) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_APPROVED_COURSE_ID, approvedCourse.getId());
            initialValues.put(KEY_CODE, approvedCourse.getCode());
            initialValues.put(KEY_NAME, approvedCourse.getName());
            initialValues.put(KEY_DESCRIPTION, approvedCourse.getDescription());

            insert(ApprovedCoursesDbSqliteImpl.DATABASE_TABLE, initialValues);
        }
    }

    @Override
    public List<ApprovedCourse> fetchAll() {
        List<ApprovedCourse> result = new ArrayList<ApprovedCourse>();
        // Ordered by the code column, which is text, so codes compare as strings.
        Cursor cursor = query(ApprovedCoursesDbSqliteImpl.DATABASE_TABLE, KEY_CODE);
        while (cursor.moveToNext())
            result.add(getApprovedCourse(cursor));
        cursor.close();
        return result;
    }

    /****************************************************************************************************
     * Utility Methods
     ****************************************************************************************************/
    private ApprovedCourse getApprovedCourse(Cursor cursor) {
        ApprovedCourse approvedCourse = new ApprovedCourse();
        approvedCourse.setId(cursor.getLong(cursor.getColumnIndex(KEY_APPROVED_COURSE_ID)));
        approvedCourse.setCode(cursor.getString(cursor.getColumnIndex(KEY_CODE)));
        approvedCourse.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
        approvedCourse.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));

        return approvedCourse;
    }
}
