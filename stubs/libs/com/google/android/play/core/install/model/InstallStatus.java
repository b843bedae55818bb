package com.google.android.play.core.install.model;

/**
 * Stand-in for Google Play Core's InstallStatus, which no registry serves.
 */
public final class InstallStatus {
    /**
     * Only DOWNLOADED is defined; the library has other statuses too.
     */
    public static final int DOWNLOADED = 11;

    private InstallStatus() {
    }
}
