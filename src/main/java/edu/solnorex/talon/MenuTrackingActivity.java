/*
 * Base activity that builds the options menu and turns its items into screen starts through the
 * injected starter. onCreateOptionsMenu picks the menu from the two flags and the course at hand.
 * onPrepareOptionsMenu hides items per screen and per profile. onOptionsItemSelected puts the
 * course and unit extras on the starter before it starts the target screen. trackClick reports
 * button taps under the interaction category.
 */
package edu.solnorex.talon;

import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.telritia.ui.talon.helpers.IActivityStarter;

import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseHierarchyUnit;
import edu.solnorex.talon.helpers.ISessionHandler;

/**
 * Base of the screens with the options menu: the main menu, or the course menu while the
 * course-submenu flag is set. The flags are read when the menu is built, so they may be set after
 * onCreate; a disabled menu is never shown.
 */
public class MenuTrackingActivity extends ActionBarActivity
{
	/**
	 * Subclasses share this starter; the menu handlers put extras on it first and start the screen
	 * last, and any reuse should keep that order.
	 */
	@Inject protected IActivityStarter activityStarter;
	/**
	 * Supplies the profile whose faculty flag picks the contacts screen and hides the gradebook.
	 */
	@Inject private ISessionHandler menuSessionHandler;

	/**
	 * Both flags default to false, so a subclass that sets neither gets the main menu.
	 */
	private boolean courseSubMenuFlag = false;
	private boolean menuDisabledFlag = false;
	private Course menuCourse;

	public void setCourseSubMenuFlag(boolean value)
	{
		this.courseSubMenuFlag = value;
	}

	public boolean getCourseSubMenuFlag()
	{
		return courseSubMenuFlag;
	}

	public void setMenuCourse(Course course)
	{
		this.menuCourse = course;
	}

	/**
	 * May be null: only the course screens set it.
	 */
	public Course getMenuCourse()
	{
		return menuCourse;
	}

	public void setMenuDisabledFlag(boolean value)
	{
		this.menuDisabledFlag = value;
	}

	/**
	 * The label is the view's text, or else its content description.
	 */
	public void trackClick(View v)
	{
		// For example, a Button reading "Save" gives "Save" and an ImageButton with only a
		// description gives that description. A view with neither gives an empty label rather than
		// null.
		CharSequence label = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
		trackClick(v, label != null ? label.toString() : "");
	}

	public void trackClick(View v, String label)
	{
		// Reports the tap with action "Button" and value 0, under the interaction category from
		// the string resources.
		trackClick(getString(R.string.GACategoryInteraction), "Button", label, 0);
	}

	/**
	 * The drawable is looked up again each time, so after a configuration change the view gets the
	 * one of the current configuration.
	 */
	protected void drawPortOrLandBackground(Resources r, View v)
	{
		v.setBackgroundDrawable(r.getDrawable(R.drawable.login_background));
	}

	/**
	 * The course a course menu item opens: the one set for the menu, else the screen's "course"
	 * extra.
	 */
	private Course getCourseForMenu()
	{
		// The explicit course wins, so a screen can show the menu for a course other than the one
		// in its intent.
		if (menuCourse != null)
		{
			return menuCourse;
		}
		// Null when the screen was started without a "course" extra.
		return (Course) getIntent().getSerializableExtra("course");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false keeps the menu from being shown at all, and nothing is inflated.
		if (menuDisabledFlag)
		{
			return false;
		}
		// Without a course the course items would have nothing to open, so the main menu is used
		// even when the flag is set.
		if (courseSubMenuFlag && getCourseForMenu() != null)
		{
			getMenuInflater().inflate(R.menu.course, menu);
		}
		else
		{
			getMenuInflater().inflate(R.menu.main, menu);
		}
		return true;
	}

	/**
	 * Refresh shows only on the screens that handle it: they override this method.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem refresh = menu.findItem(R.id.menu_refresh);
		if (refresh != null)
		{
			// Hidden here so the item stays invisible on every screen that does not override this
			// method.
			refresh.setVisible(false);
		}
		// Faculty have no gradebook, as in the slide menu.
		MenuItem gradebook = menu.findItem(R.id.menu_course_gradebook);
		if (gradebook != null)
		{
			gradebook.setVisible(!menuSessionHandler.getProfile().isFaculty());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		// Looked up once for every item, but only the course items use it; it may be null while
		// the main menu is showing.
		Course course = getCourseForMenu();
		if (itemId == R.id.menu_home)
		{
			activityStarter.startActivity(LandingPageActivity.class);
		}
		else if (itemId == R.id.menu_news)
		{
			activityStarter.startActivity(AlertsActivity.class);
		}
		else if (itemId == R.id.menu_contacts)
		{
			if (menuSessionHandler.getProfile().isFaculty())
			{
				activityStarter.startActivity(FacultyContactsActivity.class);
			}
			else
			{
				activityStarter.startActivity(StudentContactsActivity.class);
			}
		}
		else if (itemId == R.id.menu_help)
		{
			activityStarter.startActivity(HelpCenterActivity.class);
		}
		else if (itemId == R.id.menu_profile)
		{
			activityStarter.startActivity(ProfileActivity.class);
		}
		else if (itemId == R.id.menu_course_week)
		{
			// Each course item puts its extras before startActivity so that the started screen
			// receives them.
			activityStarter.putExtra("course", course);
			// An explicit null "unit" is sent rather than leaving the extra out.
			activityStarter.putExtra("unit", null);
			activityStarter.startActivity(WeekViewActivity.class);
		}
		else if (itemId == R.id.menu_course_gradebook)
		{
			activityStarter.putExtra("course", course);
			activityStarter.startActivity(GradebookActivity.class);
		}
		else if (itemId == R.id.menu_course_announcements)
		{
			activityStarter.putExtra("course", course);
			activityStarter.startActivity(AnnouncementsActivity.class);
		}
		else if (itemId == R.id.menu_course_cafe)
		{
			activityStarter.putExtra("course", course);
			// The course cafe opens on the common unit (id 0), not on a week.
			activityStarter.putExtra("unit", CourseHierarchyUnit.getCommonUnit());
			activityStarter.startActivity(CourseQuestionsActivity.class);
		}
		else
		{
			// Ids not matched above go to the parent, which decides whether they are handled.
			return super.onOptionsItemSelected(item);
		}
		// True tells Android that the selection was consumed.
		return true;
	}
}
