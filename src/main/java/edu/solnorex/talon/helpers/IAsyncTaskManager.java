package edu.solnorex.talon.helpers;

import android.os.AsyncTask;

/**
 * Helper class that holds a reference to running tasks and allows them to be stopped.
 */
public interface IAsyncTaskManager {
	/**
	 * Adds a task to the manager
	 */
    void addTask(AsyncTask<?, ?, ?> task);

    /**
     * removes the task from the manager.
     */
    void removeTask(AsyncTask<?, ?, ?> task);

    /**
     * Stops all running tasks.
     */
    void stopAllTasks();

    /**
     * Returns the number of tasks in the manager
     */
    int numberOfTasks();
}
