/*
 * Lists journal issues by date and opens the chosen journal in JPOCJournalActivity. onCreate shows
 * the loader and starts JPOCTask. The task fetches the journals into the shared journals array. On
 * the UI thread it hides the loader and either shows an error alert or builds one date label per
 * journal. The list rows follow the array's order, so a tapped position indexes straight into
 * journals.
 */
package edu.solnorex.talon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import edu.solnorex.talon.contracts.Journal;
import edu.solnorex.talon.services.IJPOCClient;
import com.telritia.ui.talon.helpers.ActivityStarter;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public class JPOCActivity extends MenuTrackingActivity
{
	@Inject private ActivityStarter activityStarter;
	@Inject private IAlertBuilder alertBuilder;
	@Inject private IJPOCClient jpocClient;
	@Inject private IProgressDialogBuilder progressBuilder;
	
	@InjectView(R.id.jpocList) private ListView jpocList;
	
	private Journal[] journals;
	private JPOCTask jpocTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.jpoc);
		setTopTitle(getString(R.string.jpocIssuesTitle));
		setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP);
		
		// The loader is shown here rather than in the task's onPreExecute; onPostExecute hides it
		// either way.
		progressBuilder.loadershow();
		jpocTask = new JPOCTask();
		addTask(jpocTask.execute());
	}
	
	private void populateViews(String[] monthLabels)
	{	
		// Each label becomes one row using the jpoc_month_row layout.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.jpoc_month_row, monthLabels);
		jpocList.setAdapter(arrayAdapter);
		jpocList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> list, View clickedView, int position, long id)
			{
				// With three journals, tapping the second row passes journals[1]. The label array
				// was built in the same order.
				activityStarter.putExtra("journal", journals[position]);
				activityStarter.startActivity(JPOCJournalActivity.class);
			}
		});
	}
	
	final class JPOCTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Cleared first, so a failed fetch leaves null rather than data from an earlier run.
			journals = null;
			try
			{
				// Any exception from the client leaves journals null. That makes the result false
				// and the error alert is shown.
				journals = jpocClient.FetchAndPersist();
			}
			catch (Exception ex)
			{}
			
			// An empty array still counts as success and gives an empty list, not the alert.
			return journals != null;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			progressBuilder.loaderhide();
			
			if (!result)
			{
				alertBuilder.SetTitle(getString(R.string.genericErrorTitle));
				alertBuilder.SetMessage(getString(R.string.jpocErrorMessage));
				alertBuilder.ShowModal();
			}
			else
			{
				// Labels come from each journal's date string, one per journal, in array order.
				String[] labels = new String[journals.length];
				for (int i = 0; i < journals.length; i++)
					labels[i] = journals[i].getDate();
				populateViews(labels);
			}
			
			// Pairs with addTask in onCreate, on both the error and the success path.
			removeTask(this);
		}
	}
}
