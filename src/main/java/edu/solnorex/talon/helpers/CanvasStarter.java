package edu.solnorex.talon.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;

import edu.solnorex.talon.contracts.Course;

/**
 * Opens a Canvas course in the Canvas app, or the app's store page when it is not installed.
 */
public class CanvasStarter {
    private IConfig config;

    @Inject
    public CanvasStarter(IConfig config) {
        this.config = config;
    }

    /**
     * The Canvas app opens the course from its web address, https://<canvasDomainName>/courses/<lmsId>.
     */
    public void openCanvas(Course course, Context context) {
        String packageName = config.getCanvasPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://" + config.getCanvasDomainName() + "/courses/" + course.getLmsId()));
        intent.setPackage(packageName);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
