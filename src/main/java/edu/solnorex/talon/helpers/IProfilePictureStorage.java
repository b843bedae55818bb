package edu.solnorex.talon.helpers;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Keeps one profile picture per username.
 */
public interface IProfilePictureStorage {
    Uri getUri(String username);
    Bitmap getBitmap(String username);
    void storeBitmap(Bitmap bitmap, String username);
    void deleteBitmap(String username);
}
