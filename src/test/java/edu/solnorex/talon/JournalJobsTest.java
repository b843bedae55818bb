/*
 * Tests the journal screens against the server's Journals data. JPOCActivity lists months, and
 * tapping one starts JPOCJournalActivity through an intent that is replayed into a fresh activity.
 * Tapping an article then either downloads its PDF or opens a web viewer address. Tests edit
 * server.data() before the fetch that reads it, and wait on each screen's numberOfTasks to know
 * when a fetch or download has ended. Device features, a PDF viewer and mounted storage, are added
 * partway through a test to switch which article path runs.
 */
package edu.solnorex.talon;

import static edu.solnorex.talon.JobTestSupport.install;
import static edu.solnorex.talon.JobTestSupport.message;
import static edu.solnorex.talon.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import edu.solnorex.talon.server.StandInServer;

/** The JPOC journal (the landing page's button starts JPOCActivity without extras). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class JournalJobsTest {
	/**
	 * Reset before each test, so data edits never reach the next test.
	 */
	private StandInServer server;

	@Before
	public void freshServer() {
		server = JobTestSupport.freshServer();
	}

	private static JPOCActivity openIssues() {
		final JPOCActivity issues = Robolectric.buildActivity(JPOCActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), JPOCActivity.class)).setup().get();
		// Waits for the months fetch to finish, so a failed fetch's alert is already up when this
		// returns.
		waitUntil(() -> issues.numberOfTasks() == 0);
		return issues;
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// A null adapter, before any data arrives, gives an empty list. Rows are either String
		// category headers or article objects, which are read by their title.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			rows.add(row instanceof String ? (String) row : ((JPOCJournalActivity.JPOCJournalArticle) row).getTitle());
		}
		return rows;
	}

	/** Taps the month and opens the journal screen with the intent it was given. */
	private static JPOCJournalActivity openMonth(JPOCActivity issues, int row) {
		ListView months = (ListView) issues.findViewById(R.id.jpocList);
		// The view argument is null, so only the position and id reach the item-click listener.
		months.performItemClick(null, row, row);
		// The tap starts the journal screen without waiting for anything. get removes the intent,
		// so a later tap's intent is read fresh.
		Intent intent = shadowOf(issues).getNextStartedActivity();
		assertEquals(JPOCJournalActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(JPOCJournalActivity.class, intent).setup().get();
	}

	/** Taps the article row and returns the screen it opens, after its download. */
	private static Intent tapArticle(JPOCJournalActivity journal, String title) {
		ListView articles = (ListView) journal.findViewById(R.id.jpocTopicList);
		// Positions count the category header rows too, which is why the row is looked up among
		// rows() rather than among the articles alone.
		int row = rows(articles).indexOf(title);
		articles.performItemClick(null, row, row);
		// The download runs as one of the journal's tasks. Only after it ends is the next started
		// activity settled, and it is null if the download failed.
		waitUntil(() -> journal.numberOfTasks() == 0);
		return shadowOf(journal).getNextStartedActivity();
	}

	/** A device with a PDF viewer and its shared storage mounted. */
	private static void pdfViewerAndStorage() {
		Intent pdf = new Intent(Intent.ACTION_VIEW);
		pdf.setType("application/pdf");
		// Registers an app for ACTION_VIEW of application/pdf. Once it is present, the screen
		// downloads the article instead of building the web viewer address.
		install(pdf, "org.example.pdf");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Makes sure a Download folder exists under the shared storage before any download.
		new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
	}

	/** The months list; a month lists its articles by category; a tapped article's PDF downloads and opens, else the viewer address. */
	@Test
	public void readerOpensAnArticleOfAMonth() throws Exception {
		// a journal whose categories run in another order than its articles
		ObjectNode february = (ObjectNode) server.data().get("Journals").get(0);
		// Appended last to the first journal's articles, but its category puts it in an earlier
		// group, so the expected rows show grouping by category rather than by array order.
		ObjectNode added = ((ArrayNode) february.get("Articles")).addObject();
		added.put("Category", "Research");
		added.put("Title", "Writing Centers and Retention");
		added.put("Author", "D. Osei");
		added.put("Month", "2026-02");
		added.put("File", "writing-centers.pdf");
		// Months are listed newest first.
		JPOCActivity issues = openIssues();
		assertEquals(Arrays.asList("February 2026", "January 2026"), rows((ListView) issues.findViewById(R.id.jpocList)));

		JPOCJournalActivity journal = openMonth(issues, 0);
		assertEquals(Arrays.asList("Research", "Online Learners and Time Management", "Writing Centers and Retention",
				"Practice", "Feedback That Students Use"), rows((ListView) journal.findViewById(R.id.jpocTopicList)));

		// no PDF viewer on the device: the web viewer opens the article's address
		Intent web = tapArticle(journal, "Writing Centers and Retention");
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The article's address is built from its month and file name and passed to the web viewer
		// as its url parameter.
		assertEquals("http://docs.google.com/viewer?url=http://127.0.0.1:18080/jpoc/2026-02/writing-centers.pdf", web.getDataString());

		// a PDF viewer and storage: the very article is downloaded and opened
		pdfViewerAndStorage();
		Intent opened = tapArticle(journal, "Feedback That Students Use");
		assertEquals("application/pdf", opened.getType());
		// ISO-8859-1 maps every byte to one char, so the title check can search the raw PDF bytes.
		String shown = new String(Files.readAllBytes(new File(opened.getData().getPath()).toPath()), "ISO-8859-1");
		assertTrue(shown, shown.contains("Feedback That Students Use"));
	}

	/** A list that can't be read, and an article whose PDF is gone, each show their message. */
	@Test
	public void aFailedFetchOrDownloadShowsItsMessage() {
		JPOCActivity issues = openIssues();
		JPOCJournalActivity journal = openMonth(issues, 1);
		// Both failures share this generic title, and only their messages differ.
		String title = RuntimeEnvironment.getApplication().getString(R.string.genericErrorTitle);

		// the PDF is gone from the site after the months were read
		((ObjectNode) server.data().get("Journals").get(1).get("Articles").get(0)).put("File", "moved.pdf");
		pdfViewerAndStorage();
		// When the download fails, no screen starts and the error alert shows instead.
		assertEquals(null, tapArticle(journal, "Veterans in Online Degree Programs"));
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(download).getTitle().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.jpocDownloadErrorMessage), message(download));

		// Replacing the Journals array with a string makes the months fetch fail for the next
		// screen that is opened.
		server.data().put("Journals", "unavailable");
		openIssues();
		AlertDialog fetch = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(fetch).getTitle().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.jpocErrorMessage), message(fetch));
	}
}
