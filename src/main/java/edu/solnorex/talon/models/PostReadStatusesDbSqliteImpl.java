/*
 * Keeps one read flag per post id in a SQLite table whose post id column is unique and indexed.
 * addOrUpdatePostReadStatus writes through a replace helper built on first use, so storing a
 * status for a post that already has a row replaces that row instead of adding another.
 * updateReadStatus sets the flag on an existing row only. fetchByPostId maps at most one row back
 * into a PostReadStatus, and deleteById removes the row.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.PostReadStatus;
import edu.solnorex.talon.helpers.ISqliteHelper;

@Singleton
public class PostReadStatusesDbSqliteImpl extends SqliteAdapter implements IPostReadStatusesDb {

	public final static String DATABASE_TABLE = "postReadStatuses";
	public final static String KEY_POST_READ_STATUS_ID = "postReadStatusId";
	public final static String KEY_READ_STATUS = "readStatus";

	private PostReadStatusesInsertHelper replaceHelper;

	@Inject
	public PostReadStatusesDbSqliteImpl(ISqliteHelper iSqliteHelper) {
		super(iSqliteHelper);
	}

	@Override
	public String getCreateStatement() {
		// The unique constraint on the post id is what lets the replace in
		// addOrUpdatePostReadStatus swap out an older row for the same post.
		return "create table if not exists " + DATABASE_TABLE + " ("
				+ "_id integer primary key autoincrement, " + KEY_POST_READ_STATUS_ID + " integer unique, "
				+ KEY_READ_STATUS + " integer );";
	}

	@Override
	public String getDropStatement() {
		return "drop table if exists " + DATABASE_TABLE + ";";
	}

	@Override
	public String [] getCreateIndexStatements()
	{
		return new String[] { "create index " + DATABASE_TABLE + "_" + KEY_POST_READ_STATUS_ID + " ON " + DATABASE_TABLE + "(" + KEY_POST_READ_STATUS_ID + ")" };
	}

	@Override
	public long addOrUpdatePostReadStatus(PostReadStatus postReadStatus) {
		// Helper created on first use. replace is synchronized so concurrent
		// callers do not interleave bind and execute on one statement.
		if (replaceHelper == null)
			replaceHelper = new PostReadStatusesInsertHelper();
		return replaceHelper.replace(postReadStatus);
	}

	@Override
	public long updateReadStatus(long postId) {
		ContentValues values = new ContentValues();
		// Nothing is inserted when no row matches the post id; in that case the returned count of
		// changed rows is 0.
		values.put(KEY_READ_STATUS,  true);
		return update(DATABASE_TABLE, values, KEY_POST_READ_STATUS_ID + "=?", getSelectionArgs(postId));
	}

	@Override
	public PostReadStatus fetchByPostId(long postId) {
		PostReadStatus postReadStatus = null;

		Cursor cursor = query(DATABASE_TABLE, KEY_POST_READ_STATUS_ID + "=?", getSelectionArgs(postId));

		PostReadStatusesCursorHelper cursorHelper = new PostReadStatusesCursorHelper(cursor);

		// Because the post id is unique, at most one row can match; with none, the method returns
		// null.
		if (cursor.moveToNext())
			postReadStatus = cursorHelper.Get(cursor);

		cursor.close();
		return postReadStatus;
	}

	@Override
	public void deleteById(long postId) {
		// Removes the row for that post id; a post with no row leaves the table unchanged.
		delete(DATABASE_TABLE, KEY_POST_READ_STATUS_ID + "=?", getSelectionArgs(postId));
	}

	protected final class PostReadStatusesInsertHelper {
		private DatabaseUtils.InsertHelper insertHelper;
		private int postReadStatusesIdColumnIndex;
		private int readStatusColumnIndex;

		public PostReadStatusesInsertHelper()
		{
			this.insertHelper = new DatabaseUtils.InsertHelper(getSqliteHelper().getDb(), DATABASE_TABLE);

			this.postReadStatusesIdColumnIndex = insertHelper.getColumnIndex(KEY_POST_READ_STATUS_ID);
			this.readStatusColumnIndex = insertHelper.getColumnIndex(KEY_READ_STATUS);
		}

		protected synchronized long replace(PostReadStatus postReadStatus)
		{
			// prepareForReplace makes execute use replace semantics, so an existing row with the
			// same unique post id is deleted and a new row is inserted with a new _id.
			insertHelper.prepareForReplace();

			insertHelper.bind(postReadStatusesIdColumnIndex, postReadStatus.getId());
			insertHelper.bind(readStatusColumnIndex, postReadStatus.getReadStatus());

			return insertHelper.execute();
		}
}

	protected final class PostReadStatusesCursorHelper {

		private int postReadStatusesIdColumnIndex;
		private int readStatusColumnIndex;

		public PostReadStatusesCursorHelper(Cursor cursor)
		{
			this.postReadStatusesIdColumnIndex = cursor.getColumnIndex(KEY_POST_READ_STATUS_ID);
			this.readStatusColumnIndex = cursor.getColumnIndex(KEY_READ_STATUS);
		}

		protected PostReadStatus Get(Cursor cursor)
		{
			PostReadStatus postReadStatus = new PostReadStatus();

			postReadStatus.setId(cursor.getLong(this.postReadStatusesIdColumnIndex));

			// Only the integer 1 counts as read; 0 or any other stored value maps to false.
			if (cursor.getInt(this.readStatusColumnIndex) == 1)
				postReadStatus.setReadStatus(true);
			else
				postReadStatus.setReadStatus(false);

			return postReadStatus;
		}
	}
}
