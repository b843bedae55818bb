package com.google.android.play.core.install.model;

/**
 * Stand-in for Google Play Core's UpdateAvailability, which no registry serves.
 */
public final class UpdateAvailability {
    /**
     * The library's UNKNOWN (0) and developer-triggered in-progress value (3) are missing here.
     */
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;

    private UpdateAvailability() {
    }
}
