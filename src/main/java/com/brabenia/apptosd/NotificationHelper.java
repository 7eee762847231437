package com.brabenia.apptosd;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class NotificationHelper {

    /**
     * Keyed by package name. While an entry exists, showAppNotification skips that package. It is
     * static, so entries last as long as the process.
     */
    private static final Map<String, AppRequest> notifications = new HashMap<String, AppRequest>();

    // Uses Notification manager to display notification to user
    static void showAppNotification(
            Context context, AppItem item
    ) {
        // If we already showed notification for that app, do nothing
        if (!notifications.containsKey(item.getApplicationInfo().packageName)) {
            String appName = item.getName();
            String packageName = item.getApplicationInfo().packageName;

            // Grab the Notification manager
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            long instant = System.currentTimeMillis();
            // Create the notification
            Notification notification = createNotification(R.drawable.sdcard_notify,
                    String.format(context.getString(R.string.app_notification), appName), instant);
            // Intent to click notification and start main activity
            Intent launchMainActivity = new Intent(context, MainActivity.class);
            // MainActivity gets the app to move from the Const.PACKAGE_NAME extra.
            launchMainActivity.putExtra(Const.PACKAGE_NAME, packageName);
            // The bound gives an ID from 0 to Integer.MAX_VALUE - 1, never negative. The ID is
            // kept in the AppRequest and is the tap intent's request code, so each
            // notification keeps its own package_name extra.
            int notifyID = new Random().nextInt(Integer.MAX_VALUE);
            PendingIntent gotoMoveFile = PendingIntent.getActivity(context, notifyID,
                    launchMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
            notification = Notification.Builder.recoverBuilder(context.getApplicationContext(), notification)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(String.format("Click to move app '%s' to SD-Card", appName))
                    .setContentIntent(gotoMoveFile).build();
            notificationManager.notify(notifyID, notification);
            notifications.put(packageName, new AppRequest(appName, packageName, notifyID));
            Log.e(" ", "PUT: " + packageName);
        }
    }

    /**
     * The argument is looked up as a package-name key. Nothing happens when no entry is stored.
     */
    static void clearAppNotification(Context context, String appName) {
        AppRequest appRequest = notifications.remove(appName);
        if (appRequest != null) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    static Notification createNotification(
            int icon,
            String tickerText,
            long when) {
        Notification notification = new Notification(icon, tickerText, when);
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // Tapping removes the notification, but the map entry stays, so that package is not
        // notified again.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }
}
