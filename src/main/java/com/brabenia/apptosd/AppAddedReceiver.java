/*
 * Keeps the shared AppItems list in step with package broadcasts. The package name comes from the
 * intent data's "package:" URI. If that is absent, it comes from the sender UID when that UID maps
 * to exactly one package. A removal drops the matching item. Any other action rebuilds the item
 * through AppHelper, stores it, and may post a notification.
 */
package com.brabenia.apptosd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

public class AppAddedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int uid = intent.getExtras().getInt(Intent.EXTRA_UID, -1);
		PackageManager pkgMgr = context.getPackageManager();
		String[] pkgs = pkgMgr.getPackagesForUid(uid);
		Log.w("AppAddedReceiver", "INTENT ACTION: " + intent.getAction());

		Uri data = intent.getData();
		Log.w("AddedReceiver", "The DATA path: " + data.toString());

		String pkg = data.toString();
		// Example: data "package:a.b" yields "a.b". Without that prefix, a UID with no packages or
		// several packages leaves pkg null, and the broadcast is ignored.
		if (pkg.startsWith("package:")) {
			pkg = pkg.substring("package:".length());
		} else if (pkgs != null && pkgs.length == 1) {
			pkg = pkgs[0];
		} else {
			pkg = null;
		}
		if (pkg != null) {
			Log.w("AppAddedReceiver", "Package str: " + pkg);
			try {
				if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
					Log.w("AddAppReceiver", "REMOVING ITEM");
					AppItem item = AppItems.getInstance().getItem(pkg);
					if (item != null) {
						AppItems.getInstance().remove(item);
					}
				} else {
					ApplicationInfo appInfo = pkgMgr.getApplicationInfo(pkg,
							PackageManager.GET_META_DATA);
					AppItem item = AppHelper.appInfoToItem(context, appInfo);
					Log.w("AppAddedReceiver", "INTENT ACTION ITEM: " + item);
					if (item != null) {
						AppItems.getInstance().addItem(item);
						// Notifies only for apps still in internal storage that are able to move,
						// and only while the preference is on; it counts as on when unset.
						if (!item.isInstalledAtSd() && item.isMovable()
								&& PreferenceManager
										.getDefaultSharedPreferences(context)
										.getBoolean(
												Const.ENABLE_NOTIFICATION,
												true)) {
							NotificationHelper.showAppNotification(context,
									item);
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.i("PackageAddedReceiver", "onReceive", e);
			}
		}
	}
}
