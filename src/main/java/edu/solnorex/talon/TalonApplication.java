package edu.solnorex.talon;

import android.app.Application;
import android.graphics.Bitmap;

import com.telritia.services.talon.contracts.Authenticate;
import com.telritia.services.talon.helpers.ISessionHandler;
import com.telritia.ui.talon.helpers.BitmapRotationHandler;
import com.telritia.ui.talon.helpers.IBitmapRotationHandler;
import com.telritia.ui.talon.helpers.IProfilePictureStorage;
import com.google.inject.Inject;

/**
 * Holds the small, rotation-corrected profile picture. getProfilePic returns null until
 * setupProfilePic has run.
 */
public class TalonApplication extends Application {
	private Bitmap profilePic = null;
	
	@Inject protected IProfilePictureStorage profilePictureStorage;
	@Inject protected IBitmapRotationHandler bitmapRotationhandler;
	@Inject protected ISessionHandler sessionHandler;

		
	/**
	 * This needs a profile from sessionHandler. The bitmap is cached in a field, so it must be
	 * called again after the stored picture changes.
	 */
	public void setupProfilePic() {
		Authenticate me = this.sessionHandler.getProfile();
		profilePic = bitmapRotationhandler.getRotatedBitmap(this.profilePictureStorage.getUri(me.getUsername()),BitmapRotationHandler.IMAGE_SIZE_SMALL);
	}
	
	public Bitmap getProfilePic(){
		return profilePic;
	}
}
