/*
 * Stores courses in a SQLite table and rebuilds them as Course objects with their instructors
 * attached. Inserts use a lazily created insert helper kept by this singleton and bind every field
 * of the course, with the LMS type written as its enum constant name. Reads build a cursor helper
 * per query, and its Get asks the injected ICourseInstructorsDb for the instructors whose section
 * id matches the course's. Each course read therefore runs a second query against the instructor
 * table, so that field must be injected before any read. Single lookups by course id, section id
 * or LMS id return the first match or null.
 */
package edu.solnorex.talon.models;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.helpers.ISqliteHelper;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class CoursesDbSqliteImpl extends SqliteAdapter implements ICoursesDb {

	public static final String DATABASE_TABLE = "courses";

	public static final String KEY_COURSE_ID = "courseId";
	public static final String KEY_CODE = "code";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_NAME = "name";
	public static final String KEY_LMS_ID = "lmsId";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_SECTION_ID = "sectionId";
	public static final String KEY_SECTION = "section";
	public static final String KEY_STATUS = "status";
	public static final String KEY_START_DATE = "startDate";
	public static final String KEY_END_DATE = "endDate";
	public static final String KEY_EXPECTED_END_DATE = "expectedEndDate";
	public static final String KEY_LETTER_GRADE_CODE = "letterGradeCode";
	public static final String KEY_LMS_TYPE_ID = "lmsTypeId";

	/**
	 * Field-injected, so it is filled in after the constructor runs; the constructor must not read
	 * courses, since Get calls this field.
	 */
	@Inject
	ICourseInstructorsDb courseInstructorStorage;

	@Inject
	public CoursesDbSqliteImpl(ISqliteHelper databaseHelper) {
		super(databaseHelper);
	}

	@Override
	public String getCreateStatement() {
		// lmsTypeId is declared text because it holds the enum constant's name; the date columns
		// are text too, so sorting on them compares strings.
		return "create table if not exists " + DATABASE_TABLE + " ("
				+ "_id integer primary key autoincrement, "
				+ KEY_COURSE_ID + " integer, "
				+ KEY_CODE + " text, "
				+ KEY_CATEGORY + " text, "
				+ KEY_NAME + " text, "
				+ KEY_LMS_ID + " integer, "
				+ KEY_DESCRIPTION + " text, "
				+ KEY_SECTION_ID + " integer, "
				+ KEY_SECTION + " text, "
				+ KEY_STATUS + " text, "
				+ KEY_START_DATE + " text, "
				+ KEY_END_DATE + " text, "
				+ KEY_EXPECTED_END_DATE + " text, "
				+ KEY_LETTER_GRADE_CODE + " text, "
				+ KEY_LMS_TYPE_ID + " text);";
	}

	@Override
	public String getDropStatement() {
		return "drop table if exists " + DATABASE_TABLE + ";";
	}

	@Override
	public void clear() {
		// Removes course rows only; instructor rows are cleared through their own store.
		delete(DATABASE_TABLE);
	}

	/**
	 * Created on the first addCourse call and reused for every later insert.
	 */
	private CourseInsertHelper insertHelper;

	/**
	 * Finds the positions of all fourteen columns once at construction; each Insert then binds the
	 * fourteen values and runs the statement.
	 */
	protected final class CourseInsertHelper {
		private DatabaseUtils.InsertHelper insertHelper;
		private int courseIdColumnIndex;
		private int codeColumnIndex;
		private int categoryColumnIndex;
		private int nameColumnIndex;
		private int lmsIdColumnIndex;
		private int descriptionColumnIndex;
		private int sectionIdColumnIndex;
		private int sectionColumnIndex;
		private int statusColumnIndex;
		private int startDateColumnIndex;
		private int endDateColumnIndex;
		private int expectedEndDateColumnIndex;
		private int letterGradeCodeColumnIndex;
		private int lmsTypeIdColumnIndex;

		public CourseInsertHelper() {
			this.insertHelper = new DatabaseUtils.InsertHelper(getSqliteHelper().getDb(),
					DATABASE_TABLE);

			this.courseIdColumnIndex = insertHelper
					.getColumnIndex(KEY_COURSE_ID);
			this.codeColumnIndex = insertHelper.getColumnIndex(KEY_CODE);
			this.categoryColumnIndex = insertHelper.getColumnIndex(KEY_CATEGORY);
			this.nameColumnIndex = insertHelper.getColumnIndex(KEY_NAME);
			this.lmsIdColumnIndex = insertHelper.getColumnIndex(KEY_LMS_ID);
			this.descriptionColumnIndex = insertHelper
					.getColumnIndex(KEY_DESCRIPTION);
			this.sectionIdColumnIndex = insertHelper
					.getColumnIndex(KEY_SECTION_ID);
			this.sectionColumnIndex = insertHelper.getColumnIndex(KEY_SECTION);
			this.statusColumnIndex = insertHelper.getColumnIndex(KEY_STATUS);
			this.startDateColumnIndex = insertHelper
					.getColumnIndex(KEY_START_DATE);
			this.endDateColumnIndex = insertHelper
					.getColumnIndex(KEY_END_DATE);
			this.expectedEndDateColumnIndex = insertHelper
					.getColumnIndex(KEY_EXPECTED_END_DATE);
			this.letterGradeCodeColumnIndex = insertHelper
					.getColumnIndex(KEY_LETTER_GRADE_CODE);
			this.lmsTypeIdColumnIndex = insertHelper.getColumnIndex(KEY_LMS_TYPE_ID);
		}

		protected long Insert(Course course) {
			insertHelper.prepareForInsert();
			insertHelper.bind(courseIdColumnIndex, course.getId());
			insertHelper.bind(codeColumnIndex, course.getCode());
			insertHelper.bind(categoryColumnIndex, course.getCategory());
			insertHelper.bind(nameColumnIndex, course.getName());
			insertHelper.bind(lmsIdColumnIndex, course.getLmsId());
			insertHelper.bind(descriptionColumnIndex, course.getDescription());
			insertHelper.bind(sectionIdColumnIndex, course.getSectionId());
			insertHelper.bind(sectionColumnIndex, course.getSection());
			insertHelper.bind(statusColumnIndex, course.getStatus());
			insertHelper.bind(startDateColumnIndex, course.getStartDate());
			insertHelper.bind(endDateColumnIndex, course.getEndDate());
			insertHelper.bind(expectedEndDateColumnIndex, course.getExpectedEndDate());
			insertHelper.bind(letterGradeCodeColumnIndex, course.getLetterGradeCode());
			// The LMS type is stored by name.
			insertHelper.bind(lmsTypeIdColumnIndex, course.getLmsTypeId() != null ? course.getLmsTypeId().name() : null);
			// Returns the new row id, or -1 if SQLite rejected the row.
			return insertHelper.execute();
		}
	}

	@Override
	public long addCourse(Course course) {
		// Built on the first addCourse call, so its column lookup happens then rather than when
		// the singleton is created.
		if (insertHelper == null) insertHelper = new CourseInsertHelper();
		
		return insertHelper.Insert(course);
	}

	@Override
	public Course fetchCourse(long courseId) {
		Course course = null;

		// courseId has no unique constraint in the create statement, so duplicates can exist; only
		// the first row the cursor yields is returned, and null when none match.
		Cursor cursor = query(DATABASE_TABLE, KEY_COURSE_ID + "=?",
				getSelectionArgs(courseId));

		CourseCursorHelper courseCursorHelper = new CourseCursorHelper(cursor);
		if (cursor.moveToNext()) {
			course = courseCursorHelper.Get(cursor);
		}
		cursor.close();

		return course;
	}

	@Override
	public Course fetchCourseBySectionId(long sectionId) {
		Course course = null;

		// Same first-match rule as fetchCourse, keyed on the section id column.
		Cursor cursor = query(DATABASE_TABLE, KEY_SECTION_ID + "=?",
				getSelectionArgs(sectionId));

		CourseCursorHelper courseCursorHelper = new CourseCursorHelper(cursor);
		if (cursor.moveToNext()) {
			course = courseCursorHelper.Get(cursor);
		}
		cursor.close();

		return course;
	}

	@Override
	public Course fetchCourseByLmsId(long lmsId) {
		Course course = null;

		// Same first-match rule again, keyed on the LMS id column.
		Cursor cursor = query(DATABASE_TABLE, KEY_LMS_ID + "=?",
				getSelectionArgs(lmsId));

		CourseCursorHelper courseCursorHelper = new CourseCursorHelper(cursor);
		if (cursor.moveToNext()) {
			course = courseCursorHelper.Get(cursor);
		}
		cursor.close();

		return course;
	}

	@Override
	public List<Course> fetchByCategory(String category) {
		List<Course> result = new ArrayList<Course>();
		
		// Sorted by start date, then by code as a tie-breaker, both compared as text; two courses
		// with the same start date come back with code ACC101 before BIO200.
		Cursor cursor = query(DATABASE_TABLE, KEY_CATEGORY + "=?", getSelectionArgs(category), KEY_START_DATE + ", " + KEY_CODE);
		
		CourseCursorHelper courseCursorHelper = new CourseCursorHelper(cursor);
		while (cursor.moveToNext()) {
			result.add(courseCursorHelper.Get(cursor));
		}
		cursor.close();
		
		return result;
	}
	
	/**
	 * Holds column positions for one cursor. Because Get also queries instructors, a
	 * fetchByCategory call that returns 5 courses runs 6 queries in all: one for the courses and
	 * one per course.
	 */
	protected final class CourseCursorHelper {
		private int courseIdColumnIndex;
		private int codeColumnIndex;
		private int categoryColumnIndex;
		private int nameColumnIndex;
		private int lmsIdColumnIndex;
		private int descriptionColumnIndex;
		private int sectionIdColumnIndex;
		private int sectionColumnIndex;
		private int statusColumnIndex;
		private int startDateColumnIndex;
		private int endDateColumnIndex;
		private int expectedEndDateColumnIndex;
		private int letterGradeCodeColumnIndex;
		private int lmsTypeIdColumnIndex;

		public CourseCursorHelper(Cursor cursor) {
			this.courseIdColumnIndex = cursor.getColumnIndex(KEY_COURSE_ID);
			this.codeColumnIndex = cursor.getColumnIndex(KEY_CODE);
			this.categoryColumnIndex = cursor.getColumnIndex(KEY_CATEGORY);
			this.nameColumnIndex = cursor.getColumnIndex(KEY_NAME);
			this.lmsIdColumnIndex = cursor.getColumnIndex(KEY_LMS_ID);
			this.descriptionColumnIndex = cursor.getColumnIndex(KEY_DESCRIPTION);
			this.sectionIdColumnIndex = cursor.getColumnIndex(KEY_SECTION_ID);
			this.sectionColumnIndex = cursor.getColumnIndex(KEY_SECTION);
			this.statusColumnIndex = cursor.getColumnIndex(KEY_STATUS);
			this.startDateColumnIndex = cursor.getColumnIndex(KEY_START_DATE);
			this.endDateColumnIndex = cursor.getColumnIndex(KEY_END_DATE);
			this.expectedEndDateColumnIndex = cursor.getColumnIndex(KEY_EXPECTED_END_DATE);		
			this.letterGradeCodeColumnIndex = cursor.getColumnIndex(KEY_LETTER_GRADE_CODE);
			this.lmsTypeIdColumnIndex = cursor.getColumnIndex(KEY_LMS_TYPE_ID);
		}
		
		protected Course Get(Cursor cursor) {
			Course course = new Course();
			course.setId(cursor.getLong(courseIdColumnIndex));
			course.setCode(cursor.getString(codeColumnIndex));
			course.setCategory(cursor.getString(categoryColumnIndex));
			course.setName(cursor.getString(nameColumnIndex));
			course.setLmsId(cursor.getLong(lmsIdColumnIndex));
			course.setDescription(cursor.getString(descriptionColumnIndex));
			course.setSectionId(cursor.getLong(sectionIdColumnIndex));
			course.setSection(cursor.getString(sectionColumnIndex));
			course.setStatus(cursor.getString(statusColumnIndex));
			course.setStartDate(cursor.getString(startDateColumnIndex));
			course.setEndDate(cursor.getString(endDateColumnIndex));
			course.setExpectedEndDate(cursor.getString(expectedEndDateColumnIndex));
			course.setLetterGradeCode(cursor.getString(letterGradeCodeColumnIndex));
			// Without the isNull check, valueOf would receive null and throw; a stored name must
			// match a LmsTypesEnum constant exactly, or valueOf throws IllegalArgumentException.
			if (!cursor.isNull(lmsTypeIdColumnIndex))
				course.setLmsTypeId(Course.LmsTypesEnum.valueOf(cursor.getString(lmsTypeIdColumnIndex)));
			// Instructors are matched on the course's section id, not its course id, so courses
			// that share a section id get the same instructors; with no match, a zero-length array
			// is set.
			course.setCourseInstructors(courseInstructorStorage.fetchPerCourse(course.getSectionId()));
			
			return course;
		}		
	}	
}
