/*
 * Stores discussion topics in a SQLite table and reads them back by topic id, by discussion or by
 * thread. Each row holds the topic's ids, its title, its thread title, its body and an optional
 * due date taken from the topic's schedule. DiscussionsClient replaces a discussion's topics by
 * calling deleteByDiscussionId and then addTopic for each topic. getTopic is the single mapping
 * from a row back to a Topic, and every fetch uses it.
 */
package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.Schedule;
import edu.solnorex.talon.contracts.Topic;
import edu.solnorex.talon.helpers.ISqliteHelper;

@Singleton
public class TopicsDbSqliteImpl extends SqliteAdapter implements ITopicsDb {

  public static final String DATABASE_TABLE = "topics";

  public static final String KEY_TOPIC_ID = "topicId";
  public static final String KEY_DISCUSSION_ID = "discussionId";
  public static final String KEY_TITLE = "title";
  public static final String KEY_THREAD_ID = "threadId";
  public static final String KEY_THREAD_TITLE = "threadTitle";
  public static final String KEY_BODY = "body";
  public static final String KEY_DUE_DATE = "dueDate";

  @Inject
  public TopicsDbSqliteImpl(ISqliteHelper databaseHelper) {
    super(databaseHelper);
  }

  @Override
  public String getCreateStatement() {
    // The due date is kept as text exactly as the schedule holds it. The table has no unique key
    // besides _id.
    return "create table if not exists " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
      + KEY_TOPIC_ID + " integer, "
      + KEY_DISCUSSION_ID + " integer, "
      + KEY_TITLE + " text, "
      + KEY_THREAD_ID + " integer, "
      + KEY_THREAD_TITLE + " text, " 
      + KEY_BODY + " text, "
      + KEY_DUE_DATE + " text);";
  }

  @Override
  public String[] getCreateIndexStatements() {
    // These two indexes cover the filters used by fetchTopic, fetchPerDiscussion and
    // deleteByDiscussionId.
    return new String[] {
        "create index " + DATABASE_TABLE + "_" + KEY_TOPIC_ID + " ON " + DATABASE_TABLE + "(" + KEY_TOPIC_ID + ")",
        "create index " + DATABASE_TABLE + "_" + KEY_DISCUSSION_ID + " ON " + DATABASE_TABLE + "(" + KEY_DISCUSSION_ID
          + ")" };
  }

  @Override
  public String getDropStatement() {
    return "drop table if exists " + DATABASE_TABLE + ";";
  }

  @Override
  public long addTopic(Topic topic) {

    ContentValues values = new ContentValues();
    values.put(KEY_TOPIC_ID, topic.getId());
    values.put(KEY_DISCUSSION_ID, topic.getDiscussionId());
    values.put(KEY_TITLE, topic.getTitle());
    values.put(KEY_THREAD_ID, topic.getThreadId());
    values.put(KEY_THREAD_TITLE, topic.getThreadTitle());
    values.put(KEY_BODY, topic.getBody());
    // A topic with no schedule stores a null due date, and getTopic reads that back as a topic
    // with no schedule.
    values.put(KEY_DUE_DATE, topic.getSchedule() != null ? topic.getSchedule().getDueDate() : null);

    return insert(DATABASE_TABLE, null, values);
  }

  @Override
  public Topic fetchTopic(long topicId) {
    Topic topic = null;
    // Returns null when no row has this topicId. With duplicates, only the first row the cursor
    // yields is used.
    Cursor cursor = query(DATABASE_TABLE, KEY_TOPIC_ID + "=?", getSelectionArgs(topicId));
    if (cursor.moveToNext()) {
      topic = getTopic(cursor);
    }
    cursor.close();

    return topic;
  }

  @Override
  public Topic[] fetchPerDiscussion(long discussionId) {
    // Rows come back ordered by topicId. The array is sized from getCount, so each row fills one
    // slot, and a discussion with no topics gives an empty array rather than null.
    Cursor cursor = query(DATABASE_TABLE, KEY_DISCUSSION_ID + "=?", getSelectionArgs(discussionId), KEY_TOPIC_ID);

    Topic[] topics = new Topic[cursor.getCount()];
    int count = 0;
    while (cursor.moveToNext()) {
      topics[count] = getTopic(cursor);
      ++count;
    }
    cursor.close();

    return topics;
  }

  @Override
  public Topic fetchPerThread(long threadId) {
    Topic topic = null;
    // A thread can hold several topics; the first one stored is returned.
    Cursor cursor = query(DATABASE_TABLE, KEY_THREAD_ID + "=?", getSelectionArgs(threadId), "_id");
    if (cursor.moveToNext()) {
      topic = getTopic(cursor);
    }
    cursor.close();

    return topic;
  }

  @Override
  public void deleteByDiscussionId(long discussionId) {
    // Removes every topic of the discussion so that they can be re-added without duplicates.
    delete(DATABASE_TABLE, KEY_DISCUSSION_ID + "=?", getSelectionArgs(discussionId));
  }

  /**
   * Builds a new Topic from the cursor's current row, reading each column by its name.
   */
  private Topic getTopic(Cursor cursor) {
    Topic topic = new Topic();
    topic.setId(cursor.getLong(cursor.getColumnIndex(KEY_TOPIC_ID)));
    topic.setDiscussionId(cursor.getLong(cursor.getColumnIndex(KEY_DISCUSSION_ID)));
    topic.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
    topic.setThreadId(cursor.getLong(cursor.getColumnIndex(KEY_THREAD_ID)));
    topic.setThreadTitle(cursor.getString(cursor.getColumnIndex(KEY_THREAD_TITLE)));
    topic.setBody(cursor.getString(cursor.getColumnIndex(KEY_BODY)));
    // A schedule is kept only when it had a due date.
    String dueDate = cursor.getString(cursor.getColumnIndex(KEY_DUE_DATE));
    if (dueDate != null) {
      Schedule schedule = new Schedule();
      schedule.setDueDate(dueDate);
      topic.setSchedule(schedule);
    }

    return topic;
  }

}
