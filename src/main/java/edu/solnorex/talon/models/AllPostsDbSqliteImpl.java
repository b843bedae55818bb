package edu.solnorex.talon.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.Post;
import edu.solnorex.talon.contracts.PostWithChildren;
import edu.solnorex.talon.helpers.ISqliteHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Post trees per topic, kept apart from the posts table of the older screens.
 */
@Singleton
public class AllPostsDbSqliteImpl extends SqliteAdapter implements IAllPostsDb {

	public final static String DATABASE_TABLE = "allPosts";
	public final static String KEY_POST_ID = "postId";
	public final static String KEY_TOPIC_ID = "topicId";
	public final static String KEY_PARENT_POST_ID = "parentPostId";
	public final static String KEY_AUTHOR_ID = "authorId";
	public final static String KEY_POST_DATE = "postDate";
	public final static String KEY_TITLE = "title";
	public final static String KEY_BODY = "body";

	/**
	 * Newest first, as in the posts table.
	 */
	private final static String SORT = KEY_POST_DATE + " DESC";

	@Inject
	public AllPostsDbSqliteImpl(ISqliteHelper databaseHelper) {
		super(databaseHelper);
	}

	@Override
	public String getCreateStatement() {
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
		return new String[] {
				"create index " + DATABASE_TABLE + "_" + KEY_TOPIC_ID + " ON " + DATABASE_TABLE + "(" + KEY_TOPIC_ID + ")",
		};
	}

	@Override
	public String getDropStatement() {
		return "drop table if exists " + DATABASE_TABLE + ";";
	}

	@Override
	public long addPost(Post post) {
		ContentValues values = new ContentValues();
		values.put(KEY_POST_ID, post.getId());
		values.put(KEY_TOPIC_ID, post.getTopicId());
		values.put(KEY_PARENT_POST_ID, post.getParentPostId());
		values.put(KEY_AUTHOR_ID, post.getAuthorId());
		values.put(KEY_POST_DATE, post.getPostDate());
		values.put(KEY_TITLE, post.getTitle());
		values.put(KEY_BODY, post.getBody());

		return insert(DATABASE_TABLE, values);
	}

	@Override
	public List<PostWithChildren> fetchTopicThreads(long topicId) {
		Map<Long, List<PostWithChildren>> children = fetchPerParent(topicId);

		List<PostWithChildren> threads = new ArrayList<PostWithChildren>();
		if (children.containsKey(0L)) {
			for (PostWithChildren root : children.get(0L)) {
				fillReplies(root, children);
				threads.add(root);
			}
		}

		return threads;
	}

	@Override
	public List<PostWithChildren> fetchThread(long topicId, PostWithChildren root) {
		Map<Long, List<PostWithChildren>> children = fetchPerParent(topicId);

		List<PostWithChildren> thread = new ArrayList<PostWithChildren>();
		root.setDepth(0);
		thread.add(root);
		addDescendants(thread, root.getId(), 1, children);

		return thread;
	}

	@Override
	public void deletePerTopic(long topicId) {
		delete(DATABASE_TABLE, KEY_TOPIC_ID + "=?", getSelectionArgs(topicId));
	}

	/**
	 * Reads every post of the topic once and groups them by parent post id, each group newest first.
	 */
	private Map<Long, List<PostWithChildren>> fetchPerParent(long topicId) {
		Map<Long, List<PostWithChildren>> children = new HashMap<Long, List<PostWithChildren>>();

		Cursor cursor = query(DATABASE_TABLE, KEY_TOPIC_ID + "=?", getSelectionArgs(topicId), SORT);
		while (cursor.moveToNext()) {
			PostWithChildren post = getPost(cursor);
			List<PostWithChildren> siblings = children.get(post.getParentPostId());
			if (siblings == null) {
				siblings = new ArrayList<PostWithChildren>();
				children.put(post.getParentPostId(), siblings);
			}
			siblings.add(post);
		}
		cursor.close();

		return children;
	}

	private void fillReplies(PostWithChildren post, Map<Long, List<PostWithChildren>> children) {
		List<PostWithChildren> replies = children.get(post.getId());
		if (replies == null)
			return;

		for (PostWithChildren reply : replies)
			fillReplies(reply, children);

		post.setPosts(replies.toArray(new PostWithChildren[replies.size()]));
	}

	private void addDescendants(List<PostWithChildren> thread, long parentPostId, long depth, Map<Long, List<PostWithChildren>> children) {
		List<PostWithChildren> replies = children.get(parentPostId);
		if (replies == null)
			return;

		for (PostWithChildren reply : replies) {
			reply.setDepth(depth);
			thread.add(reply);
			addDescendants(thread, reply.getId(), depth + 1, children);
		}
	}

	private PostWithChildren getPost(Cursor cursor) {
		PostWithChildren post = new PostWithChildren();
		post.setId(cursor.getLong(cursor.getColumnIndex(KEY_POST_ID)));
		post.setTopicId(cursor.getLong(cursor.getColumnIndex(KEY_TOPIC_ID)));
		post.setParentPostId(cursor.getLong(cursor.getColumnIndex(KEY_PARENT_POST_ID)));
		post.setAuthorId(cursor.getLong(cursor.getColumnIndex(KEY_AUTHOR_ID)));
		post.setPostDate(cursor.getString(cursor.getColumnIndex(KEY_POST_DATE)));
		post.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
		post.setBody(cursor.getString(cursor.getColumnIndex(KEY_BODY)));

		return post;
	}
}
