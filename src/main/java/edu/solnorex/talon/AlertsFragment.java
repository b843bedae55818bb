/*
 * Lists unread alerts and opens one in the detail screen on tap. A remote fetch starts in
 * onCreate, before the view exists. When it ends, a second task reads unread alerts from local
 * storage into the adapter. fragmentLoaded says the injected views are usable, remoteLoading says
 * the fetch is still running, and updateLoader turns the two into loader, list or empty label.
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
import edu.solnorex.talon.models.IAlertsDb;
import edu.solnorex.talon.services.IAlertsClient;
import edu.solnorex.talon.services.ServiceResponse;
import edu.solnorex.talon.errors.ErrorHandler;
import com.telritia.ui.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.AlertAdapter;

import java.util.List;

import roboguice.inject.InjectView;

public class AlertsFragment extends TalonFragment
{
	/**
	 * Set in onViewCreated; until then the injected views are not ready, so updateLoader does
	 * nothing.
	 */
	private boolean fragmentLoaded = false;
	private boolean remoteLoading= true;
	
	@Inject protected AlertAdapter alertAdapter;
	@Inject protected IAlertsClient alertsClient;
	@Inject protected IAlertsDb alertsStorage;
	@Inject protected IActivityStarter activityStarter;
	@Inject protected ErrorHandler errorHandler;
	@Inject protected IProgressDialogBuilder progressBuilder;
	
	@InjectView(R.id.alertsList) protected ListView alertsList;
	@InjectView(R.id.noAlertsLabel) protected TextView noAlertsLabel;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		addTask(new AlertsTask().execute(new Void[] {}));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.alerts_fragment, container, false);

	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		((AlertsActivity)getActivity()).setTopTitle("Alerts");
		alertsList.setAdapter(alertAdapter);
		// The tapped alert is handed over as the "alert" extra, which the starter puts on the next
		// start and then drops.
		alertsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
				Alert item = (Alert)parent.getItemAtPosition(position);
				activityStarter.putExtra("alert", item);

				activityStarter.startActivity(NewsAlertDetailActivity.class);
			}
		});

		fragmentLoaded = true;
		updateLoader();
	}

	private void updateLoader()
	{
		if (fragmentLoaded)
		{
			// Worked cases: fetch running with no rows shows the loader; fetch done with no rows
			// shows the empty label and hides the list; any rows show the list even while
			// fetching.
			if (remoteLoading && alertAdapter.isEmpty())
			{
				progressBuilder.loadershow();
				noAlertsLabel.setVisibility(View.GONE);
			}
			else
			{
				progressBuilder.loaderhide();
				if (alertAdapter.isEmpty())
				{
					noAlertsLabel.setVisibility(View.VISIBLE);
					alertsList.setVisibility(View.GONE);
				}
				else
				{
					noAlertsLabel.setVisibility(View.GONE);
					alertsList.setVisibility(View.VISIBLE);
				}
			}
		}	
	}

	final class PopulateAlertsTask extends AsyncTask<Void, Void, List<Alert>>
	{
		@Override
		protected List<Alert> doInBackground(Void... params)
		{
			// Runs off the main thread; only onPostExecute touches the adapter and views.
			return alertsStorage.fetchUnreadAlerts();
		}

		@Override
		protected void onPostExecute(List<Alert> result)
		{
			alertAdapter.setData(result);
			updateLoader();
			removeTask(this);
		}
		
	}
	
	final class AlertsTask extends AsyncTask<Void, Void, ServiceResponse<?>>
	{
		@Override
		protected ServiceResponse<?> doInBackground(Void... params)
		{
			// Fetches remote alerts and stores them locally; the response is used only for error
			// reporting.
			return alertsClient.FetchAndPersist();
		}

		@Override
		protected void onPostExecute(ServiceResponse<?> result)
		{
			remoteLoading = false;
			// Local alerts are read only after the fetch, so they include newly persisted ones.
			// They are read even if the view is not created yet, which shows them once it is;
			// nothing is reported then.
			if (fragmentLoaded)
			{
				errorHandler.handleResponse(result);
			}
			// Registered like the fetch so it is tracked until its onPostExecute removes it.
			addTask(new PopulateAlertsTask().execute(new Void[] {}));
			removeTask(this);
		}
	}
}
