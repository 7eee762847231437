/*
 * Hosts three tabs, one per app category, each an AppListActivity given its flag, and drives
 * loading of the shared AppItems list. A refresh runs on a background thread. It classifies every
 * installed app, posts each item to the UI thread for insertion, and requests the item's sizes. It
 * then hides the progress bar and clears the static isRefreshing guard. Size results come back
 * through statsFetched, which re-inserts the item so the list re-sorts and redraws.
 */
package com.brabenia.apptosd;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import java.util.List;

public class MainActivity extends TabActivity implements AppStatsListener {

	private static final int REFRESH = 0;
	private static final int PREFS = 1;
	private static final int RESORT = 2;
	private static final int MOVE_ALL = 3;
	/**
	 * Pause in milliseconds between opening successive management screens in moveAll.
	 */
	protected static final long MOVE_INTERVAL_MILLIS = 30L;
	/**
	 * Static, so a new instance will not start a second scan while one runs. Only
	 * RemoveProgressUiDispatcher resets it.
	 */
	static boolean isRefreshing = false;

	/**
	 * Mirrors the AppItems sort mode so the menu can label the toggle. It starts in name order,
	 * matching the AppItems default.
	 */
	private int sorting = Const.SORT_BY_NAME;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		Resources res = getResources();
		TabHost tabHost = getTabHost();
		TabHost.TabSpec tabSpec;
		Intent tabIntent;

		tabIntent = new Intent().setClass(this, AppListActivity.class);
		tabIntent.putExtra(Const.FLAG, AppHelper.MOVABLE);
		tabSpec = tabHost
				.newTabSpec("movable")
				.setIndicator(getText(R.string.movable),
						res.getDrawable(R.drawable.apps))
				.setContent(tabIntent);
		tabHost.addTab(tabSpec);

		tabIntent = new Intent().setClass(this, AppListActivity.class);
		tabIntent.putExtra(Const.FLAG, AppHelper.IN_PHONE);
		tabSpec = tabHost
				.newTabSpec("in_phone")
				.setIndicator(getText(R.string.in_phone),
						res.getDrawable(R.drawable.phone))
				.setContent(tabIntent);
		tabHost.addTab(tabSpec);

		tabIntent = new Intent().setClass(this, AppListActivity.class);
		tabIntent.putExtra(Const.FLAG, AppHelper.ON_CARD);
		tabSpec = tabHost
				.newTabSpec("on_sd")
				.setIndicator(getText(R.string.on_sd),
						res.getDrawable(R.drawable.sdcard))
				.setContent(tabIntent);
		tabHost.addTab(tabSpec);

		tabHost.setCurrentTab(0);

		// When started with a package name extra, the notification for that app is cleared and its
		// management screen opened.
		String packageName = getIntent().getStringExtra(Const.PACKAGE_NAME);
		if (packageName != null) {
			NotificationHelper.clearAppNotification(this, packageName);
			ManageApplicationHelper.open(getApplicationContext(), packageName);
		}

		refreshItems();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A resume rescans without clearing the list or showing the progress bar; items are merged
		// by package name.
		refreshItems(false);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, REFRESH, 1, getText(R.string.refresh)).setIcon(
				R.drawable.refresh);
		menu.add(0, PREFS, 100, getText(R.string.prefs)).setIcon(
				R.drawable.prefs);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Sort and move-all entries are rebuilt each time the menu opens. The sort entry then
		// offers the other mode, and move-all is enabled only while movable items exist.
		menu.removeItem(RESORT);
		if (sorting == Const.SORT_BY_NAME) {
			menu.add(0, RESORT, 2, R.string.sort_by_size).setIcon(
					R.drawable.sort_size);
		} else {
			menu.add(0, RESORT, 2, R.string.sort_by_name).setIcon(
					R.drawable.sort_name);
		}

		menu.removeItem(MOVE_ALL);
		MenuItem moveAllMenu = menu.add(0, MOVE_ALL, 3, R.string.move_all);
		moveAllMenu.setIcon(R.drawable.arrow);
		if (AppItems.getInstance().size(AppHelper.MOVABLE) > 0) {
			moveAllMenu.setEnabled(true);
		} else {
			moveAllMenu.setEnabled(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case PREFS:
			startActivity(new Intent(getApplicationContext(),
					SettingsActivity.class));
			break;
		case REFRESH:
			refreshItems();
			break;
		case RESORT:
			if (sorting == Const.SORT_BY_NAME) {
				sorting = Const.SORT_BY_SIZE;
				AppItems.getInstance().sortBy(Const.SORT_BY_SIZE);
			} else {
				sorting = Const.SORT_BY_NAME;
				AppItems.getInstance().sortBy(Const.SORT_BY_NAME);
			}
			break;
		case MOVE_ALL:
			moveAll();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void statsFetched(AppItem item, PackageStats pStats) {
		// Stats are set before the item is queued, so the UI-thread addItem stores an item that
		// size sorting can use.
		item.setPackageStats(pStats);
		runOnUiThread(new AppItemUiDispatcher(item));
	}

	private void refreshItems() {
		refreshItems(true);

	}

	private void refreshItems(boolean full) {
		// A call made while a scan is running is ignored, even a full refresh.
		if (!isRefreshing) {
			isRefreshing = true;
			if (full) {
				AppItems.getInstance().clear();
				findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			}

			final PackageManager pkgMgr = this.getPackageManager();

			new Thread(new Runnable() {

				@Override
				public void run() {
					List<ApplicationInfo> apps = pkgMgr
							.getInstalledApplications(PackageManager.GET_META_DATA);
					for (ApplicationInfo appInfo : apps) {
						AppItem item = AppHelper.appInfoToItem(
								getApplicationContext(), appInfo);
						if (item != null) {
							// Insertion is posted to the UI thread because it notifies the list
							// observers that redraw views.
							runOnUiThread(new AppItemUiDispatcher(item));
							try {
								// Items given stats from an earlier item by appInfoToItem skip a
								// new size request.
								if (item.getPackageStats() == null) {
									AppHelper
											.appSize(
													getApplicationContext(),
													item.getApplicationInfo().packageName,
													item, MainActivity.this);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// Posted after the loop, so it runs after every item dispatcher queued above.
					// Size callbacks may still arrive later.
					runOnUiThread(new RemoveProgressUiDispatcher(
							MainActivity.this));
				}
			}).start();
		}
	}

	private void moveAll() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Takes a snapshot of the movable items at start, then opens each management
				// screen in turn, 30 ms apart.
				List<AppItem> items = AppItems.getInstance().getItems(AppHelper.MOVABLE);
				for (AppItem appItem : items) {
					ManageApplicationHelper.open(getApplicationContext(),
							appItem.getApplicationInfo().packageName);
					try {
						Thread.sleep(MOVE_INTERVAL_MILLIS);
					} catch (InterruptedException e) {

					}
				}
			}
		}).start();
	}

	private static final class AppItemUiDispatcher implements Runnable {

		private final AppItem item;

		AppItemUiDispatcher(AppItem appItem) {
			this.item = appItem;
		}

		@Override
		public void run() {
			AppItems.getInstance().addItem(this.item);

		}

	}

	private static final class RemoveProgressUiDispatcher implements Runnable {

		private final Activity activity;

		public RemoveProgressUiDispatcher(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.findViewById(R.id.progressbar).setVisibility(View.GONE);
			isRefreshing = false;
		}

	}

}
