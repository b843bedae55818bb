package edu.solnorex.talon;

import edu.solnorex.talon.helpers.IBindingHelper;

/**
 * Binds the data side: the session, the local stores and the service clients.
 */
public class DataModule {
	public static void configure(IBindingHelper h) {
	}
}
