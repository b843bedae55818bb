package edu.solnorex.talon.helpers;

import android.database.Cursor;
import android.os.AsyncTask;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs the user out: forgets the session and the stored credentials, and empties every local
 * table, so the next user sees none of this user's data.
 */
public class LogoutHandler {
    private ISessionHandler sessionHandler;
    private ISqliteHelper sqliteHelper;

    @Inject
    public LogoutHandler(ISessionHandler sessionHandler, ISqliteHelper sqliteHelper) {
        this.sessionHandler = sessionHandler;
        this.sqliteHelper = sqliteHelper;
    }

    /**
     * Clears off the UI thread; call it from the UI thread, where onCleared then runs.
     */
    public void clearData(final Runnable onCleared) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                sessionHandler.removeSession();
                // Every table in the file, also those of stores not yet created in this run.
                List<String> tables = new ArrayList<String>();
                Cursor cursor = sqliteHelper.query(
                        "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
                try {
                    while (cursor.moveToNext()) {
                        tables.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
                for (String table : tables) {
                    sqliteHelper.delete(table, null, null);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onCleared.run();
            }
        }.execute();
    }
}
