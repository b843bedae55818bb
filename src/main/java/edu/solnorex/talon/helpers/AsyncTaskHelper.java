package edu.solnorex.talon.helpers;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the running tasks of one activity or fragment (unscoped: each owner gets its own). Tasks
 * may be added from a background thread, so every access is synchronized.
 */
public class AsyncTaskHelper {
    private final List<AsyncTask<?, ?, ?>> tasks = new ArrayList<AsyncTask<?, ?, ?>>();

    public synchronized void add(AsyncTask<?, ?, ?> task) {
        tasks.add(task);
    }

    public synchronized void remove(AsyncTask<?, ?, ?> task) {
        tasks.remove(task);
    }

    public synchronized int size() {
        return tasks.size();
    }

    /**
     * Cancelled tasks never reach onPostExecute, where they would remove themselves, so the list
     * is cleared here.
     */
    public synchronized void stopAllTasks() {
        for (AsyncTask<?, ?, ?> task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
    }
}
