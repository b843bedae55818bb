/*
 * The application object, which RoboGuice injects at startup, holds a small, rotation-corrected
 * profile bitmap. setupProfilePic reads the session profile, gets the storage URI for that
 * username and keeps the rotated result. getProfilePic returns null until setupProfilePic has run.
 */
package edu.solnorex.talon;

import android.app.Application;
import android.graphics.Bitmap;

import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.helpers.BitmapRotationHandler;
import edu.solnorex.talon.helpers.IBitmapRotationHandler;
import edu.solnorex.talon.helpers.IProfilePictureStorage;
import com.google.inject.Inject;

import roboguice.RoboGuice;

public class TalonApplication extends Application {
	private Bitmap profilePic = null;
	
	@Inject protected IProfilePictureStorage profilePictureStorage;
	@Inject protected IBitmapRotationHandler bitmapRotationhandler;
	@Inject protected ISessionHandler sessionHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		// RoboGuice injects an Application only when asked.
		RoboGuice.getBaseApplicationInjector(this).injectMembers(this);
	}
		
	public void setupProfilePic() {
		Authenticate me = this.sessionHandler.getProfile();
		// Needs a signed-in profile, because me is dereferenced without a null check.
		profilePic = bitmapRotationhandler.getRotatedBitmap(this.profilePictureStorage.getUri(me.getUsername()),BitmapRotationHandler.IMAGE_SIZE_SMALL);
	}
	
	public Bitmap getProfilePic(){
		return profilePic;
	}
}
