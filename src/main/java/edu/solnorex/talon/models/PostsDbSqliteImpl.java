/*
 * Stores posts in a SQLite table and reads them back either as the top-level posts of a topic or
 * as the direct replies to one post, newest first by post date. At construction the base adapter
 * registers the table, three indexes (on post id, topic id and parent post id) and the drop
 * statement with the shared helper. Inserts bind all seven fields through a prepared statement
 * created on the first addPost. Both fetch methods share a cursor helper that looks up column
 * positions once per query and copies each row into a Post.
 */
package edu.solnorex.talon.models;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.Post;
import edu.solnorex.talon.helpers.ISqliteHelper;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class PostsDbSqliteImpl extends SqliteAdapter implements IPostsDb {

	public final static String DATABASE_TABLE = "posts";
	public final static String KEY_POST_ID = "postId";
	public final static String KEY_TOPIC_ID = "topicId";
	public final static String KEY_PARENT_POST_ID = "parentPostId";
	public final static String KEY_AUTHOR_ID = "authorId";
	public final static String KEY_POST_DATE = "postDate";
	public final static String KEY_TITLE = "title";
	public final static String KEY_BODY = "body";

	/**
	 * Post dates are stored as text, so this ordering compares strings; it matches time order only
	 * when every stored date string sorts in time order.
	 */
	private final static String SORT = KEY_POST_DATE + " DESC";

	private PostInsertHelper insertHelper;

	@Inject
	public PostsDbSqliteImpl(ISqliteHelper databaseHelper) {
		super(databaseHelper);
	}

	@Override
	public String getCreateStatement() {
		// The post id column is not unique, so inserting the same post twice keeps both rows; the
		// _id column is the row's own key.
		return "create table if not exists " + DATABASE_TABLE + " ("
				+ "_id integer primary key autoincrement, "
				+ KEY_POST_ID + " integer, " + KEY_TOPIC_ID + " integer, "
				+ KEY_PARENT_POST_ID + " integer, " + KEY_AUTHOR_ID
				+ " integer, " + KEY_POST_DATE + " text, " + KEY_TITLE
				+ " text, " + KEY_BODY + " text);";
	}

	@Override
	public String [] getCreateIndexStatements()
	{
		// One index for each column used in the where clauses of the fetch and delete methods
		// below.
		return new String[] {
				"create index " + DATABASE_TABLE + "_" + KEY_POST_ID + " ON " + DATABASE_TABLE + "(" + KEY_POST_ID + ")",
				"create index " + DATABASE_TABLE + "_" + KEY_TOPIC_ID + " ON " + DATABASE_TABLE + "(" + KEY_TOPIC_ID + ")",
				"create index " + DATABASE_TABLE + "_" + KEY_PARENT_POST_ID + " ON " + DATABASE_TABLE + "(" + KEY_PARENT_POST_ID + ")",
		};
	}

	@Override
	public String getDropStatement() {
		return "drop table if exists " + DATABASE_TABLE + ";";
	}

	@Override
	public long addPost(Post post) {

		// Helper built on first insert. Its prepared statement and column positions are fixed
		// from then on; Insert is synchronized so callers do not interleave bind and execute.
		if (insertHelper == null) {
			insertHelper = new PostInsertHelper();
		}

		return insertHelper.Insert(post);

	}

	@Override
	public List<Post> fetchAllPerTopic(long topicId) {

		List<Post> posts = new ArrayList<Post>();

		// A parent post id of 0 marks a post with no parent, so only the topic's top-level posts
		// are returned, and replies come from fetchAllPerParentPost. Example: a topic 3 holding
		// one post and two replies to it yields a list with one Post.
		Cursor cursor = query(DATABASE_TABLE, KEY_TOPIC_ID + "=? AND " + KEY_PARENT_POST_ID + "=0", getSelectionArgs(topicId), SORT);
		PostCursorHelper cursorHelper = new PostCursorHelper(cursor);

		while (cursor.moveToNext()) {
			posts.add(cursorHelper.Get(cursor));
		}

		cursor.close();

		return posts;
	}

	@Override
	public List<Post> fetchAllPerParentPost(long parentPostId) {

		List<Post> posts = new ArrayList<Post>();

		// Filters on the parent alone, so only direct children are returned; replies to those
		// replies need another call with each child's id.
		Cursor cursor = query(DATABASE_TABLE, KEY_PARENT_POST_ID + "=?", getSelectionArgs(parentPostId), SORT);
		PostCursorHelper cursorHelper = new PostCursorHelper(cursor);

		while (cursor.moveToNext()) {
			posts.add(cursorHelper.Get(cursor));
		}

		cursor.close();

		return posts;
	}

	@Override
	public void deletePerTopic(long topicId) {
		// Matches on topic id alone, so it removes top-level posts and any replies stored with the
		// same topic id.
		delete(DATABASE_TABLE, KEY_TOPIC_ID + "=?", getSelectionArgs(topicId));
	}

	@Override
	public void deletePerParentPost(long parentPostId) {
		// Removes only the direct replies of the given post; the parent row itself stays.
		delete(DATABASE_TABLE, KEY_PARENT_POST_ID + "=?", getSelectionArgs(parentPostId));
	}

	protected final class PostInsertHelper {

		private DatabaseUtils.InsertHelper insertHelper;

		private int postIdColumnIndex;
		private int topicIdColumnIndex;
		private int parentPostIdColumnIndex;
		private int authorIdColumnIndex;
		private int postDateColumnIndex;
		private int titleColumnIndex;
		private int bodyColumnIndex;

		public PostInsertHelper() {
			this.insertHelper = new DatabaseUtils.InsertHelper(getSqliteHelper().getDb(), DATABASE_TABLE);

			this.postIdColumnIndex = insertHelper.getColumnIndex(KEY_POST_ID);
			this.topicIdColumnIndex = insertHelper
					.getColumnIndex(KEY_TOPIC_ID);
			this.parentPostIdColumnIndex = insertHelper
					.getColumnIndex(KEY_PARENT_POST_ID);
			this.authorIdColumnIndex = insertHelper
					.getColumnIndex(KEY_AUTHOR_ID);
			this.postDateColumnIndex = insertHelper
					.getColumnIndex(KEY_POST_DATE);
			this.titleColumnIndex = insertHelper.getColumnIndex(KEY_TITLE);
			this.bodyColumnIndex = insertHelper.getColumnIndex(KEY_BODY);
		}

		protected synchronized long Insert(Post post) {
			// Clears the previous bindings before each insert so no value carries over from the
			// last post; execute returns the new row id, or -1 on failure.
			insertHelper.prepareForInsert();

			insertHelper.bind(postIdColumnIndex, post.getId());
			insertHelper.bind(topicIdColumnIndex, post.getTopicId());
			insertHelper.bind(parentPostIdColumnIndex, post.getParentPostId());
			insertHelper.bind(authorIdColumnIndex, post.getAuthorId());
			insertHelper.bind(postDateColumnIndex, post.getPostDate());
			insertHelper.bind(titleColumnIndex, post.getTitle());
			insertHelper.bind(bodyColumnIndex, post.getBody());

			return insertHelper.execute();
		}

	}

	protected final class PostCursorHelper {
		private int postIdColumnIndex;
		private int topicIdColumnIndex;
		private int parentPostIdColumnIndex;
		private int authorIdColumnIndex;
		private int postDateColumnIndex;
		private int titleColumnIndex;
		private int bodyColumnIndex;

		public PostCursorHelper(Cursor cursor) {
			this.postIdColumnIndex = cursor.getColumnIndex(KEY_POST_ID);
			this.topicIdColumnIndex = cursor.getColumnIndex(KEY_TOPIC_ID);
			this.parentPostIdColumnIndex = cursor
					.getColumnIndex(KEY_PARENT_POST_ID);
			this.authorIdColumnIndex = cursor.getColumnIndex(KEY_AUTHOR_ID);
			this.postDateColumnIndex = cursor.getColumnIndex(KEY_POST_DATE);
			this.titleColumnIndex = cursor.getColumnIndex(KEY_TITLE);
			this.bodyColumnIndex = cursor.getColumnIndex(KEY_BODY);
		}

		protected Post Get(Cursor cursor) {

			Post returnPost = new Post();

			// The post's own id comes from the postId column, not from the table's _id.
			returnPost.setId(cursor.getLong(this.postIdColumnIndex));
			returnPost.setTopicId(cursor.getLong(this.topicIdColumnIndex));
			returnPost.setParentPostId(cursor
					.getLong(this.parentPostIdColumnIndex));
			returnPost.setAuthorId(cursor.getLong(this.authorIdColumnIndex));
			returnPost.setPostDate(cursor.getString(this.postDateColumnIndex));
			returnPost.setTitle(cursor.getString(this.titleColumnIndex));
			returnPost.setBody(cursor.getString(this.bodyColumnIndex));

			return returnPost;
		}

	}

}
