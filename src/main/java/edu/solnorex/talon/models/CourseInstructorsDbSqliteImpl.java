/*
 * Stores course instructor records in a SQLite table and rebuilds them as CourseInstructor
 * objects. The create and drop statements define the table, with an autoincrement _id column that
 * inserts never bind and each instructor's own id kept in a separate column. Inserts go through
 * one lazily built insert helper held by this singleton, so column positions are looked up once
 * per instance. Multi-row reads build a cursor helper per query to resolve positions once per
 * cursor, while the single-row lookup resolves them per column through getCourseInstructor. Every
 * read closes its cursor before returning.
 */
package edu.solnorex.talon.models;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.CourseInstructor;
import edu.solnorex.talon.helpers.ISqliteHelper;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class CourseInstructorsDbSqliteImpl extends SqliteAdapter implements
		ICourseInstructorsDb {

	public static final String DATABASE_TABLE = "courseInstructors";

	public static final String KEY_COURSE_INSTRUCTOR_ID = "courseInstructorId";
	public static final String KEY_SECTION_ID = "sectionId";
	public static final String KEY_TYPE = "type";
	public static final String KEY_FIRST_NAME = "firstName";
	public static final String KEY_LAST_NAME = "lastName";
	public static final String KEY_EMAIL_ADDRESS = "emailAddress";
	public static final String KEY_PHONE_NUMBER = "phoneNumber";
	public static final String KEY_PHONE_EXTENSION = "phoneExtension";

	@Inject
	public CourseInstructorsDbSqliteImpl(ISqliteHelper databaseHelper) {
		super(databaseHelper);
	}

	@Override
	public String getCreateStatement() {
		// The courseInstructorId and sectionId columns carry no unique constraint, so the same
		// pair can be inserted more than once; fetchCourseInstructor then returns only the first
		// matching row.
		return "create table if not exists " + DATABASE_TABLE + " ("
				+ "_id integer primary key autoincrement, "
				+ KEY_COURSE_INSTRUCTOR_ID + " integer, "
				+ KEY_SECTION_ID + " integer, "
				+ KEY_TYPE + " text, "
				+ KEY_FIRST_NAME + " text, "
				+ KEY_LAST_NAME + " text, "
				+ KEY_EMAIL_ADDRESS + " text, "
				+ KEY_PHONE_NUMBER + " text, "
				+ KEY_PHONE_EXTENSION + " text);";
	}

	@Override
	public String getDropStatement() {
		return "drop table if exists " + DATABASE_TABLE + ";";
	}

	@Override
	public void clear() {
		delete(DATABASE_TABLE);
	}

	/**
	 * Created on the first addCourseInstructor call and reused by every later one. Its column
	 * indexes are resolved only once.
	 */
	private CourseInstructorInsertHelper insertHelper;

	/**
	 * Wraps Android's DatabaseUtils.InsertHelper for this table and keeps the column positions
	 * found at construction, so each Insert only binds values and executes.
	 */
	protected final class CourseInstructorInsertHelper {
		private DatabaseUtils.InsertHelper insertHelper;
		private int courseInstructorIdColumnIndex;
		private int sectionIdColumnIndex;
		private int typeColumnIndex;
		private int firstNameColumnIndex;
		private int lastNameColumnIndex;
		private int emailAddressColumnIndex;
		private int phoneNumberColumnIndex;
		private int phoneExtensionColumnIndex;

		public CourseInstructorInsertHelper() {
			this.insertHelper = new DatabaseUtils.InsertHelper(getSqliteHelper().getDb(),
					DATABASE_TABLE);

			this.courseInstructorIdColumnIndex = insertHelper
					.getColumnIndex(KEY_COURSE_INSTRUCTOR_ID);
			this.sectionIdColumnIndex = insertHelper
					.getColumnIndex(KEY_SECTION_ID);
			this.typeColumnIndex = insertHelper.getColumnIndex(KEY_TYPE);
			this.firstNameColumnIndex = insertHelper
					.getColumnIndex(KEY_FIRST_NAME);
			this.lastNameColumnIndex = insertHelper
					.getColumnIndex(KEY_LAST_NAME);
			this.emailAddressColumnIndex = insertHelper
					.getColumnIndex(KEY_EMAIL_ADDRESS);
			this.phoneNumberColumnIndex = insertHelper
					.getColumnIndex(KEY_PHONE_NUMBER);
			this.phoneExtensionColumnIndex = insertHelper
					.getColumnIndex(KEY_PHONE_EXTENSION);
		}

		protected long Insert(CourseInstructor courseInstructor) {
			// prepareForInsert has to start every row because it clears the previous row's
			// bindings; without it, values bound for an earlier instructor could carry into this
			// one.
			insertHelper.prepareForInsert();
			insertHelper.bind(courseInstructorIdColumnIndex,
					courseInstructor.getId());
			insertHelper
					.bind(sectionIdColumnIndex, courseInstructor.getSectionId());
			insertHelper.bind(typeColumnIndex, courseInstructor.getType());
			insertHelper.bind(firstNameColumnIndex,
					courseInstructor.getFirstName());
			insertHelper.bind(lastNameColumnIndex,
					courseInstructor.getLastName());
			insertHelper.bind(emailAddressColumnIndex,
					courseInstructor.getEmailAddress());
			insertHelper.bind(phoneNumberColumnIndex,
					courseInstructor.getPhoneNumber());
			insertHelper.bind(phoneExtensionColumnIndex,
					courseInstructor.getPhoneExtension());
			// execute returns the new row's SQLite row id, or -1 if the insert failed, and
			// addCourseInstructor passes that value back unchanged.
			return insertHelper.execute();
		}
	}

	@Override
	public long addCourseInstructor(CourseInstructor courseInstructor) {
		// The helper is created on the first call rather than in the constructor, so its column
		// lookups run when the first row is added, not when the singleton is built; every later
		// call reuses it.
		if (insertHelper == null) insertHelper = new CourseInstructorInsertHelper();
		
		return insertHelper.Insert(courseInstructor);
	}

	@Override
	public List<CourseInstructor> fetchAll() {
		List<CourseInstructor> result = new ArrayList<CourseInstructor>();

		// KEY_LAST_NAME is the ordering argument, so the list comes back sorted by last name; an
		// empty table yields an empty list, not null.
		Cursor cursor = query(DATABASE_TABLE, KEY_LAST_NAME);

		// Column positions are taken from this cursor once, before the loop, and reused for every
		// row.
		CourseInstructorCursorHelper courseInstructorCursorHelper = new CourseInstructorCursorHelper(cursor);
		while (cursor.moveToNext()) {
			result.add(courseInstructorCursorHelper.Get(cursor));
		}
		cursor.close();
		
		return result;
	}

	@Override
	public CourseInstructor[] fetchPerCourse(long sectionId) {
		Cursor cursor = query(DATABASE_TABLE, KEY_SECTION_ID
				+ "=?", getSelectionArgs(sectionId), KEY_LAST_NAME);

		// The array is sized from the cursor's row count and filled in cursor order, so no slot
		// stays null; a section with no instructors gives a zero-length array, not null.
		CourseInstructor[] courseInstructors = new CourseInstructor[cursor.getCount()];

		CourseInstructorCursorHelper courseInstructorCursorHelper = new CourseInstructorCursorHelper(cursor);
		int courseInstructorCount = 0;
		while (cursor.moveToNext()) {
			courseInstructors[courseInstructorCount] = courseInstructorCursorHelper.Get(cursor);
			courseInstructorCount++;
		}
		cursor.close();
		
		return courseInstructors;
	}

	@Override
	public CourseInstructor fetchCourseInstructor(long courseInstructorId, long sectionId) {
		CourseInstructor courseInstructor = null;
		
		// Both ids must match; if several rows match, only the first one the cursor yields is
		// used, and null is returned when none match.
		Cursor cursor = query(DATABASE_TABLE, KEY_COURSE_INSTRUCTOR_ID
				+ "=? AND " + KEY_SECTION_ID + "=?", getSelectionArgs(
				courseInstructorId, sectionId));

		if (cursor.moveToNext()) {
			courseInstructor = getCourseInstructor(cursor);
		}
		cursor.close();

		return courseInstructor;
	}

	/**
	 * Looks up each column position on every call, unlike CourseInstructorCursorHelper, which
	 * resolves them once per cursor and so costs less when many rows are read. Reads only the
	 * cursor's current row.
	 */
	private CourseInstructor getCourseInstructor(Cursor cursor) {
		CourseInstructor courseInstructor = new CourseInstructor();
		courseInstructor.setId(cursor.getLong(cursor
				.getColumnIndex(KEY_COURSE_INSTRUCTOR_ID)));
		courseInstructor.setSectionId(cursor.getLong(cursor
				.getColumnIndex(KEY_SECTION_ID)));
		courseInstructor.setType(cursor.getString(cursor
				.getColumnIndex(KEY_TYPE)));
		courseInstructor.setFirstName(cursor.getString(cursor
				.getColumnIndex(KEY_FIRST_NAME)));
		courseInstructor.setLastName(cursor.getString(cursor
				.getColumnIndex(KEY_LAST_NAME)));
		courseInstructor.setEmailAddress(cursor.getString(cursor
				.getColumnIndex(KEY_EMAIL_ADDRESS)));
		courseInstructor.setPhoneNumber(cursor.getString(cursor
				.getColumnIndex(KEY_PHONE_NUMBER)));
		courseInstructor.setPhoneExtension(cursor.getString(cursor
				.getColumnIndex(KEY_PHONE_EXTENSION)));

		return courseInstructor;
	}

	/**
	 * Caches column positions from the cursor given to the constructor; Get must receive that same
	 * cursor, or one with the same columns, already moved onto a row.
	 */
	protected final class CourseInstructorCursorHelper {
		private int courseInstructorIdColumnIndex;
		private int sectionIdColumnIndex;
		private int typeColumnIndex;
		private int firstNameColumnIndex;
		private int lastNameColumnIndex;
		private int emailAddressColumnIndex;
		private int phoneNumberColumnIndex;
		private int phoneExtensionColumnIndex;

		public CourseInstructorCursorHelper(Cursor cursor) {
			this.courseInstructorIdColumnIndex = cursor.getColumnIndex(KEY_COURSE_INSTRUCTOR_ID);
			this.sectionIdColumnIndex = cursor.getColumnIndex(KEY_SECTION_ID);
			this.typeColumnIndex = cursor.getColumnIndex(KEY_TYPE);
			this.firstNameColumnIndex = cursor.getColumnIndex(KEY_FIRST_NAME);
			this.lastNameColumnIndex = cursor.getColumnIndex(KEY_LAST_NAME);
			this.emailAddressColumnIndex = cursor.getColumnIndex(KEY_EMAIL_ADDRESS);
			this.phoneNumberColumnIndex = cursor.getColumnIndex(KEY_PHONE_NUMBER);
			this.phoneExtensionColumnIndex = cursor.getColumnIndex(KEY_PHONE_EXTENSION);
		}
		
		protected CourseInstructor Get(Cursor cursor) {
			CourseInstructor courseInstructor = new CourseInstructor();
			courseInstructor.setId(cursor.getLong(courseInstructorIdColumnIndex));
			courseInstructor.setSectionId(cursor.getLong(sectionIdColumnIndex));
			courseInstructor.setType(cursor.getString(typeColumnIndex));
			courseInstructor.setFirstName(cursor.getString(firstNameColumnIndex));
			courseInstructor.setLastName(cursor.getString(lastNameColumnIndex));
			courseInstructor.setEmailAddress(cursor.getString(emailAddressColumnIndex));
			courseInstructor.setPhoneNumber(cursor.getString(phoneNumberColumnIndex));
			courseInstructor.setPhoneExtension(cursor.getString(phoneExtensionColumnIndex));

			return courseInstructor;
		}		
	}	
}
