package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Stand-in for Google Play Core's AppUpdateInfo, which no registry serves. An available update
 * allows the immediate type only.
 */
public class AppUpdateInfo {
    /**
     * Only availability is held; the library's class also gives the available version code.
     */
    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateAvailability == UpdateAvailability.UPDATE_AVAILABLE && appUpdateType == AppUpdateType.IMMEDIATE;
    }

    @Override
    public String toString() {
        return "AppUpdateInfo{updateAvailability=" + updateAvailability + "}";
    }
}
