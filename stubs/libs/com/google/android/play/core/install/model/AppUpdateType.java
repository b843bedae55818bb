package com.google.android.play.core.install.model;

/**
 * Stand-in for Google Play Core's AppUpdateType, which no registry serves.
 */
public final class AppUpdateType {
    /**
     * FLEXIBLE, which the library defines as 0, is missing here.
     */
    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
