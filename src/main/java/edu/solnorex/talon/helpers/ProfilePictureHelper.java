/*
 * Lets the user set or clear a profile picture through a chooser that offers the gallery, the
 * camera when the device has one, or removal. Picking a source launches an activity for a result.
 * The hosting screen must route onActivityResult here, where the returned image is cropped, shown
 * through the callback and saved under the session's username on a background task that shows a
 * loader. Clearing deletes the stored picture, tells the callback and has the application reload
 * its picture. setCallback must be called before any result or clear arrives, because callback is
 * used without a null check.
 */
package edu.solnorex.talon.helpers;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;

import edu.solnorex.talon.helpers.ISessionHandler;
import edu.solnorex.talon.helpers.ITracker;
import com.telritia.ui.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IBitmapRotationHandler;
import edu.solnorex.talon.helpers.IIntentProxy;
import edu.solnorex.talon.helpers.IProfilePictureStorage;
import edu.solnorex.talon.helpers.IProgressDialogBuilder;
import com.google.inject.Inject;

import edu.solnorex.talon.TalonApplication;

public class ProfilePictureHelper {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	static int CAMERA_RESULT = 1;
	static int MEDIA_STORAGE_RESULT = 2;

	@Inject
	protected Application application;

	@Inject
	protected IAlertBuilder alertBuilder;

	@Inject
	protected IActivityStarter activityStarter;
	
	@Inject
	protected IIntentProxy intentProxy;
	
	@Inject
	protected IProfilePictureStorage profilePictureStorage;
	
	@Inject
	protected ISessionHandler sessionHandler;
	
	@Inject
	protected IProgressDialogBuilder progressBuilder;
	
	@Inject
	protected IBitmapRotationHandler bitmapRotationHandler;
	
	@Inject 
	protected ITracker tracker;

	protected IProfilePictureTaker callback;

	/**
	 * Last accepted image. It is kept across results and read by getBitmap and by
	 * BitmapStorageTask.onPostExecute.
	 */
	Bitmap bitmap = null;

    public void showChooser() {
		tracker.trackEvent("Interaction", "Button", "Student ID - Set Picture", 0);
       	CharSequence[] options;
         	
        // Without a camera the list is shorter, so "Clear Pic" moves from index 2 to index 1.
        if (isCameraAvailable())
        	options = new CharSequence[] {"From Album", "Take Pic", "Clear Pic" };
        else 
        	options = new CharSequence[] {"From Album", "Clear Pic" };
            	
       	alertBuilder.SetTitle("Set Profile Picture");
       	alertBuilder.setItems(options,new DialogInterface.OnClickListener() {
       		public void onClick(DialogInterface dialog, int item) {
       			// Camera availability is checked again so the clicked index maps onto the same
       			// list built above; for example, with no camera, item 1 clears the picture instead
       			// of opening the camera.
       			if (isCameraAvailable()) {
	            	if (item == 0) {
	        			displayImageGallery();
	        		}
	        		else if (item == 1) {
	        			displayCamera();
	        		}
	            	else if (item == 2) {
	            		clearImage();
	            	}
	        	} else {
	    			if(item == 0) {
	    				displayImageGallery();
	    			}
	    			else if (item == 1) {
	            		clearImage();
	            	}
	        	}
        	}
       	});	
       	alertBuilder.ShowModal();
	}
	
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed activity returns before anything changes.
        if (resultCode != Activity.RESULT_OK) {	
            return;
        }
        
		if (requestCode == CAMERA_RESULT) {
			Bundle extras = data.getExtras();
			// The camera's "data" extra is cropped directly, with no rotation step.
			bitmap = bitmapRotationHandler.getCroppedBitmap((Bitmap) extras.get("data"));
			
		} else if (requestCode == MEDIA_STORAGE_RESULT) {
			// Load errors are only logged, and like a cancelled pick leave both pictures unchanged.
			try {
				Uri imageUri = data.getData();
				bitmap = bitmapRotationHandler.getCroppedBitmap(bitmapRotationHandler.getRotatedBitmap(imageUri));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
		} 
		// An unknown request code falls through with the previous bitmap, which is shown and
		// stored again. A null bitmap clears the stored picture.
		if(bitmap != null) {
			callback.updatePhoto(bitmap);
			new BitmapStorageTask().execute(bitmap);
		} else {
			clearImage();
		}
	}
    
    public Bitmap getBitmap() {
    	return bitmap;
    }

    private Boolean isCameraAvailable() {
		return application.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	private void displayCamera() {
		Intent takePictureIntent = intentProxy.getIntent(MediaStore.ACTION_IMAGE_CAPTURE);
		activityStarter.startActivityForResult(takePictureIntent,CAMERA_RESULT);
	}

	private void displayImageGallery() {		
		Intent pickPicture = intentProxy.getIntent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);		
		activityStarter.startActivityForResult(pickPicture,MEDIA_STORAGE_RESULT);
	}
	
	final class BitmapStorageTask extends AsyncTask<Bitmap, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			progressBuilder.loadershow();			
		}
		@Override
		protected Void doInBackground(Bitmap... params) {
			// This local shadows the field; onPostExecute below reads the outer bitmap field
			// instead.
			Bitmap bitmap = params[0];
			profilePictureStorage.storeBitmap(bitmap, sessionHandler.getProfile().getUsername());   			
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
        {
			progressBuilder.loaderhide();
        	// Runs after storage finishes: the picture is shown again and the application reloads
        	// its copy.
        	callback.updatePhoto(bitmap);
        	((TalonApplication)application).setupProfilePic();
        }	
	}
	
	private void clearImage() {
		// Stored pictures are keyed by the profile username, the same key storeBitmap uses.
		profilePictureStorage.deleteBitmap(sessionHandler.getProfile().getUsername());
		callback.clearPhoto();
		((TalonApplication)application).setupProfilePic();
	}

	public void setCallback(IProfilePictureTaker callback) {
		this.callback = callback;		
	}    
}
