package edu.solnorex.talon;

import android.os.Bundle;
import android.view.KeyEvent;

public class LoginHelpCenterActivity extends HelpCenterActivity {

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class sees the flag while it is being created.
		setMenuDisabledFlag(true);
		super.onCreate(savedInstanceState);
	}
	
	//Finish when the back button is pressed to go back to the Login Screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
		}
		return super.onKeyDown(keyCode,event);
	}
}
