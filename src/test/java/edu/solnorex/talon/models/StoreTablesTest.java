/*
 * Writes a version-1 database under the configured name, whose courses table lacks lmsTypeId, then
 * takes ICoursesDb from the injector so that opening the store upgrades the file. Storing a course
 * with a Canvas LMS type and reading it back passes only if the upgraded table has that column.
 */
package edu.solnorex.talon.models;

import static edu.solnorex.talon.JobTestSupport.inject;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.helpers.IConfig;

/**
 * A phone upgraded from the old databaseVersion gets the stores' tables with their new columns.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTablesTest {

	@Test
	public void anUpgradeReplacesTheOldTablesWithTheNewColumns() {
		Application application = RuntimeEnvironment.getApplication();
		IConfig config = inject(IConfig.class);
		// A database of version 1, whose courses table lacks lmsTypeId.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(application.getDatabasePath(config.getDatabaseName()), null);
		old.execSQL("create table courses (_id integer primary key autoincrement, courseId integer, lmsId integer)");
		// Closing before the injection lets the store open the file itself and find version 1.
		old.setVersion(1);
		old.close();

		ICoursesDb courses = inject(ICoursesDb.class);
		Course course = new Course();
		course.setLmsId(77);
		course.setLmsTypeId(Course.LmsTypesEnum.Canvas);
		courses.addCourse(course);

		assertEquals(Course.LmsTypesEnum.Canvas, courses.fetchCourseByLmsId(77).getLmsTypeId());
	}
}
