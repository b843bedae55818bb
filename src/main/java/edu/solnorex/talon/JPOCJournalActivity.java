/*
 * Builds a list of a journal's articles grouped under category headers, and when a row is tapped
 * opens that article's PDF, either in a web viewer or by downloading it for a local PDF app.
 * onCreate turns the injected Journal into header rows and body rows for the adapter. The click
 * listener maps a row back to its article through the row's id. launchPDFReader starts a
 * DownloadPDFTask that writes the file to a fixed path on external storage. Its onPostExecute then
 * either opens the file or shows an error alert.
 */
package edu.solnorex.talon;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import edu.solnorex.talon.contracts.Articles;
import edu.solnorex.talon.contracts.Journal;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import edu.solnorex.talon.adapters.JPOCJournalAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class JPOCJournalActivity extends MenuTrackingActivity {

    @InjectView(R.id.jpocTopicList)
    private ListView topicList;

    @Inject
    private JPOCJournalAdapter journalAdapter;

    @Inject
    private IAlertBuilder alertBuilder;

    @Inject
    private IProgressDialogBuilder progressBuilder;

    @InjectExtra("journal")
    private Journal journal;
    private Articles article;
    private DownloadPDFTask downloadPDFTask;

    /**
     * Row type values stored in JPOCJournalArticle.type; a header row carries only a title.
     */
    public static final int JPOC_JOURNAL_ENTRY_TYPE_HEADER = 0;
    public static final int JPOC_JOURNAL_ENTRY_TYPE_BODY = 1;

    /**
     * One list row. For body rows, id is the article's index in journal.getArticles(); it is never
     * set on header rows.
     */
    public class JPOCJournalArticle {

        private int id;
        private int type;
        private String title;
        private String author;

        public int getId() { return this.id; }
        public void setId(int id) { this.id = id; }
        public int getType() { return this.type; }
        public void setType(int type) { this.type = type; }
        public String getTitle() { return this.title; }
        public void setTitle(String title) { this.title = title;}
        public String getAuthor() { return this.author; }
        public void setAuthor(String author) { this.author = author; }
    }

    /**
     * Rows in display order, so a ListView position indexes straight into this list in the click
     * handler.
     */
    private List<JPOCJournalArticle> entries = new ArrayList<JPOCJournalArticle>();


    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.jpoc_journal);
        setTopTitle(journal.getDate());
        setTopOptions(ActionBarActivity.TopBar.TOP_TYPE_UP);

        JPOCJournalArticle entry;
        String[] categories = journal.getCategoryTitles();
        Articles[] articles;
        int id = 0;

        // Each category adds a header row, then a body row for each article whose category matches
        // it ignoring case. An article matching no category gets no row. Example: categories [A,
        // B] and articles [x(A), y(B), z(A)] give header A, x(id 0), z(id 2), header B, y(id 1).
        for(String category : categories){
            entry = new JPOCJournalArticle();
            entry.setType(JPOC_JOURNAL_ENTRY_TYPE_HEADER);
            entry.setTitle(category);
            entries.add(entry);

            articles = journal.getArticles();
            // the id is the article's index in the journal, which a tap reads back
            id = 0;
            for(Articles article : articles){
                if(article.getCategory().equalsIgnoreCase(category)){
                    entry = new JPOCJournalArticle();
                    entry.setType(JPOC_JOURNAL_ENTRY_TYPE_BODY);
                    entry.setId(id);
                    entry.setTitle(article.getTitle());
                    entry.setAuthor(article.getAuthor());
                    entries.add(entry);
                }
                // Incremented for every article, matched or not, so id always equals the article's
                // array index.
                id++;
            }
        }

        journalAdapter.setJournal(journal);
        journalAdapter.setData(entries);
        topicList.setAdapter(journalAdapter);

        topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Counts the installed activities that can view application/pdf; the tap's branch
                // below depends on this count.
                final PackageManager packageManager = getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("application/pdf");
                List<ResolveInfo> viewers = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                article = journal.getArticles()[entries.get(position).getId()];
                // Tabs are stripped from the month before the URL is built as base URL + month +
                // "/" + file name.
                String currentMonth = article.getMonth().replaceAll("\t", "");
                String url = config.getJPOCUrl()+currentMonth+"/"+article.getFile();
                // Downloading needs both a mounted external storage and an app to open the saved
                // file, so without either the URL goes to the web viewer.
                if(viewers.size() == 0 || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                    launchWebReader(url);
                else
                    launchPDFReader(url);
            }
        });
    }


    /**
     * Opens the PDF URL through a web document viewer service by appending it as the viewer's url
     * parameter, with type text/html.
     */
    private void launchWebReader(String url){
        String viewer = "http://docs.google.com/viewer?url="+url;
        Intent intent = intentProxy.getIntent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(viewer), "text/html");
        activityStarter.startActivity(intent);
    }


    /**
     * Shows the loader before the task starts; the task's onPostExecute hides it and removes the
     * task it registers here.
     */
    private void launchPDFReader(String url){
        progressBuilder.loadershow();
        downloadPDFTask = new DownloadPDFTask();
        addTask(downloadPDFTask.execute(url));
    }


    /**
     * Takes the PDF URL as params[0] and returns true only if the whole file was copied without an
     * exception.
     */
    private class DownloadPDFTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            Boolean success = true;
            int count;

            try{
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                InputStream input = new BufferedInputStream(url.openStream());
                // The file name is fixed, so each download overwrites the previous one and
                // onPostExecute can find it at the same path.
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Download/jpoc.pdf");

                byte[] data = new byte[1024];

                // Copies the stream in chunks of up to 1024 bytes until read returns -1 at end of
                // stream.
                while((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            }catch(Exception e){
                // Any exception, such as a malformed URL or a network or write error, makes the
                // result false, which shows the download error alert.
                success = false;
            }

            return success;
        }


        @Override
        protected void onPostExecute(Boolean success) {
            progressBuilder.loaderhide();
            if(!success){
                alertBuilder.SetTitle(getString(R.string.genericErrorTitle));
                alertBuilder.SetMessage(getString(R.string.jpocDownloadErrorMessage));
                alertBuilder.ShowModal();
            }
            else{
                File pdfFile = new File(Environment.getExternalStorageDirectory() + "/Download/jpoc.pdf");
                // Even after a successful copy, the viewer is only launched if the file is found
                // at the fixed path.
                if(pdfFile.exists()) {
                    Uri path = Uri.fromFile(pdfFile);
                    Intent intent = intentProxy.getIntent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "application/pdf");
                    activityStarter.startActivity(intent);
                }
            }
            // Runs on both the error and success paths, so the task is always unregistered once it
            // finishes.
            removeTask(DownloadPDFTask.this);
        }
    }
}
