/*
 * Adds a sliding navigation menu to activities built on it. When a subclass sets its layout, the
 * session profile is cached and the menu entries are wired. Each resume closes the menu, restores
 * the course sub-menu state, reloads current courses in the background and refreshes the profile
 * entry. Opening slides the main view left until only the menu button and its shadow stay on
 * screen, then lays the view out at that offset; an overlay view then turns a tap into a close.
 * The menu has a main tray and a course tray, swapped by fading, and menuOut and subMenuOut track
 * what is open so the Back key can close it.
 */
package edu.solnorex.talon;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.contracts.Course;
import edu.solnorex.talon.contracts.CourseHierarchyUnit;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.models.ICoursesDb;
import edu.solnorex.talon.services.ICoursesClient;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.helpers.AlertBuilderButton;
import com.telritia.ui.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IProfilePictureStorage;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import edu.solnorex.talon.helpers.LogoutHandler;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.MenuCourseAdapter;
import edu.solnorex.talon.widget.DropShadowLinearLayout;
import edu.solnorex.talon.widget.LinearListView;

import java.util.List;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;
import roboguice.inject.ResourcesProvider;

/**
 * Subclasses must call setContentView with a layout that holds the menu, main view, overlay and
 * tray ids looked up below, since every lookup here assumes they exist.
 */
public class SlideMenuTrackingActivity extends MenuTrackingActivity {

	@Inject
	protected ISessionHandler sessionHandler;

	@Inject
	protected IActivityStarter activityStarter;

	@Inject
	protected IProfilePictureStorage profilePictureStorage;

	@Inject
	protected IProgressDialogBuilder progressBuilder;

	@Inject
	protected ICoursesDb coursesStorage;

	@Inject
	protected LayoutInflater layoutInflater;

	@Inject
	protected ICoursesClient coursesClient;

	@Inject
	protected ErrorHandler errorhandler;

	@Inject
	protected ResourcesProvider resourcesProvider;

	@Inject
	protected LogoutHandler logoutHelper;

	@Inject
	protected IAlertBuilder alertBuilder;

	@Inject
	protected MenuCourseAdapter menuCourseAdapter;

	@InjectView(R.id.profileName)
	protected TextView profileName;

	@InjectView(R.id.menuButton)
	protected ImageView menuButton;

	@InjectView(R.id.menuScrollView)
	protected ScrollView menuScrollView;

	@InjectView(R.id.mainView)
	protected DropShadowLinearLayout mainView;

	@InjectView(R.id.content)
	protected ViewGroup contentView;

	@InjectView(R.id.menuView)
	protected LinearLayout menu;

	@InjectResource(R.anim.fadein)
	protected AlphaAnimation fadeIn;

	@InjectResource(R.anim.fadeout)
	protected AlphaAnimation fadeOut;

	private LinearListView menuCourseList;
	/**
	 * True while the main view is slid aside; onKeyDown reads it so Back closes the menu instead
	 * of leaving the screen.
	 */
	public boolean menuOut = false;
	/**
	 * True while the course tray replaces the main tray, so Back first returns to the main tray.
	 */
	public boolean subMenuOut = false;
	/**
	 * Cached in setContentView; setupProfileItem reads it, so a layout must be set before onResume
	 * runs.
	 */
	private Authenticate profile;

