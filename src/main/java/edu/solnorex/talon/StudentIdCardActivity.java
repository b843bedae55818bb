/*
 * Shows the signed-in user's ID card: the full name in upper case, the program and major from the
 * session profile, and a stored photo if one exists for the username. Tapping the photo opens the
 * picture helper's chooser. The helper reports back through clearPhoto and updatePhoto, which this
 * activity implements, and every activity result is forwarded to the helper so it can finish that
 * flow. The close button ends the activity.
 */
package edu.solnorex.talon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import edu.solnorex.talon.contracts.Authenticate;
import edu.solnorex.talon.helpers.ISessionHandler;
import com.telritia.ui.talon.helpers.IActivityStarter;
import edu.solnorex.talon.helpers.IProfilePictureStorage;
import com.google.inject.Inject;

import edu.solnorex.talon.helpers.IProfilePictureTaker;
import edu.solnorex.talon.helpers.ProfilePictureHelper;

import roboguice.inject.InjectView;
import roboguice.inject.ResourcesProvider;

public class StudentIdCardActivity extends MenuTrackingActivity implements IProfilePictureTaker {
	@Inject protected ProfilePictureHelper profilePictureHelper;
	@InjectView(R.id.profileImageView)	protected ImageView profileImageView;
	@Inject	protected ResourcesProvider resourcesProvider;
	@Inject protected IActivityStarter activityStarter;
	@Inject protected ISessionHandler sessionHandler;
	@InjectView(R.id.fullNameTextView) protected TextView fullNameTextView;
	@InjectView(R.id.programTextView) protected TextView programTextView;
	@InjectView(R.id.majorTextView) protected TextView majorTextView;
	@Inject protected IProfilePictureStorage profilePictureStorage;
	
	private Button closeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.student_id_card);
		trackCreate(R.string.GAPageStudentId);
		
		Authenticate profile = sessionHandler.getProfile();
		
		// Both names are upper-cased with the default locale and joined by one space, so "Ana" and
		// "Lee" become "ANA LEE"; a null first or last name would throw here.
		fullNameTextView.setText(profile.getFirstName().toUpperCase() + " " + profile.getLastName().toUpperCase());
		programTextView.setText(profile.getProgram());
		majorTextView.setText(profile.getMajor());
		
		// When storage has no picture for this username, updatePhoto is skipped and the image view
		// keeps its layout image.
		Bitmap bitmap = this.profilePictureStorage.getBitmap(profile.getUsername());
		if(bitmap != null){
			updatePhoto(bitmap);
		}
		
		// Registered before the click listener is set, so any picture chosen later is delivered to
		// this activity's updatePhoto or clearPhoto.
		profilePictureHelper.setCallback(this);
		
		this.profileImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				profilePictureHelper.showChooser();
			}
		});
		
		closeButton = (Button) findViewById(R.id.buttonClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of every request code go to the helper, and super.onActivityResult is not
		// called.
		this.profilePictureHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void clearPhoto() {
		// Puts back the default profile icon from the app resources.
		this.profileImageView.setImageDrawable(this.resourcesProvider.get().getDrawable(R.drawable.profileicon));
	}

	@Override
	public void updatePhoto(Bitmap bitmap) {
		this.profileImageView.setImageBitmap(bitmap);
	}
}
