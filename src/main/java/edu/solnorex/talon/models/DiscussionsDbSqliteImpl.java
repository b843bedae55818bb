/*
 * Stores course discussions in a SQLite table and rebuilds them as Discussion objects with their
 * topics attached. Rows are written through ContentValues and the adapter's insert, and an index
 * on the course id column backs the per-course queries and deletes. Each read fetches topics from
 * the injected ITopicsDb, so a list of N discussions costs N extra queries. Deletes remove
 * discussion rows only.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.Discussion;
import edu.solnorex.talon.helpers.ISqliteHelper;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class DiscussionsDbSqliteImpl extends SqliteAdapter implements
		IDiscussionsDb {

	public static final String DATABASE_TABLE = "discussions";

	public static final String KEY_DISCUSSION_ID = "discussionId";
	public static final String KEY_COURSE_ID = "courseId";
	public static final String KEY_TITLE = "title";
	public static final String KEY_UNIT_ID = "unitId";

	@Inject
	ITopicsDb topicStorage;

	@Inject
	public DiscussionsDbSqliteImpl(ISqliteHelper databaseHelper) {
		super(databaseHelper);
	}

	@Override
	public String getCreateStatement() {
		return "create table if not exists " + DATABASE_TABLE + " ("
				+ "_id integer primary key autoincrement, "
				+ KEY_DISCUSSION_ID + " integer, "
				+ KEY_COURSE_ID + " integer, "
				+ KEY_TITLE + " text, "
				+ KEY_UNIT_ID + " integer);";
	}

	@Override
	public String[] getCreateIndexStatements() {
		return new String[] {
				"create index " + DATABASE_TABLE + "_" + KEY_COURSE_ID + 
				" ON " + DATABASE_TABLE + "(" + KEY_COURSE_ID + ")"
		};
	}

	@Override
	public String getDropStatement() {
		return "drop table if exists " + DATABASE_TABLE + ";";
	}

	@Override
	public long addDiscussion(Discussion discussion) {
		// The autoincrement _id column is left out, so SQLite assigns it; the discussion's own id
		// goes in discussionId.
		ContentValues values = new ContentValues();
		values.put(KEY_DISCUSSION_ID, discussion.getId());
		values.put(KEY_COURSE_ID, discussion.getCourseId());
		values.put(KEY_TITLE, discussion.getTitle());
		values.put(KEY_UNIT_ID, discussion.getUnitId());

		return insert(DATABASE_TABLE, values);
	}

	@Override
	public Discussion fetchDiscussion(long discussionId) {
		Discussion discussion = null;

		Cursor cursor = query(DATABASE_TABLE, KEY_DISCUSSION_ID + "=?",
				getSelectionArgs(discussionId));
		// Only the first matching row is used; null is returned when the id is not found.
		if (cursor.moveToNext()) {
			discussion = getDiscussion(cursor);
		}
		cursor.close();

		return discussion;
	}

	@Override
	public List<Discussion> fetchPerCourse(long courseId) {
		List<Discussion> result = new ArrayList<Discussion>();

		Cursor cursor = query(DATABASE_TABLE, KEY_COURSE_ID + "=?",
				getSelectionArgs(courseId), KEY_DISCUSSION_ID);

		while (cursor.moveToNext()) {
			result.add(getDiscussion(cursor));
		}
		cursor.close();

		return result;
	}

	@Override
	public List<Discussion> fetchPerCourseUnit(long courseId, long unitId) {
		List<Discussion> result = new ArrayList<Discussion>();

		// Both values must match: with courseId 7 and unitId 2, a discussion in course 7 under
		// unit 3 is left out.
		Cursor cursor = query(DATABASE_TABLE, KEY_COURSE_ID + "=? AND " + KEY_UNIT_ID + "=?",
				getSelectionArgs(courseId, unitId), KEY_DISCUSSION_ID);

		while (cursor.moveToNext()) {
			result.add(getDiscussion(cursor));
		}
		cursor.close();

		return result;
	}

	@Override
	public void deletePerCourseUnit(long courseId, long unitId) {
		// Like deletePerCourse, the topics are left to ITopicsDb.
		delete(DATABASE_TABLE, KEY_COURSE_ID + "=? AND " + KEY_UNIT_ID + "=?", getSelectionArgs(courseId, unitId));
	}

	@Override
	public void deletePerCourse(long courseId) {
		// Topics of the removed discussions stay in their own table, as with deletePerCourseUnit.
		delete(DATABASE_TABLE, KEY_COURSE_ID + "=?", getSelectionArgs(courseId));
	}

	private Discussion getDiscussion(Cursor cursor) {
		Discussion discussion = new Discussion();
		discussion.setId(cursor.getLong(cursor
				.getColumnIndex(KEY_DISCUSSION_ID)));
		discussion.setCourseId(cursor
				.getLong(cursor.getColumnIndex(KEY_COURSE_ID)));
		discussion.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
		discussion.setUnitId(cursor.getLong(cursor.getColumnIndex(KEY_UNIT_ID)));
		// Runs once per row, after the discussion id has been read from the cursor, because that
		// id is the topic lookup key.
		discussion.setTopics(topicStorage.fetchPerDiscussion(discussion
				.getId()));

		return discussion;
	}
}
