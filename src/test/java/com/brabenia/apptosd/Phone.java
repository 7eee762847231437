/*
 * Test harness around Robolectric's package manager and activity controllers. install registers an
 * app with its ApplicationInfo and PackageStats, pointing sourceDir at a small APK built by aapt
 * so that ManifestHelper reads a real compiled manifest. start launches MainActivity and waits for
 * its loader; tab, list, names and rows read back what the user would see. AppItems,
 * NotificationHelper and MainActivity keep static state that outlives a test, so each test calls
 * reset before installing anything.
 */
package com.brabenia.apptosd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Robolectric's simulated phone for the launcher and the tests: installs apps as the system would,
 * starts the app and reads what its tabs show.
 */
class Phone {

	/**
	 * aapt links against these framework resources so the android: attributes compile; the file
	 * must exist on the machine running the tests.
	 */
	static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

	/**
	 * Resets the app's process-wide state, which Robolectric keeps from one test to the next.
	 */
	static void reset() throws Exception {
		// The AppItems singleton field is private, so it is nulled by reflection.
		Field instance = AppItems.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Field notifications = NotificationHelper.class.getDeclaredField("notifications");
		notifications.setAccessible(true);
		((Map<?, ?>) notifications.get(null)).clear();
		MainActivity.isRefreshing = false;
	}

	/**
	 * Installs the apps of a list file: one line an app, "package | label | installLocation or none
	 * | phone, card or system | code bytes | data bytes | cache bytes"; # starts a comment.
	 */
	static void installAll(File listFile) throws Exception {
		for (String line : Files.readAllLines(listFile.toPath())) {
			// Drops everything from # to the end of the line; lines left blank are skipped.
			line = line.replaceAll("#.*", "").trim();
			if (!line.isEmpty()) {
				// Splits on | with any surrounding spaces, so "a.b | B | auto | phone | 1 | 2 | 3"
				// gives seven fields; fewer fields throw ArrayIndexOutOfBoundsException.
				String[] f = line.split("\\s*\\|\\s*");
				install(f[0], f[1], f[2], f[3], Long.parseLong(f[4]), Long.parseLong(f[5]),
						Long.parseLong(f[6]));
			}
		}
	}

	static ApplicationInfo install(String packageName, String label, String installLocation,
			String where, long code, long data, long cache) throws Exception {
		ApplicationInfo appInfo = new ApplicationInfo();
		appInfo.packageName = packageName;
		appInfo.nonLocalizedLabel = label;
		// FLAG_INSTALLED is always set; card adds FLAG_EXTERNAL_STORAGE, system adds FLAG_SYSTEM,
		// and any other value, such as phone, adds neither.
		appInfo.flags = ApplicationInfo.FLAG_INSTALLED
				| ("card".equals(where) ? ApplicationInfo.FLAG_EXTERNAL_STORAGE : 0)
				| ("system".equals(where) ? ApplicationInfo.FLAG_SYSTEM : 0);
		// Apps with the same installLocation share one APK file, since only its manifest is read.
		appInfo.sourceDir = apk(installLocation).getAbsolutePath();
		appInfo.publicSourceDir = appInfo.sourceDir;
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = packageName;
		packageInfo.applicationInfo = appInfo;
		PackageStats stats = new PackageStats(packageName);
		stats.codeSize = code;
		stats.dataSize = data;
		stats.cacheSize = cache;
		// The stats are what the app later receives as the package's sizes.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(packageInfo, stats);
		return appInfo;
	}

	/**
	 * An APK whose manifest declares the given installLocation ("none" declares none), built once
	 * by aapt.
	 */
	static synchronized File apk(String installLocation) throws Exception {
		// One directory per installLocation under target keeps the built APK, so aapt runs at most
		// once per value until target is cleaned; the method is synchronized so two callers don't
		// build the same file at once.
		File dir = new File("target/apks/" + installLocation);
		File apk = new File(dir, "app.apk");
		if (!apk.exists()) {
			dir.mkdirs();
			try (FileWriter manifest = new FileWriter(new File(dir, "AndroidManifest.xml"))) {
				// The package attribute is fixed, and the installLocation attribute is left out
				// for none.
				manifest.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
						+ " package=\"sample.app\""
						+ ("none".equals(installLocation) ? "" : " android:installLocation=\"" + installLocation + "\"")
						+ "/>");
			}
			// inheritIO sends aapt's output to the test log; a nonzero exit stops the install with
			// an exception.
			Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M",
					dir + "/AndroidManifest.xml", "-I", FRAMEWORK, "-F", apk.getPath()).inheritIO().start();
			if (aapt.waitFor() != 0) {
				throw new IllegalStateException("aapt failed for " + installLocation);
			}
		}
		return apk;
	}

	static ActivityController<MainActivity> start(Intent intent) throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// setup only creates and resumes the activity; the item list fills in afterwards, so start
		// waits here.
		idleUntilLoaded();
		return main;
	}

	/**
	 * Runs the main looper until the loading thread has posted every item and its sizes.
	 */
	static void idleUntilLoaded() throws Exception {
		// Idles the looper and sleeps 5 ms per round so the loading thread can progress, until
		// isRefreshing drops or 20 seconds pass; a timeout throws nothing, so a test then sees a
		// partial list.
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		} while (MainActivity.isRefreshing && System.currentTimeMillis() < end);
		// A final idle runs whatever the loader posted as it finished.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Does the tab host's part: starts the tab's AppListActivity with the intent MainActivity put
	 * into its TabSpec.
	 */
	static AppListActivity tab(MainActivity main, String tag) {
		// Reads the content intent from the shadow of the TabSpec with the given tag.
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
	}

	static String label(MainActivity main, String tag) {
		return shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getIndicatorLabel();
	}

	static ListView list(AppListActivity tab) {
		return (ListView) tab.findViewById(R.id.app_list_view);
	}

	/**
	 * The names of the shared list's items in one category, in list order.
	 */
	static List<String> names(int appFlag) {
		List<String> names = new ArrayList<String>();
		for (AppItem item : AppItems.getInstance().getItems(appFlag)) {
			names.add(item.getName());
		}
		return names;
	}

	/**
	 * What each row of the tab shows: label, app, cache and data size, joined by " | ".
	 */
	static List<String> rows(AppListActivity tab) {
		ListView listView = list(tab);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			View row = listView.getAdapter().getView(i, null, listView);
			rows.add(text(row, R.id.app_name_txt) + " | " + text(row, R.id.app_size) + " | "
					+ text(row, R.id.cache_size) + " | " + text(row, R.id.data_size));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
