package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

/**
 * Stand-in for Google Play Core's AppUpdateManagerFactory, which no registry serves. Its managers
 * answer "no update available"; only a test's call to {@link #setUpdateAvailable} makes one available.
 */
public class AppUpdateManagerFactory {
    /** Action of the intent the stand-in starts for an update flow; nothing on a device handles it. */
    public static final String ACTION_UPDATE_FLOW = "com.google.android.play.core.appupdate.UPDATE_FLOW";

    private static volatile boolean updateAvailable;

    public static AppUpdateManager create(Context context) {
        // The context is ignored here; the library's factory needs it to reach the Play Store
        // service.
        return new StandInAppUpdateManager();
    }

    /** For tests only: the managers' next answers tell of an immediate update. */
    public static void setUpdateAvailable(boolean available) {
        updateAvailable = available;
    }

    private static class StandInAppUpdateManager implements AppUpdateManager {
        @Override
        public Task<AppUpdateInfo> getAppUpdateInfo() {
            return new Task<AppUpdateInfo>(new AppUpdateInfo(updateAvailable
                    ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE));
        }

        /** Starts {@link #ACTION_UPDATE_FLOW} for result; the caller's onActivityResult gets the answer. */
        @Override
        public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
            if (appUpdateInfo.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE
                    || appUpdateType != AppUpdateType.IMMEDIATE) {
                return false;
            }
            // The library launches Play's update screen through an IntentSender, not a plain
            // activity intent.
            activity.startActivityForResult(new Intent(ACTION_UPDATE_FLOW), requestCode);
            return true;
        }

        /** Nothing is downloaded or installed here, so no install state is ever reported. */
        @Override
        public void registerListener(InstallStateUpdatedListener listener) {
        }

        @Override
        public void unregisterListener(InstallStateUpdatedListener listener) {
        }
    }
}
