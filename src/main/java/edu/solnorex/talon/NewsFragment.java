/*
 * Lists news inside AlertsActivity. onCreate starts NewsTask, which fetches news remotely and
 * persists it. PopulateNewsTask reads the stored news into the adapter, both when the view appears
 * and after a successful fetch. Two flags gate updateLoader: remoteLoading marks a fetch still
 * pending, and fragmentLoaded marks a view ready for updates. Both flags are written only from
 * main-thread callbacks.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Alert;
import edu.solnorex.talon.exceptions.NewsReadingException;
import edu.solnorex.talon.models.IAlertsDb;
import edu.solnorex.talon.services.INewsClient;
import com.telritia.ui.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.AlertAdapter;

import java.util.List;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class NewsFragment extends TalonFragment {
	@Inject protected IProgressDialogBuilder progressBuilder;
	@Inject protected AlertAdapter newsAdapter;
	@Inject protected INewsClient newsClient;
	@Inject protected IAlertsDb alertsStorage;
	@Inject protected IAlertBuilder alertBuilder;
	@Inject protected IActivityStarter activityStarter;

	@InjectView(R.id.newsList) protected ListView newsList;
	@InjectView(R.id.noNewsLabel) protected TextView noNewsLabel;
	@InjectResource(R.string.newsExceptionMessage) protected String newsExceptionMessage;
	@InjectResource(R.string.genericErrorTitle) protected String newsExceptionTitle;

	/**
	 * Cleared when NewsTask finishes, whether the fetch failed or not.
	 */
	private boolean remoteLoading = true;
	private boolean fragmentLoaded = false;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fetch starts before any view exists. onCreate is not repeated when the view is
		// recreated, so each fragment instance fetches once.
		addTask(new NewsTask().execute());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_fragment, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((AlertsActivity) getActivity()).setTopTitle("News");
		newsList.setAdapter(newsAdapter);
		newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Alert clickedAlert = (Alert)parent.getItemAtPosition(position);
				// The key "alert" matches the required extra read by NewsAlertDetailActivity.
				activityStarter.putExtra("alert", clickedAlert);
				activityStarter.startActivity(NewsAlertDetailActivity.class);
			}
		});

		fragmentLoaded = true;
		// Stored news shows at once, without waiting for the remote fetch.
		addTask(new PopulateNewsTask().execute());


		updateLoader();
	}

	@Override public void onPause() {
		super.onPause();
		// After a pause, task results skip the UI. The flag stays false until the view is created
		// again or the fragment resumes.
		fragmentLoaded = false;
	}

	@Override public void onResume() {
		super.onResume();
		// Back without a new view: the list is read again, with what a fetch stored meanwhile.
		if (!fragmentLoaded) {
			fragmentLoaded = true;
			addTask(new PopulateNewsTask().execute());
		}
	}

	/**
	 * With a fetch pending and nothing stored, the loader shows. Once the fetch ends, an empty
	 * adapter shows the no-news label and hides the list. For example, a finished fetch with zero
	 * stored items shows only the label.
	 */
	private void updateLoader() {
		if (fragmentLoaded) {
			if (remoteLoading && newsAdapter.isEmpty()) {
				progressBuilder.loadershow();
				noNewsLabel.setVisibility(View.GONE);
			} else {
				progressBuilder.loaderhide();
				if (newsAdapter.isEmpty()) {
					noNewsLabel.setVisibility(View.VISIBLE);
					newsList.setVisibility(View.GONE);
				} else {
					noNewsLabel.setVisibility(View.GONE);
					newsList.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	final class NewsTask extends AsyncTask<Void, Void, Boolean> {

		@Override protected Boolean doInBackground(Void... input) {
			// Only NewsReadingException counts as failure; any other exception propagates out of
			// the task.
			Boolean failed = false;
			try {
				newsClient.FetchAndPersist();
			} catch (NewsReadingException ne) {
				failed = true;
			}
			return failed;
		}

		@Override protected void onPostExecute(Boolean failed) {
			remoteLoading = false;
			// If the fragment is paused when the fetch ends, neither the error nor the repopulate
			// happens, but remoteLoading is still cleared; the resume repopulates.
			if (fragmentLoaded) {
				if (failed) {
					// A failed fetch leaves whatever stored news the earlier populate pass loaded.
					alertBuilder.SetTitle(newsExceptionTitle);
					alertBuilder.SetMessage(newsExceptionMessage);
					alertBuilder.ShowModal();
				} else {
					addTask(new PopulateNewsTask().execute());
				}
			}
			removeTask(this);
		}	
	}

	final class PopulateNewsTask extends AsyncTask<Void, Void, List<Alert>> {

		@Override protected List<Alert> doInBackground(Void... input) {
			return alertsStorage.fetchNews();
		}

		@Override protected void onPostExecute(List<Alert> alerts) {
			// The adapter is filled even when the view is paused; updateLoader skips the UI work
			// in that case.
			newsAdapter.setData(alerts);
			updateLoader();
			removeTask(this);
		}

	}
}
