package edu.solnorex.talon.helpers;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Loads pictures upright (after the camera's EXIF orientation) and scaled down.
 */
public interface IBitmapRotationHandler {
    /**
     * Largest side, in pixels, of the picture shown in the menu.
     */
    int IMAGE_SIZE_SMALL = 150;
    /**
     * Largest side, in pixels, of a picked picture.
     */
    int IMAGE_SIZE_LARGE = 600;

    /**
     * Null when nothing can be read at the uri.
     */
    Bitmap getRotatedBitmap(Uri uri, int size);
    Bitmap getRotatedBitmap(Uri uri);
    Bitmap getCroppedBitmap(Bitmap bitmap);
}
