package edu.solnorex.talon.helpers;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores the pictures as PNG files in the app's private files folder, one file per username.
 */
public class ProfilePictureStorage implements IProfilePictureStorage {
    private Application application;

    @Inject
    public ProfilePictureStorage(Application application) {
        this.application = application;
    }

    private File getFile(String username) {
        return new File(application.getFilesDir(), "profile_" + username + ".png");
    }

    public Uri getUri(String username) {
        return Uri.fromFile(getFile(username));
    }

    /**
     * Null when no picture is stored.
     */
    public Bitmap getBitmap(String username) {
        File file = getFile(username);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    public void storeBitmap(Bitmap bitmap, String username) {
        try {
            FileOutputStream out = new FileOutputStream(getFile(username));
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void deleteBitmap(String username) {
        getFile(username).delete();
    }
}
