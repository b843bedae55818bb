package edu.solnorex.talon.helpers;

import android.app.Activity;

import edu.solnorex.talon.helpers.IConfig;
import com.google.inject.Inject;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

/**
 * config and activity are field-injected, so register only works on an injected instance.
 */
public class CrashReportingHelper {
    @Inject
    private IConfig config;

    @Inject
    private Activity activity;

    /**
     * Registers this activity with the crash server so any stack traces that
     * have not been submitted for this application will be submitted.
     */
    public void register() {
        // With no listener, no completion callback is made.
        this.register(null);
    }

    /**
     * Registers this activity with the crash server so any stack traces that
     * have not been submitted for this application will be submitted.
     * @param listener optional listener to be notified when crash reporting completes.
     */
    public void register(final ICrashReportingListener listener) {
        CrashManager.register(activity, config.getCrashReporterId(),
                new CrashManagerListener() {
                    @Override
                    public Boolean onCrashesFound() {
                        return true;
                    }

                    @Override
                    public void onCrashesSent() {
                        // Called for both sent and not-sent reports, so a caller waiting on the
                        // listener continues in either case.
                        if (listener != null) {
                            listener.onCrashReportCompleted();
                        }
                    }

                    /**
                     * Callback method that is invoked when crash traces
                     * were not sent.
                     */
                    @Override
                    public void onCrashesNotSent() {
                        if (listener != null) {
                            listener.onCrashReportCompleted();
                        }
                    }
                });
    }
}
