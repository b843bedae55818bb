package net.hockeyapp.android;

import android.content.Context;

/**
 * Stand-in for HockeyApp's CrashManager, which no registry serves. Registering keeps the
 * listener and sends nothing.
 */
public class CrashManager {
    private static CrashManagerListener listener;

    public static synchronized void register(Context context, String appIdentifier, CrashManagerListener listener) {
        // Ignores context and identifier; never calls the listener.
        CrashManager.listener = listener;
    }
}
