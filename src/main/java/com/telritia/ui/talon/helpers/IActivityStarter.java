/*
 * Extends the shared activity starter with launch flags, starts that return a result under a
 * request code, and a start that runs after a delay.
 */
package com.telritia.ui.talon.helpers;

import android.content.Intent;

/**
 * The app's starter plus flags, starts for a result and a delayed start.
 */
public interface IActivityStarter extends edu.solnorex.talon.helpers.IActivityStarter
{
	void setFlags(int value);

	void startActivityForResult(Intent intent);

	void startActivityForResult(Intent intent, int requestCode);

	void startActivityForResult(int requestCode);

	void startActivityWithDelay(Intent intent);
}
