package com.google.android.play.core.install;

/**
 * Stand-in for Google Play Core's InstallStateUpdatedListener, which no registry serves.
 */
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState installState);
}
