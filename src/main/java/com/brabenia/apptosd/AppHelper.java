/*
 * Turns installed-app metadata into AppItem entries and fetches their storage sizes. appInfoToItem
 * sorts each non-system app into one of three categories. It also carries over size stats already
 * held in AppItems, so a rescan keeps them. appSize asks PackageManager for sizes through
 * reflection and hands the result to an AppStatsListener. sizeToStr formats byte counts for
 * display.
 */
package com.brabenia.apptosd;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.NumberFormat;

import org.xmlpull.v1.XmlPullParserException;

public class AppHelper {

	/**
	 * Category values stored in AppItem and matched by AppItems.chkFlag and by the tab intents.
	 */
	public static final int MOVABLE = 1;
	public static final int ON_CARD = 2;
	public static final int IN_PHONE = 4;

	public static AppItem appInfoToItem(Context ctx, ApplicationInfo appInfo) {
		AppItem appItem = null;

		String name = String.valueOf(ctx.getPackageManager()
				.getApplicationLabel(appInfo));

		if (name == null) {
			name = String.valueOf(ctx.getText(R.string.unknown));
		}

		int flags = appInfo.flags;
		boolean installedAtSd = (flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
		boolean sysApp = (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		boolean isMovable = false;
		// If the manifest cannot be read, the app counts as not movable.
		try {
			isMovable = ManifestHelper.movable(ctx, appInfo.packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		// System apps get no item, and null is returned. Otherwise movable internal apps are
		// tagged MOVABLE, apps on external storage ON_CARD, and the rest IN_PHONE.
		if (!sysApp && isMovable && !installedAtSd) {
			appItem = new AppItem(appInfo, name, isMovable, installedAtSd, MOVABLE);
		} else if (!sysApp && installedAtSd) {
			appItem = new AppItem(appInfo, name, isMovable, installedAtSd, ON_CARD);
		} else if (!sysApp && !installedAtSd) {
			appItem = new AppItem(appInfo, name, isMovable, installedAtSd, IN_PHONE);
		}

		if (appItem != null) {
			AppItem item = AppItems.getInstance().getItem(appItem.getApplicationInfo().packageName);
			if (item != null && item.getPackageStats() != null) {
				appItem.setPackageStats(item.getPackageStats());
			}
		}
		return appItem;
	}

	public static void appSize(Context ctx, String packageName, final AppItem item, final AppStatsListener listener)
			throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		PackageManager pm = ctx.getPackageManager();
		// getPackageSizeInfo is found by name through reflection. Sizes arrive later through the
		// observer callback, which passes the same item back to the listener with its stats.
		Method getPackageSizeInfo = pm.getClass().getMethod(
				"getPackageSizeInfo", String.class, IPackageStatsObserver.class);
		getPackageSizeInfo.invoke(pm, packageName,
				new IPackageStatsObserver.Stub() {

					@Override
					public void onGetStatsCompleted(PackageStats pStats,
							boolean succeeded) throws RemoteException {
						listener.statsFetched(item, pStats);
					}
				});
	}

	public static String sizeToStr(long size) {
		String str;
		// Divides by 1000 with integer division. For example, 999 gives "999 b", 1500 gives "1
		// kb", and 2500000 gives "2,500 kb" in an English locale.
		if ((size / 1000) > 0) {
			str = NumberFormat.getIntegerInstance().format(size / 1000) + " kb";
		} else {
			str = size + " b";
		}
		return str;
	}
}
