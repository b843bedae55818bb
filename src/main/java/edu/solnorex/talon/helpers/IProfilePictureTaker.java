/*
 * Declares the calls for handling an activity result and for setting or clearing a profile photo.
 */
package edu.solnorex.talon.helpers;

import android.content.Intent;
import android.graphics.Bitmap;

public interface IProfilePictureTaker {
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void updatePhoto(Bitmap selectedPhoto);
    void clearPhoto();
}
