/*
 * Keeps course enrollees in the enrollees table, with an index on courseId for the per-course
 * queries and deletes. Inserts go through a prepared insert helper that is built on first use and
 * then reused. Every read maps rows with a cursor helper that resolves column indexes once per
 * cursor. fetchByPost builds on fetchById: on a miss it asks PostAuthorClient for the post's
 * author, using ids gathered through DiscussionModelShortcut, then reads the table again and
 * finally falls back to a placeholder.
 */
package edu.solnorex.talon.models;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.BaseColumns;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.Enrollee;
import edu.solnorex.talon.contracts.Post;
import edu.solnorex.talon.helpers.DiscussionModelShortcut;
import edu.solnorex.talon.helpers.ISqliteHelper;
import edu.solnorex.talon.services.PostAuthorClient;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class EnrolleesDbSqliteImpl extends SqliteAdapter implements IEnrolleesDb {
	/**
	 * Variables
	 */
	public static final String DATABASE_TABLE = "enrollees";
	public static final String KEY_COURSE_ID = "courseId";
	public static final String KEY_ENROLLEE_ID = "enrolleeId";
	public static final String KEY_FIRST_NAME = "firstName";
	public static final String KEY_LAST_NAME = "lastName";
	public static final String KEY_ROLE = "role";
	
	@Inject
	public EnrolleesDbSqliteImpl(ISqliteHelper sqliteHelper, PostAuthorClient postAuthorClient, DiscussionModelShortcut discussionModelShortcut) {
		super(sqliteHelper);
		this.postAuthorClient = postAuthorClient;
		this.discussionModelShortcut = discussionModelShortcut;
	}
	
	@Override
	public String getCreateStatement() {
		// _ID is an autoincrement surrogate, but lookups use enrolleeId, which nothing here makes
		// unique, so one enrollee may have several rows, for example one per course.
		return "create table if not exists " + DATABASE_TABLE + " (" +
				BaseColumns._ID + " integer primary key autoincrement, " +
				KEY_ENROLLEE_ID + " integer, " + KEY_COURSE_ID + " integer, " +
				KEY_FIRST_NAME + " text, " + KEY_LAST_NAME + " text, " +
				KEY_ROLE + " text);";
	}
	
	@Override
	public String[] getCreateIndexStatements() {
		// Yields the single statement "create index enrollees_courseId ON enrollees(courseId)",
		// which serves fetchFacultyByCourseId and deletePerCourse.
		return new String[] { "create index " + DATABASE_TABLE + "_" + KEY_COURSE_ID + " ON " + DATABASE_TABLE + "(" + KEY_COURSE_ID + ")" };
	}
	
	@Override
	public String getDropStatement() {
		return "drop table if exists " + DATABASE_TABLE + ";";
	}
	
	@Override
	public long addEnrollee(Enrollee enrollee) {
		// The helper is created on the first insert and then kept, so the insert statement and its
		// column indexes are prepared only once; it holds the database handle that getDb returned
		// at that moment.
		if(insertHelper == null) {
			insertHelper = new EnrolleeInsertHelper();
		}
		
		// Returns the new row's _ID, not the enrolleeId.
		return insertHelper.Insert(enrollee);
	}
	
	@Override
	public Enrollee fetchById(long enrolleeId) {
		Enrollee enrollee = null;
		Cursor cursor = query(DATABASE_TABLE, KEY_ENROLLEE_ID + "=?", getSelectionArgs(enrolleeId));
		EnrolleeCursorHelper enrolleeCursorHelper = new EnrolleeCursorHelper(cursor);
		// On a fresh cursor moveToNext lands on the first row; if several rows share the
		// enrolleeId only that one is returned, and null comes back when none match.
		if (cursor.moveToNext()) {
			enrollee = enrolleeCursorHelper.Get(cursor);
		}
		cursor.close();
		return enrollee;
	}

	@Override
	public Enrollee fetchByPost(Post post) {
		// Attempt to fetch the author from the id
		Enrollee enrollee = fetchById(post.getAuthorId());
	
		// If the author is not found attempt to fetch them from
		// the lms and persist them, then look them up again.
		if(enrollee == null) {
			// The post carries only a topic id, so the course and topic are looked up from it to
			// supply the LMS course id, thread id and topic id the author client needs.
			DiscussionModelShortcut.DiscussionCollection discussionModel = discussionModelShortcut.getDiscussionModelByTopicId(post.getTopicId());
			
			postAuthorClient.FetchAndPersist(discussionModel.getCourse().getLmsId(), 
											discussionModel.getTopic().getThreadId(), 
											discussionModel.getTopic().getId(), 
											post.getId());
			
			// This second lookup succeeds only if FetchAndPersist has stored a row whose
			// enrolleeId equals the post's author id.
			enrollee = fetchById(post.getAuthorId());
		}
		
		// If the author can still not be found, return a
		// placeholder student enrollee with an id of 0 and
		// blank names.
		if(enrollee == null) {
			// The placeholder is never stored, so every call for the same unknown author repeats
			// the remote fetch.
			enrollee = new Enrollee();
			enrollee.setId(0);
			enrollee.setRole(ROLE_STUDENT);
			enrollee.setFirstName(" ");
			enrollee.setLastName(" ");
		}
		
		return enrollee;
	}
	
	@Override
	public List<Long> fetchFacultyByCourseId(long courseId) {
		// Collects the enrolleeId of every instructor row stored for the course, in cursor order.
		// Returns an empty list when there are none.
		List<Long> enrollees = new ArrayList<Long>();
		// The values fill the placeholders in order, courseId for courseId=? and "Instructor" for
		// role=?, so a role stored with any other spelling or case is not matched.
		Cursor cursor = query(DATABASE_TABLE, KEY_COURSE_ID + "=? AND " + KEY_ROLE + "=?", getSelectionArgs(courseId, ROLE_INSTRUCTOR));
		EnrolleeCursorHelper enrolleeCursorHelper = new EnrolleeCursorHelper(cursor);
		
		while (cursor.moveToNext()) {
			enrollees.add(enrolleeCursorHelper.Get(cursor).getId());
		}
		
		cursor.close();
		
		return enrollees;
	}
	
	@Override
	public void deletePerCourse(long courseId) {
		delete(DATABASE_TABLE, KEY_COURSE_ID + "=?", getSelectionArgs(courseId));
	}
	
	/**
	 * Instance
	 */
	private EnrolleeInsertHelper insertHelper;
	private PostAuthorClient postAuthorClient;
	private DiscussionModelShortcut discussionModelShortcut;
	
	/**
	 * Cursor helper class
	 */
	protected final class EnrolleeCursorHelper {
		/**
		 * Indexes come from the cursor given to the constructor, so Get must receive that cursor
		 * or one with the same column layout; a column the cursor lacks gives -1.
		 */
		private int enrolleeIdColumnIndex;
		private int courseIdColumnIndex;
		private int firstNameColumnIndex;
		private int lastNameColumnIndex;
		private int roleColumnIndex;
		
		public EnrolleeCursorHelper(Cursor cursor) {
			enrolleeIdColumnIndex = cursor.getColumnIndex(KEY_ENROLLEE_ID);
			courseIdColumnIndex = cursor.getColumnIndex(KEY_COURSE_ID);
			firstNameColumnIndex = cursor.getColumnIndex(KEY_FIRST_NAME);
			lastNameColumnIndex = cursor.getColumnIndex(KEY_LAST_NAME);
			roleColumnIndex = cursor.getColumnIndex(KEY_ROLE);
		}
		
		protected Enrollee Get(Cursor cursor) {
			Enrollee enrollee = new Enrollee();
			// The id is read from the enrolleeId column, which is where addEnrollee binds getId,
			// so ids round-trip between insert and fetch.
			enrollee.setId(cursor.getLong(enrolleeIdColumnIndex));
			enrollee.setCourseId(cursor.getLong(courseIdColumnIndex));
			enrollee.setFirstName(cursor.getString(firstNameColumnIndex));
			enrollee.setLastName(cursor.getString(lastNameColumnIndex));
			enrollee.setRole(cursor.getString(roleColumnIndex));
			
			return enrollee;
		}
	}
	
	/**
	 * Insert helper class
	 */
	protected final class EnrolleeInsertHelper {
		private DatabaseUtils.InsertHelper insertHelper;
		private int enrolleeIdColumnIndex;
		private int courseIdColumnIndex;
		private int firstNameColumnIndex;
		private int lastNameColumnIndex;
		private int roleColumnIndex;
		
		public EnrolleeInsertHelper() {
			// _ID is never bound in Insert, so SQLite assigns it on each row.
			insertHelper = new DatabaseUtils.InsertHelper(getSqliteHelper().getDb(), DATABASE_TABLE);
			enrolleeIdColumnIndex = insertHelper.getColumnIndex(KEY_ENROLLEE_ID);
			courseIdColumnIndex = insertHelper.getColumnIndex(KEY_COURSE_ID);
			firstNameColumnIndex = insertHelper.getColumnIndex(KEY_FIRST_NAME);
			lastNameColumnIndex = insertHelper.getColumnIndex(KEY_LAST_NAME);
			roleColumnIndex = insertHelper.getColumnIndex(KEY_ROLE);
		}
		
		protected long Insert(Enrollee enrollee) {
			// prepareForInsert has to come before the binds because it starts a fresh row; execute
			// then runs the statement and returns the row id, or -1 on error.
			insertHelper.prepareForInsert();
			insertHelper.bind(enrolleeIdColumnIndex, enrollee.getId());
			insertHelper.bind(courseIdColumnIndex, enrollee.getCourseId());
			insertHelper.bind(firstNameColumnIndex, enrollee.getFirstName());
			insertHelper.bind(lastNameColumnIndex, enrollee.getLastName());
			insertHelper.bind(roleColumnIndex, enrollee.getRole());
			
			return insertHelper.execute();
		}
	}
}
