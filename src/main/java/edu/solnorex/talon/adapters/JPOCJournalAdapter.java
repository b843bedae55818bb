/*
 * Shows a journal as a list of header entries and body entries, and each entry's own type picks
 * which of two layouts it gets. The entries live in the list passed to setData, not in the
 * ArrayAdapter's internal list, and the count, item, view-type and enabled lookups all read that
 * list. Headers show only a title. Body rows show a title limited to three lines and the author.
 */
package edu.solnorex.talon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Journal;
import com.google.inject.Inject;

import edu.solnorex.talon.JPOCJournalActivity;
import edu.solnorex.talon.JPOCJournalActivity.JPOCJournalArticle;
import edu.solnorex.talon.R;
import edu.solnorex.talon.widget.EllipsizingTextView;

import java.util.ArrayList;
import java.util.List;

public class JPOCJournalAdapter extends ArrayAdapter<JPOCJournalArticle> {

	@Inject
	protected LayoutInflater inflater;

	/**
	 * Held by reference and not copied, and getCount reports 0 while it is null.
	 */
	List<JPOCJournalArticle> data;

	Journal journal;

	@Inject
	public JPOCJournalAdapter(Context context) {
		// The empty list given to ArrayAdapter stays empty, because the overridden getters read
		// from data instead.
		super(context, 0, new ArrayList<JPOCJournalActivity.JPOCJournalArticle>());
	}

	public void setData(List<JPOCJournalArticle> data) {
		this.data = data;
	}

	public void setJournal(Journal journal) {
		this.journal = journal;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is, because the list offers only a convertView of the
		// same view type, which already has the matching layout.
		View view = convertView;

		int listType = getItemViewType(position);

		if (view == null) {
			switch (listType) {
				case JPOCJournalActivity.JPOC_JOURNAL_ENTRY_TYPE_HEADER: // header
					view = inflater.inflate(R.layout.jpoc_journal_header, parent, false);
					break;
				case JPOCJournalActivity.JPOC_JOURNAL_ENTRY_TYPE_BODY: // row
					view = inflater.inflate(R.layout.jpoc_journal_row, parent, false);
					break;
			}
		}

		JPOCJournalArticle viewData = getItem(position);

		switch (listType) {
			case JPOCJournalActivity.JPOC_JOURNAL_ENTRY_TYPE_HEADER: // header
				populateHeader(view, viewData);
				break;
			case JPOCJournalActivity.JPOC_JOURNAL_ENTRY_TYPE_BODY: // row
				populateView(view, viewData);
				break;
		}

		return view;
	}

	private void populateHeader(View view, final JPOCJournalArticle viewData) {
		((TextView) view.findViewById(R.id.journalTopicHeader)).setText(viewData.getTitle());
	}

	private void populateView(View view, final JPOCJournalArticle viewData) {
		EllipsizingTextView title = (EllipsizingTextView) view.findViewById(R.id.journalTopicTitle);
		// The line limit is set again on every bind, for new and recycled views alike.
		title.setMaxLines(3);
		title.setText(viewData.getTitle());

		TextView author = (TextView) view.findViewById(R.id.journalTopicAuthor);
		author.setText(viewData.getAuthor());
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct types getItemViewType can return, and each type must
		// lie between 0 and this count minus one.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return data.get(position).getType();
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public JPOCJournalArticle getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only rows are selectable, headers are not.
		return data.get(position).getType() == JPOCJournalActivity.JPOC_JOURNAL_ENTRY_TYPE_BODY;
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so they change whenever entries are added or removed.
		return position;
	}

}
