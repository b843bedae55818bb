/*
 * Keeps per-topic response counts (total, unread and personal) in a SQLite table, using the
 * helpers inherited from SqliteAdapter. The create, index and drop statements define the table,
 * while the add, fetch and delete methods map a TopicResponseCount to and from rows keyed by
 * topicId. increment is built from those three calls, so it depends on all of them using the same
 * column names.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.TopicResponseCount;
import edu.solnorex.talon.helpers.ISqliteHelper;

/**
 * Guice creates one shared instance for every injection point.
 */
@Singleton
public class TopicResponseCountsDbSqliteImpl extends SqliteAdapter implements ITopicResponseCountsDb {

  public static final String DATABASE_TABLE = "topicResponseCounts";

  public static final String KEY_TOPIC_ID = "topicId";
  public static final String KEY_TOTAL = "total";
  public static final String KEY_UNREAD = "unread";
  public static final String KEY_PERSONAL = "personal";

  @Inject
  public TopicResponseCountsDbSqliteImpl(ISqliteHelper databaseHelper) {
    super(databaseHelper);
  }

  @Override
  public String getCreateStatement() {
    // topicId has no unique constraint, so the table alone does not stop a topic from having two
    // rows; increment deletes before it inserts for that reason.
    return "create table if not exists " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
      + KEY_TOPIC_ID + " integer, "
      + KEY_TOTAL + " integer, "
      + KEY_UNREAD + " integer, "
      + KEY_PERSONAL + " integer);";
  }

  @Override
  public String[] getCreateIndexStatements() {
    // Lookups and deletes all filter on topicId, which this index covers.
    return new String[] {
        "create index " + DATABASE_TABLE + "_" + KEY_TOPIC_ID + " ON " + DATABASE_TABLE + "(" + KEY_TOPIC_ID + ")"};
  }

  @Override
  public String getDropStatement() {
    return "drop table if exists " + DATABASE_TABLE + ";";
  }

  @Override
  public synchronized long addTopicResponseCount(TopicResponseCount topicResponseCount) {
    ContentValues values = new ContentValues();
    values.put(KEY_TOPIC_ID, topicResponseCount.getTopicId());
    values.put(KEY_TOTAL, topicResponseCount.getTotal());
    values.put(KEY_UNREAD, topicResponseCount.getUnread());
    values.put(KEY_PERSONAL, topicResponseCount.getPersonal());

    return insert(DATABASE_TABLE, values);
  }

  @Override
  public TopicResponseCount fetchByTopicId(long topicId) {
    TopicResponseCount topicResponseCount = null;
    // The topic id is bound as a selection argument. The method returns null when no row matches,
    // and when several rows match it reads only the first one the cursor yields.
    Cursor cursor = query(DATABASE_TABLE, KEY_TOPIC_ID + "=?", getSelectionArgs(topicId));
    if (cursor.moveToNext()) {
      topicResponseCount = getTopicResponseCount(cursor);
    }
    // The cursor is closed whether or not a row matched.
    cursor.close();

    return topicResponseCount;
  }

  /**
   * Columns are looked up by name, so the mapping does not depend on their order in the create
   * statement.
   */
  private TopicResponseCount getTopicResponseCount(Cursor cursor) {
    TopicResponseCount topicResponseCount = new TopicResponseCount();
    topicResponseCount.setTopicId(cursor.getLong(cursor.getColumnIndex(KEY_TOPIC_ID)));
    topicResponseCount.setTotal(cursor.getLong(cursor.getColumnIndex(KEY_TOTAL)));
    topicResponseCount.setUnread(cursor.getLong(cursor.getColumnIndex(KEY_UNREAD)));
    topicResponseCount.setPersonal(cursor.getLong(cursor.getColumnIndex(KEY_PERSONAL)));

    return topicResponseCount;
  }

  @Override
  public void deleteByTopicId(long topicId) {
    // This removes every row stored for the topic, not just one.
    delete(DATABASE_TABLE, KEY_TOPIC_ID + "=?", getSelectionArgs(topicId));
  }

  @Override
  public void increment(long topicId) {
    // Increment works by replacing the row: read it, delete every row for the topic, then insert a
    // copy with total raised by one. Unread and personal carry over unchanged, so a total of 4
    // becomes 5; a topic without a row starts from zero counts.
    TopicResponseCount topicResponseCount = fetchByTopicId(topicId);
    if (topicResponseCount == null) {
      topicResponseCount = new TopicResponseCount();
      topicResponseCount.setTopicId(topicId);
    }

    deleteByTopicId(topicId);
    topicResponseCount.setTotal(topicResponseCount.getTotal() + 1);
    addTopicResponseCount(topicResponseCount);
  }

}
