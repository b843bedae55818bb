package edu.solnorex.talon.helpers;

import android.os.AsyncTask;

import com.google.inject.Inject;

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
                sqliteHelper.drop();
                sqliteHelper.create();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onCleared.run();
            }
        }.execute();
    }
}
