package edu.solnorex.talon.helpers;

/**
 * If necessary, classes can implement this interface in order to be notified when
 * crash reporting has finished.
 */
public interface ICrashReportingListener {
    /**
     * Called after crash reports were either sent or not sent.
     */
    void onCrashReportCompleted();
}
