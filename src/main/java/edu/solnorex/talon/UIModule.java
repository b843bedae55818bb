package edu.solnorex.talon;

import edu.solnorex.talon.helpers.IBindingHelper;

/**
 * Binds the UI side's helpers.
 */
public class UIModule {
	public static void configure(IBindingHelper h) {
	}
}