	private static final int SIGNOUT_YES_MESSAGE_ID = 1;
	private static final int RESET_MENU = 2;
	/**
	 * Handles two message codes, the sign-out confirmation and a request to restore the sub-menu
	 * state; other codes are ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SIGNOUT_YES_MESSAGE_ID) {
				// clear everything out
				stopAllTasks();
				// remove it all!
				logoutHelper.clearData(new Runnable() {
					@Override
					public void run() {
						// Runs once local data is cleared; the flags start the login screen as a
						// fresh task that replaces the current one, and skipStatusCall is passed
						// as true.
						Intent intent = intentProxy.getIntent(
								LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.putExtra("skipStatusCall", true);
						activityStarter.startActivity(intent);
						
						finish();
					}
				});
			}
			else if (msg.what == RESET_MENU)
				resetSubMenu();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("unchecked")
	public void updateMenuCourses() {
		// execute returns the task itself, which is registered with addTask; onPostExecute removes
		// it again with removeTask.
		addTask(new MenuCourseTask().execute());
	}

	/**
	 * Menu wiring happens here rather than in onCreate because the injected menu views belong to
	 * the layout and exist only once it is set.
	 */
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		profile = sessionHandler.getProfile();
		initializeMenuView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closing the menu first means a screen the user returns to shows it closed; resetMenu
		// already ends with resetSubMenu.
		resetMenu();
		resetSubMenu();
		updateMenuCourses();
		setupProfileItem();
	}

	void setupProfileItem() {
		String title = profile.getFirstName();
		if (title == null || title.length() == 0) {
			title = "Profile";
		}
		// Builds a possessive label from the first name: James gives James' Profile and Anna gives
		// Anna's Profile; a null or empty name is replaced before the suffix is added.
		title += title.endsWith("s") || title.endsWith("S") ? "' Profile"
				: "'s Profile";
		profileName.setText(title);

		ImageView profileImage = (ImageView) menu.findViewById(
				R.id.profileImage);

		// The picture held by the application object is used when present; when it is null the
		// bundled placeholder drawable is shown.
		Bitmap bitmap = ((TalonApplication) getApplication()).getProfilePic();

		if (bitmap != null)
			profileImage.setImageBitmap(bitmap);
		else
			profileImage.setImageDrawable(resourcesProvider.get().getDrawable(
					R.drawable.profile_image));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the menu is out: an open course tray fades back to the main
		// tray first, otherwise the whole menu slides closed.
		if (keyCode == KeyEvent.KEYCODE_BACK && menuOut) {
			if (subMenuOut) {
				hideSubMenu(true);
			} else {
				animateMenu();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initializeMenuView() {
		// The menu starts invisible under the main view and becomes visible only when an opening
		// animation starts.
		menu.setVisibility(View.INVISIBLE);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A left edge at or past zero means the main view is in place, so the menu is
				// closed.
				boolean menuWillSlideOut = mainView.getLeft() >= 0;

				// The menu toggles on every click except a click on the content view while the
				// menu is closed; the profile label is refreshed before each toggle.
				if (!menuWillSlideOut || !v.equals(contentView)) {
					setupProfileItem();
					animateMenu();
				}
			}
		};

		menuButton.setOnClickListener(clickListener);

		setupMenuContents();
	}

	private void animateMenu() {
		// A negative left edge means the main view is already slid aside, so this call closes the
		// menu; otherwise it opens it.
		boolean shouldHideMenu = !(mainView.getLeft() >= 0);

		int menuWidth = mainView.getWidth();
		// margin is the strip left on screen, menu button plus shadow: with a 480 px view, a 60 px
		// button and a 10 px shadow, opening slides 410 px left and leaves 70 px visible.
		int margin = menuButton.getWidth() + mainView.getShadowWidth();

		TranslateAnimation slideAnimation;

		// menuOut changes as soon as the animation is set up, not when it ends.
		if (shouldHideMenu) {
			slideAnimation = new TranslateAnimation(0, (menuWidth - margin), 0, 0);
			menuOut = false;
		} else {
			slideAnimation = new TranslateAnimation(0, (-menuWidth + margin), 0, 0);
			menuOut = true;
		}

		slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		final boolean showMenu = !shouldHideMenu;
		slideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The menu is revealed and scrolled to the top as the slide begins, so it shows
				// under the moving view.
				if (showMenu) {
					menu.setVisibility(View.VISIBLE);
					menuScrollView.scrollTo(0, 0);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Moves the view to its final position for real, since the animation alone only
				// draws it offset; the overlay is armed when opening and cleared when closing.
				resetMainViewLayout(showMenu);
				enableHiddenView(showMenu);

				if (!showMenu)
					enableHiddenView(false);

				// Closing also runs resetMenu, which hides the menu and restores the tray state.
				if (!showMenu)
					resetMenu();

				// The layout now holds the offset, so the filled-after transform is cleared;
				// otherwise the view would be drawn shifted twice.
				mainView.clearAnimation();
			}
		});

		// The slide takes 250 ms; setFillAfter keeps the last frame until onAnimationEnd lays the
		// view out.
		slideAnimation.setDuration(250);
		slideAnimation.setFillAfter(true);

		mainView.startAnimation(slideAnimation);
	}

	private void resetMainViewLayout(boolean shouldBeShown) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mainView
				.getLayoutParams();
		if (shouldBeShown) {
			// Open position spans from -(width - button - shadow) to button + shadow, e.g. -410 to
			// 70 with the numbers above.
			mainView.layout(
					-mainView.getWidth() + menuButton.getWidth()
							+ mainView.getShadowWidth(), 0,
					menuButton.getWidth() + mainView.getShadowWidth(),
					mainView.getHeight());

			// The margins are set to match, so a later layout pass keeps the view offset rather
			// than moving it back.
			int margin = mainView.getWidth() - menuButton.getWidth()
					- mainView.getShadowWidth();
			params.leftMargin = -margin;
			params.rightMargin = margin;
		} else {
			mainView.layout(0, 0, mainView.getWidth(), mainView.getHeight());
			params.leftMargin = 0;
			params.rightMargin = 0;
		}
	}

	/**
	 * While the menu is open, the hiddenView view swallows every touch and turns a finger lift
	 * into a menu button click, which closes the menu; passing false removes that listener.
	 */
	private void enableHiddenView(boolean shouldSetOnBackClickListener) {
		final View hiddenView = findViewById(R.id.hiddenView);
		final View menuButton = findViewById(R.id.menuButton);
		if (shouldSetOnBackClickListener) {
			hiddenView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						menuButton.performClick();
					}
					// Returning true consumes down and move events too, so nothing under the
					// overlay reacts.
					return true;
				}
			});
		} else {
			hiddenView.setOnTouchListener(null);
		}
	}

	private void setSelectedItem(View view) {
		setSelectedItem(view, true);
	}

	/**
	 * Selected items get the red background and others the blue one; padding of 15 dp left and 5
	 * dp right is applied in both cases, converted to pixels (30 and 10 px at a density of 2).
	 */
	private void setSelectedItem(View view, Boolean shouldSelect) {
		if (shouldSelect) {
			view.setBackgroundColor(getResources().getColor(
					R.color.uagc_arizona_red));
		} else {
			view.setBackgroundColor(getResources().getColor(
					R.color.uagc_arizona_blue));
		}
		Resources r = getResources();
		float leftPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				15, r.getDisplayMetrics());
		float rightPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				5, r.getDisplayMetrics());
		view.setPadding(Math.round(leftPadding), 0, Math.round(rightPadding), 0);
	}

	/**
	 * Each main-menu entry starts its activity on click and is highlighted when the running
	 * activity is exactly that class; a subclass of it does not match.
	 */
	private void setupStandardMenuItem(View view,
			final Class<? extends Activity> activityToStart) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityStarter.startActivity(activityToStart);
			}
		});

		if (getClass().equals(activityToStart)) {
			setSelectedItem(view);
		}
	}

	private void setupStandardMenuItem(int resourceId,
			final Class<? extends Activity> activityToStart) {
		View view = menu.findViewById(resourceId);
		setupStandardMenuItem(view, activityToStart);
	}

	private void setupMenuContents() {
		this.menuCourseList = (LinearListView) menu.findViewById(
				R.id.navCourseList);

		setupStandardMenuItem(R.id.profileDetails, ProfileActivity.class);
		setupStandardMenuItem(R.id.navHomeButton, LandingPageActivity.class);
		setupStandardMenuItem(R.id.navNewsAlertsButton, AlertsActivity.class);

		Class<? extends Activity> contactsActivity;
		// The contacts entry opens the faculty or the student contacts screen depending on the
		// profile's faculty flag.
		if (sessionHandler.getProfile().isFaculty()) {
			contactsActivity = FacultyContactsActivity.class;
		} else {
			contactsActivity = StudentContactsActivity.class;
		}

		setupStandardMenuItem(R.id.navContactsButton, contactsActivity);
		setupStandardMenuItem(R.id.navPastCoursesButton,
				PastCoursesActivity.class);
		setupStandardMenuItem(R.id.navFutureCoursesButton,
				FutureCoursesActivity.class);
		setupStandardMenuItem(R.id.navHelpCenterButton,
				HelpCenterActivity.class);

		TextView signOutButton = (TextView) menu.findViewById(
				R.id.navSignOutButton);
		signOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// reset the menu first, then show the sign out dialog shortly after
				resetMenu();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						alertBuilder.SetTitle("Sign Out");
						alertBuilder.SetMessage("Are you sure you want to sign out?");
						// Yes carries SIGNOUT_YES_MESSAGE_ID to handler, which performs the
						// sign-out; No carries no message.
						alertBuilder.SetButtons(
								new AlertBuilderButton("Yes", handler, SIGNOUT_YES_MESSAGE_ID),
								new AlertBuilderButton("No"));
						alertBuilder.ShowModal();
					}
				}, 100);

					}
		});
	}

	/**
	 * Opens the course tray, animated, for the course returned by getMenuCourse.
	 */
	public void showSubMenu() {
		showSubMenu(getMenuCourse());
	}

	/**
	 * Restores the trays without animation from the course sub-menu flag, so screens that set the
	 * flag reopen on the course tray.
	 */
	public void resetSubMenu() {
		LinearLayout mainTray = (LinearLayout) findViewById(
				R.id.main_menu_wrapper);
		LinearLayout courseTray = (LinearLayout) findViewById(
				R.id.course_submenu);
		// open the current course tray without animation
		if (getCourseSubMenuFlag()) {
			mainTray.setVisibility(View.GONE);
			courseTray.setVisibility(View.VISIBLE);
			showSubMenu(getMenuCourse(), false);
		} else {
			courseTray.setVisibility(View.GONE);
			mainTray.setVisibility(View.VISIBLE);
			hideSubMenu(false);
		}
	}

	public void showSubMenu(Course course) {
		showSubMenu(course, true);
	}

	/**
	 * An item is selected when the running activity is its target and either no menu course is set
	 * or the menu course has the same LMS id and section id as the shown course; every other item
	 * is painted unselected, which clears an earlier highlight.
	 */
	private void setupSubMenuItem(int resourceId, View.OnClickListener clickListener,
			Class<? extends Activity> activityToStart, Course course) {
		View view = findViewById(R.id.course_submenu).findViewById(
				resourceId);
		view.setOnClickListener(clickListener);

		if (getClass().equals(activityToStart) && getMenuCourse() == null) {
			setSelectedItem(view);
		} else if (getMenuCourse() != null
				&& getMenuCourse().getLmsId() == course.getLmsId()
				&& getMenuCourse().getSectionId() == course.getSectionId()
				&& getClass().equals(activityToStart)) {
			setSelectedItem(view);
		} else {
			setSelectedItem(view, false);
		}
	}

	/**
	 * With shouldAnimate false the end state is the same, without fades; resetSubMenu uses that
	 * path.
	 */
	public void showSubMenu(final Course course, boolean shouldAnimate) {
		// Set first so Back handling sees the course tray as open even while it fades in.
		subMenuOut = true;
		final View courseSubmenu = findViewById(R.id.course_submenu);

		TextView id = (TextView) courseSubmenu.findViewById(
				R.id.subMenuCourseId);

		TextView name = (TextView) courseSubmenu.findViewById(
				R.id.subMenuCourseName);

		TextView gradeBook = (TextView) courseSubmenu.findViewById(
				R.id.subMenuGradebookButton);

		View backButton = courseSubmenu.findViewById(R.id.backButton);

		name.setText(course.getName());

		id.setText(course.getCode());

		// Each entry passes the course as the course extra and uses FLAG_ACTIVITY_CLEAR_TOP; the
		// week view sets unit to null, while the questions entry sets it to the common unit.
		setupSubMenuItem(R.id.subMenuWeekViewButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityStarter.putExtra("course", course);
				activityStarter.putExtra("unit", null);
				activityStarter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activityStarter.startActivity(WeekViewActivity.class);
			}
		}, WeekViewActivity.class, course);

		// Faculty get no gradebook entry; its view is hidden instead of wired.
		if (sessionHandler.getProfile().isFaculty()) {
			gradeBook.setVisibility(View.GONE);
		} else {
			setupSubMenuItem(R.id.subMenuGradebookButton, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activityStarter.putExtra("course", course);
					activityStarter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activityStarter.startActivity(GradebookActivity.class);

				}
			}, GradebookActivity.class, course);
		}

		setupSubMenuItem(R.id.subMenuAnnouncementButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityStarter.putExtra("course", course);
				activityStarter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activityStarter.startActivity(AnnouncementsActivity.class);

			}
		}, AnnouncementsActivity.class, course);

		setupSubMenuItem(R.id.subMenuCafeButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityStarter.putExtra("course", course);
				activityStarter.putExtra("unit",
						CourseHierarchyUnit.getCommonUnit());
				activityStarter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activityStarter.startActivity(CourseQuestionsActivity.class);
			}
		}, CourseQuestionsActivity.class, course);

		setupSubMenuItem(R.id.subMenuCourseDescriptionButton,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activityStarter.putExtra("course", course);
						activityStarter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activityStarter.startActivity(CurrentCourseDescriptionActivity.class);
					}
				}, CurrentCourseDescriptionActivity.class, course);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSubMenu(true);
			}
		});

		LinearLayout mainTray = (LinearLayout) findViewById(
				R.id.main_menu_wrapper);
		// Visibility is set after each fade starts, so the animated and the direct path both end
		// with only the course tray visible.
		if (shouldAnimate)
			mainTray.startAnimation(fadeOut);
		mainTray.setVisibility(View.GONE);

		if (shouldAnimate)
			courseSubmenu.startAnimation(fadeIn);
		courseSubmenu.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the screen to the closed state without animation: layout reset, menu hidden, overlay
	 * off, scroll at top, then trays restored from the sub-menu flag.
	 */
	public void resetMenu() {
		resetMainViewLayout(false);
		menu.setVisibility(View.INVISIBLE);

		enableHiddenView(false);

		menuScrollView.scrollTo(0, 0);

		menuOut = false;

		resetSubMenu();
	}

	/**
	 * Reverses showSubMenu: fades the course tray out and the main tray in when animating, then
	 * clears subMenuOut.
	 */
	public void hideSubMenu(boolean shouldAnimate) {
		LinearLayout courseTray = (LinearLayout) findViewById(
				R.id.course_submenu);
		if (shouldAnimate)
			courseTray.startAnimation(fadeOut);
		courseTray.setVisibility(View.GONE);
		LinearLayout mainTray = (LinearLayout) findViewById(
				R.id.main_menu_wrapper);
		if (shouldAnimate)
			mainTray.startAnimation(fadeIn);
		mainTray.setVisibility(View.VISIBLE);
		subMenuOut = false;
	}

	/**
	 * Loads the courses of the current category on a worker thread and fills the menu course list
	 * on the UI thread.
	 */
	final class MenuCourseTask extends AsyncTask<Void, Void, Void> {
		List<Course> current;

		@Override
		protected Void doInBackground(final Void... unused) {
			current = coursesStorage.fetchByCategory("current");
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			menuCourseAdapter.setCurrentCourse(getMenuCourse());
			menuCourseAdapter.setData(current);

			// menuCourseList is assigned only in setupMenuContents, so it can still be null here.
			if (menuCourseList != null)
				menuCourseList.setAdapter(menuCourseAdapter);

			// Unregisters the task that updateMenuCourses added.
			removeTask(this);
		}
	}
}
