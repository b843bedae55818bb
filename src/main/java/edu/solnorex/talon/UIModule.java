/*
 * Registers the UI layer's interface-to-implementation pairs with the binding helper, so that
 * injected fields such as activityStarter and the alert builder resolve to these classes.
 */
package edu.solnorex.talon;

import com.telritia.ui.talon.helpers.ActivityStarter;

import edu.solnorex.talon.adapters.TalonBaseAdapter;
import edu.solnorex.talon.helpers.AlertBuilder;
import edu.solnorex.talon.helpers.BitmapRotationHandler;
import edu.solnorex.talon.helpers.IAlertBuilder;
import edu.solnorex.talon.helpers.IBindingHelper;
import edu.solnorex.talon.helpers.IBitmapRotationHandler;
import edu.solnorex.talon.helpers.IIntentProxy;
import edu.solnorex.talon.helpers.IProfilePictureStorage;
import edu.solnorex.talon.helpers.IntentProxy;
import edu.solnorex.talon.helpers.ProfilePictureStorage;

/**
 * Binds the UI side's helpers.
 */
public class UIModule {
	/**
	 * Each addBind pairs an interface with the class that is injected wherever that interface is
	 * requested.
	 */
	public static void configure(IBindingHelper h) {
		// Both starter interfaces get the fullest starter: the app's and the one with flags and
		// starts for a result.
		h.addBind(edu.solnorex.talon.helpers.IActivityStarter.class).to(ActivityStarter.class);
		h.addBind(com.telritia.ui.talon.helpers.IActivityStarter.class).to(ActivityStarter.class);
		h.addBind(IAlertBuilder.class).to(AlertBuilder.class);
		h.addBind(IIntentProxy.class).to(IntentProxy.class);
		h.addBind(IProfilePictureStorage.class).to(ProfilePictureStorage.class);
		h.addBind(IBitmapRotationHandler.class).to(BitmapRotationHandler.class);

		// TalonBaseAdapter's context provider is a static field; every adapter's constructor
		// needs it.
		h.addRequestStaticInjection(TalonBaseAdapter.class);
	}
}
