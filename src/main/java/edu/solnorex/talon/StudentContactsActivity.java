/*
 * Shows the student contacts screen: it sets the layout, top bar and title, and clears the course
 * sub-menu flag so the slide menu reopens on its main tray. A loader stays up while a background
 * task fetches and stores contacts. When the task ends, the response goes to the error handler,
 * the list gets two fixed section titles, and the loader is hidden.
 */
package edu.solnorex.talon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import edu.solnorex.talon.contracts.Contact;
import edu.solnorex.talon.services.IContactsClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.errors.ErrorHandler;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.StudentContactAdapter;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class StudentContactsActivity extends SlideMenuTrackingActivity {

	@Inject
	protected StudentContactAdapter studentContactAdapter;

	@Inject
	protected IProgressDialogBuilder progressBuilder;
	@Inject
	protected ErrorHandler errorHandler;
	@Inject
	protected IContactsClient contactsClient;

	@InjectView(R.id.student_contacts_list)
	protected ListView studentContactsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_student);
		setTopTitle("Contacts");
		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP | ActionBarActivity.TopBar.TOP_TYPE_MENU);
		setCourseSubMenuFlag(false);
		progressBuilder.loadershow();
		addTask(new ContactsTask().execute());
	}

	public void onBackPressed() {
		super.onBackPressed();
		// After the default Back handling, the landing page is started with NEW_TASK and
		// CLEAR_TOP.
		Intent i = intentProxy.getIntent(LandingPageActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activityStarter.startActivity(i);
	}

	final class ContactsTask extends AsyncTask<Void, Void, ServiceResponse<?>> {
		@Override
		protected ServiceResponse<Contact[]> doInBackground(
				final Void... unused) {
			return contactsClient.FetchAndPersist();
		}

		@Override
		protected void onPostExecute(final ServiceResponse<?> response) {
			// The section titles are shown whatever the response held; the fetched contacts are
			// not read here.
			errorHandler.handleResponse(response);
			List<String> titles = new ArrayList<String>();
			titles.add("Instructors");
			titles.add("Advisors");

			studentContactAdapter.setData(titles);
			studentContactsList.setAdapter(studentContactAdapter);
			progressBuilder.loaderhide();
			removeTask(this);
		}
	}
}
