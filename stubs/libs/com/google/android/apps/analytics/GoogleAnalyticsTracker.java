/*
 * One shared instance records events and page views as strings that include the current custom
 * variables; dispatch empties them and reports whether a session is open.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the old Google Analytics tracker, which no registry serves. It keeps the session,
 * page views, events and custom variables in memory and sends nothing.
 */
public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private String accountId;
    private final List<String> hits = new ArrayList<String>();
    private final Map<Integer, String> customVars = new HashMap<Integer, String>();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void startNewSession(String accountId, int dispatchPeriodSec, Context context) {
        this.accountId = accountId;
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        hits.add("event:" + category + "/" + action + "/" + label + "/" + value + customVars);
    }

    public synchronized void trackPageView(String page) {
        hits.add("page:" + page + customVars);
    }

    public synchronized boolean setCustomVar(int index, String name, String value, int scope) {
        customVars.put(index, name + "=" + value);
        return true;
    }

    /** Nothing is sent: the queued hits are dropped. */
    public synchronized boolean dispatch() {
        hits.clear();
        return accountId != null;
    }

    public synchronized void stopSession() {
        accountId = null;
    }
}
