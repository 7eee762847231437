/*
 * Builds a settings intent that names one package and starts it from whatever context is passed
 * in.
 */
package com.brabenia.apptosd;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system's application details screen, where the user moves an app to the SD card.
 */
public class ManageApplicationHelper {

	/**
	 * Callers pass the application context, also from background threads, so the screen starts in
	 * a new task.
	 */
	public static void open(Context ctx, String packageName) {
		// The settings screen reads the package name from the scheme-specific part of this
		// package: URI, so the scheme must stay package.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
}
