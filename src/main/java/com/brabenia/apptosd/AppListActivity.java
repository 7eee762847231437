/*
 * Shows one category of apps, chosen by the intent's flag, above an ad banner. handleInFocus
 * rebuilds the layout, adapter and click handling on both create and resume. setContextMenu must
 * run after it, because it attaches to the freshly inflated list. Taps open the app's management
 * screen. The context menu launches the app, opens that screen, or opens its store page.
 */
package com.brabenia.apptosd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AppListActivity extends Activity {

	private static boolean refreshed = true;
	private AppItemAdapter adapter;
	private int flag = AppHelper.MOVABLE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleInFocus();
		setContextMenu();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The menu position is looked up in the same flag-filtered list the adapter shows, so both
		// must use the same flag.
		AppItem appItem = AppItems.getInstance().get(flag, info.position);
		String packageName = appItem.getApplicationInfo().packageName;
		switch (item.getItemId()) {
		case 0:
			Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
			// Apps without a launcher entry give null, and the choice then does nothing.
			if (launch != null) {
				startActivity(launch);
			}
			break;
		case 1:
			ManageApplicationHelper.open(getApplicationContext(), packageName);
			break;
		case 2:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
			break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handleInFocus();
		setContextMenu();
	}

	private void handleInFocus() {
		// Defaults to MOVABLE when the intent carries no flag.
		flag = getIntent().getIntExtra(Const.FLAG, AppHelper.MOVABLE);

		setContentView(R.layout.app_list);

		ListView appListView = (ListView) findViewById(R.id.app_list_view);
		Log.w("Applist", "applistView " + appListView);

		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long l) {
				AppItem appItem = (AppItem) adapter.getItemAtPosition(position);
				ManageApplicationHelper.open(getApplicationContext(), appItem
						.getApplicationInfo().packageName);

			}
		};
		// A new adapter is built on each call. It reads from the shared AppItems, so no app data
		// is reloaded here.
		adapter = new AppItemAdapter(this, flag);
		appListView.setAdapter(adapter);
		appListView.setOnItemClickListener(clickListener);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	private void setContextMenu() {
		ListView appListView = (ListView) findViewById(R.id.app_list_view);
		appListView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle("App > SD");
						// Item ids 0, 1 and 2 match the cases in onContextItemSelected.
						menu.add(0, 0, 0, getString(R.string.open_item));
						menu.add(0, 1, 1, getString(R.string.item_details));
						menu.add(0, 2, 2, getString(R.string.item_on_market));
					}
				});
	}
}
