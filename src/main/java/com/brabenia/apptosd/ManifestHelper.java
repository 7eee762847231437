/*
 * Opens the target package's compiled manifest through a context created for that package. It
 * steps through pull-parser events to the first manifest start tag and compares that tag's
 * android:installLocation integer against two accepted values. A package name that is not
 * installed, or a manifest that cannot be read or parsed, throws to the caller. The parser is
 * closed in finally on every path, including thrown ones.
 */
package com.brabenia.apptosd;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads another package's own AndroidManifest.xml to see whether it may be moved to the SD card.
 */
public class ManifestHelper {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	/**
	 * Values of android:installLocation in a compiled manifest.
	 */
	private static final int INSTALL_LOCATION_AUTO = 0;
	private static final int INSTALL_LOCATION_PREFER_EXTERNAL = 2;

	/**
	 * True when the manifest's installLocation is auto or preferExternal; internalOnly or no
	 * installLocation keeps the app in phone storage.
	 */
	public static boolean movable(Context ctx, String packageName)
			throws PackageManager.NameNotFoundException, IOException,
			XmlPullParserException {
		XmlResourceParser parser = ctx.createPackageContext(packageName, 0)
				.getAssets().openXmlResourceParser("AndroidManifest.xml");
		try {
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "manifest".equals(parser.getName())) {
					// The -1 default stands for a missing attribute; it equals neither constant,
					// so such a manifest yields false.
					int location = parser.getAttributeIntValue(ANDROID_NS, "installLocation", -1);
					return location == INSTALL_LOCATION_AUTO
							|| location == INSTALL_LOCATION_PREFER_EXTERNAL;
				}
			}
			// Reached only when END_DOCUMENT comes before any manifest tag.
			return false;
		} finally {
			parser.close();
		}
	}
}
