package com.google.android.play.core.install;

/**
 * Stand-in for Google Play Core's InstallState, which no registry serves.
 */
public abstract class InstallState {
    /**
     * Only installStatus here; the library's class also gives an error code and download bytes.
     */
    public abstract int installStatus();
}
