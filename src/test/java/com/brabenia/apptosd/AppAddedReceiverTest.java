/*
 * Drives the app's package-broadcast receiver on Robolectric and checks its effect on the shared
 * AppItems list and on posted notifications. setUp clears process-wide state with Phone.reset,
 * then installs three apps whose manifests declare auto, preferExternal and internalOnly, so only
 * Notes and Camera are movable. Each test delivers broadcasts through broadcast, which resolves
 * the manifest receiver, calls its onReceive directly and idles the main looper, so posted work
 * lands before the assertions run.
 */
package com.brabenia.apptosd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AppAddedReceiverTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		Phone.reset();
		notifications = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		Phone.install("com.example.notes", "Notes", "auto", "phone", 1, 1, 1);
		Phone.install("com.example.camera", "Camera", "preferExternal", "phone", 1, 1, 1);
		Phone.install("com.example.bank", "Bank", "internalOnly", "phone", 1, 1, 1);
	}

	/**
	 * Delivers a package broadcast to the receivers that the app's manifest registers for it, as
	 * the system would. Robolectric's own sendBroadcast registers manifest receivers by action
	 * alone, so an intent with package: data never reaches them there.
	 */
	private void broadcast(String action, String packageName) throws Exception {
		Intent intent = new Intent(action, Uri.parse("package:" + packageName));
		// System package broadcasts carry the app's UID as an extra, so the intent mimics that.
		intent.putExtra(Intent.EXTRA_UID, 10001);
		List<ResolveInfo> receivers = ctx.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one receiver must match the action plus package: data, which also checks the
		// manifest's intent filter.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance())
				.onReceive(ctx, intent);
		// Runs anything onReceive posted to the main thread before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addedMovableAppIsListedAndNotifiedOnce() throws Exception {
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
		assertNotNull(AppItems.getInstance().getItem("com.example.notes"));
		assertEquals(1, notifications.size());
		// Neither a replace for an already notified package nor an add for the unmovable Bank may
		// post another notification.
		broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.notes");
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.bank");
		// size(IN_PHONE) is 2, Notes and Bank, so a movable app also counts under IN_PHONE and the
		// replace added no duplicate.
		assertEquals(2, AppItems.getInstance().size(AppHelper.IN_PHONE));
		assertEquals(1, notifications.size());
	}

	@Test
	public void removalDropsTheItem() throws Exception {
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.bank");
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.bank");
		assertNull(AppItems.getInstance().getItem("com.example.bank"));
	}

	@Test
	public void preferenceOffGivesNoNotification() throws Exception {
		// commit writes synchronously, so the receiver reads false on the next broadcast.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putBoolean(Const.ENABLE_NOTIFICATION, false).commit();
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
		// The app is still listed; only the notification depends on the preference.
		assertNotNull(AppItems.getInstance().getItem("com.example.notes"));
		assertEquals(0, notifications.size());
	}

	@Test
	public void notificationTapClearsRecordAndOpensManagementScreen() throws Exception {
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.camera");
		// Notifications come back in no fixed order, so tapped packages are collected and sorted
		// before comparing.
		List<String> tapped = new ArrayList<String>();
		for (Notification notification : notifications.getAllNotifications()) {
			// Sending the content PendingIntent starts MainActivity with the package name as a
			// Const.PACKAGE_NAME extra.
			notification.contentIntent.send();
			Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
			String packageName = tap.getStringExtra(Const.PACKAGE_NAME);
			assertEquals("Click to move app '" + AppItems.getInstance().getItem(packageName).getName() + "' to SD-Card",
					notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			tapped.add(packageName);
			// MainActivity started with this intent must open the details screen of that package.
			Phone.start(tap);
			MainActivityTest.assertDetailsOpened(packageName);
		}
		Collections.sort(tapped);
		assertEquals(Arrays.asList("com.example.camera", "com.example.notes"), tapped);
		// With its record cleared, a package is notified about again.
		broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.notes");
		// Two earlier notifications plus a new one for Notes, whose record the tap cleared.
		assertEquals(3, notifications.size());
	}
}
