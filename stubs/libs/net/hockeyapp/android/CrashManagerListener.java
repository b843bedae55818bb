package net.hockeyapp.android;

/**
 * Stand-in for HockeyApp's CrashManagerListener, which no registry serves.
 */
public abstract class CrashManagerListener {
    public Boolean onCrashesFound() {
        return false;
    }

    public void onCrashesSent() {
    }

    public void onCrashesNotSent() {
    }
}
