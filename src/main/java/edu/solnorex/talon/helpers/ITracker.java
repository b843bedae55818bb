/*
 * Analytics: a start and stop, page views, events, custom variables and an activity count.
 */
package edu.solnorex.talon.helpers;

public interface ITracker {
    void start();
    void trackPageView(String path);
    void trackEvent(String category, String action, String label, int value);
    void stop();
    void setCustomVar(int index, String name, String value, int scope);
    void incrementActivityCount();
    void decrementActivityCount();
}
