/*
 * Stores per-post response counters (total, unread and personal) in a SQLite table that holds one
 * row per post id, enforced by a unique column and backed by an index. Whole records are written
 * through a replace helper built on first use, so writing counts for a post that already has a row
 * replaces it. increment reads the current row through fetchByPostId, stores a new row if none
 * exists, and then writes only the raised total with a plain update. fetchByPostId looks up column
 * positions by name on each call.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.PostResponseCount;
import edu.solnorex.talon.helpers.ISqliteHelper;

@Singleton
public class PostResponseCountsDbSqliteImpl extends SqliteAdapter implements IPostResponseCountsDb {

	public final static String DATABASE_TABLE = "postResponseCounts";
	public final static String KEY_POST_ID = "postId";
	public final static String KEY_TOTAL = "total";
	public final static String KEY_UNREAD = "unread";
	public final static String KEY_PERSONAL = "personal";

	private PostResponseCountInsertHelper replaceHelper;

	@Inject
	public PostResponseCountsDbSqliteImpl(ISqliteHelper sqliteHelper) {
		super(sqliteHelper);
	}

	@Override
	public String getCreateStatement() {
		// The unique post id makes the replace path act as an upsert: a second write for post 7
		// removes the old row for post 7 rather than adding a duplicate.
		return "create table if not exists " + DATABASE_TABLE + " ("
				+ "_id integer primary key autoincrement, "
				+ KEY_POST_ID + " integer unique, "
				+ KEY_TOTAL + " integer, "
				+ KEY_UNREAD + " integer, "
				+ KEY_PERSONAL + " integer);";
	}

	@Override
	public String getDropStatement() {
		return "drop table if exists " + DATABASE_TABLE + ";";
	}

	@Override
	public String [] getCreateIndexStatements()
	{
		return new String[] { "create index " + DATABASE_TABLE + "_" + KEY_POST_ID + " ON " + DATABASE_TABLE + "(" + KEY_POST_ID + ")" };
	}

	@Override
	public long addOrUpdatePostResponseCount(PostResponseCount postResponseCount) {
		// Helper created on first use, with column positions resolved once. Replace is
		// synchronized so callers do not interleave bind and execute on the shared statement.
		if (replaceHelper == null)
		{
			replaceHelper = new PostResponseCountInsertHelper();
		}

		return replaceHelper.Replace(postResponseCount);
	}

	@Override
	public PostResponseCount fetchByPostId(long postId) {
		PostResponseCount postResponseCount = null;

		Cursor cursor = query(DATABASE_TABLE, KEY_POST_ID + "=?", getSelectionArgs(postId));

		// The unique post id means at most one row can match. No row gives null, which increment
		// uses to decide whether to store a new row first.
		if (cursor.moveToNext())
			postResponseCount = getPostResponseCount(cursor);

		cursor.close();
		return postResponseCount;
	}

	/**
	 * Looks up each column position by name on every call and reads all four counters as longs.
	 */
	private PostResponseCount getPostResponseCount(Cursor cursor) {
		PostResponseCount postResponseCount = new PostResponseCount();
		postResponseCount.setPostId(cursor.getLong(cursor.getColumnIndex(KEY_POST_ID)));
		postResponseCount.setTotal(cursor.getLong(cursor.getColumnIndex(KEY_TOTAL)));
		postResponseCount.setUnread(cursor.getLong(cursor.getColumnIndex(KEY_UNREAD)));
		postResponseCount.setPersonal(cursor.getLong(cursor.getColumnIndex(KEY_PERSONAL)));
		return postResponseCount;
	}

	@Override
	public void deleteByPostId(long postId) {
		delete(DATABASE_TABLE, KEY_POST_ID + "=?", getSelectionArgs(postId));
	}

	@Override
	public void increment(long postId) {
		// A post without a stored row gets one with zero counts first. Only total changes: a row
		// with total 4 and unread 2 becomes total 5 and unread 2.
		PostResponseCount postResponseCount = fetchByPostId(postId);
		if (postResponseCount == null) {
			postResponseCount = new PostResponseCount();
			postResponseCount.setPostId(postId);
			// The new row is stored through the replace helper before the update, because update
			// alone changes nothing when no row matches.
			addOrUpdatePostResponseCount(postResponseCount);
		}
		ContentValues contentValues = new ContentValues();
		// The value written is the total read by fetchByPostId plus one, computed in Java rather
		// than in SQL.
		contentValues.put(KEY_TOTAL, postResponseCount.getTotal() + 1);
		update(DATABASE_TABLE, contentValues, KEY_POST_ID + "=?", getSelectionArgs(postId));
	}

	protected final class PostResponseCountInsertHelper {

		private DatabaseUtils.InsertHelper insertHelper;

		private int postIdColumnIndex;
		private int totalColumnIndex;
		private int unreadColumnIndex;
		private int personalColumnIndex;

		public PostResponseCountInsertHelper() {
			this.insertHelper = new DatabaseUtils.InsertHelper(getSqliteHelper().getDb(), DATABASE_TABLE);

			this.postIdColumnIndex = insertHelper.getColumnIndex(KEY_POST_ID);
			this.totalColumnIndex = insertHelper.getColumnIndex(KEY_TOTAL);
			this.unreadColumnIndex = insertHelper.getColumnIndex(KEY_UNREAD);
			this.personalColumnIndex = insertHelper.getColumnIndex(KEY_PERSONAL);
		}

		protected synchronized long Replace(PostResponseCount postResponseCount) {
			// prepareForReplace clears earlier bindings and switches execute to replace semantics;
			// execute returns the row id, or -1 on failure.
			insertHelper.prepareForReplace();

			insertHelper.bind(postIdColumnIndex, postResponseCount.getPostId());
			insertHelper.bind(totalColumnIndex, postResponseCount.getTotal());
			insertHelper.bind(unreadColumnIndex, postResponseCount.getUnread());
			insertHelper.bind(personalColumnIndex, postResponseCount.getPersonal());

			return insertHelper.execute();
		}

	}

	protected final class PostResponseCountCursorHelper {

		private int postIdColumnIndex;
		private int totalColumnIndex;
		private int unreadColumnIndex;
		private int personalColumnIndex;

		public PostResponseCountCursorHelper(Cursor cursor) {
			// Positions are looked up once per cursor. Get must therefore be given this cursor, or
			// one with the same column layout, positioned on a row.
			this.postIdColumnIndex = cursor.getColumnIndex(KEY_POST_ID);
			this.totalColumnIndex = cursor.getColumnIndex(KEY_TOTAL);
			this.unreadColumnIndex = cursor.getColumnIndex(KEY_UNREAD);
			this.personalColumnIndex = cursor.getColumnIndex(KEY_PERSONAL);
		}

		protected PostResponseCount Get(Cursor cursor) {
			PostResponseCount postResponseCount = new PostResponseCount();

			postResponseCount.setPostId(cursor.getLong(this.postIdColumnIndex));
			postResponseCount.setTotal(cursor.getLong(this.totalColumnIndex));
			postResponseCount.setUnread(cursor.getLong(this.unreadColumnIndex));
			postResponseCount.setPersonal(cursor.getLong(this.personalColumnIndex));

			return postResponseCount;
		}

	}

}
