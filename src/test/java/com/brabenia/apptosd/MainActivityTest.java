/*
 * Tests MainActivity on the simulated phone: its three tabs, row contents, refresh and resume
 * reloads, sorting, the move-all action and the preferences entry. setUp clears shared state and
 * installs four apps, one for each category plus a system app that must appear nowhere, then
 * starts the activity and waits until loading ends. Menu items are found by title in a RoboMenu
 * built afresh for each lookup, so every selection also goes through onCreateOptionsMenu and
 * onPrepareOptionsMenu.
 */
package com.brabenia.apptosd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Phone.reset();
		// The three sizes are code, data and cache bytes, in that order.
		Phone.install("com.example.notes", "notes", "auto", "phone", 3000, 2000, 1000);
		Phone.install("com.example.bank", "Bank", "internalOnly", "phone", 5000, 4000, 999);
		// Maps's 7000, 6000 and 5000 bytes show as App 7 kb, Data 6 kb and Cache 5 kb.
		Phone.install("com.example.maps", "Maps", "preferExternal", "card", 7000, 6000, 5000);
		// Clock is a system app, so no tab lists it.
		Phone.install("com.example.clock", "Clock", "auto", "system", 1, 1, 1);
		controller = Phone.start(new Intent(Intent.ACTION_MAIN));
		main = controller.get();
	}

	@Test
	public void launchListsEachCategoryInItsTabByName() {
		assertEquals("Movable", Phone.label(main, "movable"));
		assertEquals("In phone", Phone.label(main, "in_phone"));
		assertEquals("On SD", Phone.label(main, "on_sd"));
		assertEquals(Arrays.asList("notes"), labels(Phone.tab(main, "movable")));
		// The app itself is installed in phone storage too.
		assertEquals(Arrays.asList("App > SD", "Bank", "notes"), labels(Phone.tab(main, "in_phone")));
		AppListActivity onSd = Phone.tab(main, "on_sd");
		assertEquals(Arrays.asList("Maps"), labels(onSd));
		ListView list = Phone.list(onSd);
		View row = list.getAdapter().getView(0, null, list);
		// Each row shows the app's icon.
		assertNotNull(((ImageView) row.findViewById(R.id.app_icon_img)).getDrawable());
		// The progress bar is hidden once loading has finished.
		assertEquals(View.GONE, main.findViewById(R.id.progressbar).getVisibility());
	}

	@Test
	public void rowsShowFetchedSizes() {
		assertEquals(Arrays.asList("Maps | App: 7 kb | Cache: 5 kb | Data: 6 kb"),
				Phone.rows(Phone.tab(main, "on_sd")));
		// A row recycled for an app whose sizes have not arrived yet shows none.
		ListView list = Phone.list(Phone.tab(main, "in_phone"));
		// In name order, index 1 of IN_PHONE is Bank; its stats are removed.
		AppItems.getInstance().get(AppHelper.IN_PHONE, 1).setPackageStats(null);
		// Row 2 is built first and passed as convertView for row 1, so the adapter must blank the
		// sizes left over from the recycled row.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(2, null, list), list);
		assertEquals("", ((TextView) row.findViewById(R.id.app_size)).getText().toString()
				+ ((TextView) row.findViewById(R.id.cache_size)).getText()
				+ ((TextView) row.findViewById(R.id.data_size)).getText());
	}

	@Test
	public void tappingRowOpensManagementScreen() {
		ListView list = Phone.list(Phone.tab(main, "movable"));
		View row = list.getAdapter().getView(0, null, list);
		// Both a click on the row view and an item click on the list must open the details screen.
		row.performClick();
		assertDetailsOpened("com.example.notes");
		list.performItemClick(row, 0, 0);
		assertDetailsOpened("com.example.notes");
	}

	@Test
	public void refreshClearsShowsProgressAndReloads() throws Exception {
		// Chat is installed after launch, so only a reload can list it.
		Phone.install("com.example.chat", "Chat", "none", "phone", 1, 1, 1);
		select("Refresh");
		// Refresh empties the shared list at once and shows progress until the reload ends.
		assertEquals(0, AppItems.getInstance().size(AppHelper.IN_PHONE));
		assertEquals(View.VISIBLE, main.findViewById(R.id.progressbar).getVisibility());
		Phone.idleUntilLoaded();
		assertEquals(Arrays.asList("App > SD", "Bank", "Chat", "notes"), Phone.names(AppHelper.IN_PHONE));
		assertEquals(View.GONE, main.findViewById(R.id.progressbar).getVisibility());
	}

	@Test
	public void refreshWhileLoadingIsIgnoredAndResumeReloadsWithoutClearing() throws Exception {
		// Simulates a load in progress; Refresh must then leave the three IN_PHONE items
		// untouched.
		MainActivity.isRefreshing = true;
		select("Refresh");
		assertEquals(3, AppItems.getInstance().size(AppHelper.IN_PHONE));
		MainActivity.isRefreshing = false;

		Phone.install("com.example.chat", "Chat", "none", "phone", 1, 1, 1);
		// Resume reloads without clearing: the count stays 3 until the loader finishes, then Chat
		// makes 4.
		controller.pause().resume();
		assertEquals(3, AppItems.getInstance().size(AppHelper.IN_PHONE));
		Phone.idleUntilLoaded();
		assertEquals(4, AppItems.getInstance().size(AppHelper.IN_PHONE));
		assertEquals(View.GONE, main.findViewById(R.id.progressbar).getVisibility());
	}

	@Test
	public void sortTogglesBetweenSizeAndName() {
		select("Sort by size");
		// By size, Bank's 5000 code bytes come before notes' 3000, and App > SD comes last.
		assertEquals(Arrays.asList("Bank", "notes", "App > SD"), Phone.names(AppHelper.IN_PHONE));
		select("Sort by name");
		assertEquals(Arrays.asList("App > SD", "Bank", "notes"), Phone.names(AppHelper.IN_PHONE));
		// After switching back to name order, the menu offers Sort by size again, so one item
		// toggles its title.
		assertNotNull(item("Sort by size"));
	}

	@Test
	public void moveAllOpensEachMovableAppOnlyWhileOneIsInPhone() throws Exception {
		// Camera is a second movable app in phone storage.
		Phone.install("com.example.camera", "Camera", "preferExternal", "phone", 1, 1, 1);
		select("Refresh");
		Phone.idleUntilLoaded();
		select("Move all");
		List<String> opened = new ArrayList<String>();
		// The test doesn't idle the looper here, so it polls for up to five seconds until two
		// activities have started.
		long end = System.currentTimeMillis() + 5000;
		while (opened.size() < 2 && System.currentTimeMillis() < end) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				opened.add(next.getData().getSchemeSpecificPart());
			}
		}
		// The details screens open in name order: Camera, then Notes.
		assertEquals(Arrays.asList("com.example.camera", "com.example.notes"), opened);

		AppItems.getInstance().remove(AppItems.getInstance().getItem("com.example.camera"));
		AppItems.getInstance().remove(AppItems.getInstance().getItem("com.example.notes"));
		// With no movable app left in phone storage, Move all is disabled.
		assertFalse(item("Move all").isEnabled());
	}

	@Test
	public void preferencesOpenNotificationCheckboxCheckedByDefault() {
		select("Preferences");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(Const.ENABLE_NOTIFICATION);
		// Nothing is stored for the key, so the checked state comes from the preference's default.
		assertTrue(box.isChecked());
	}

	/**
	 * Also used by AppAddedReceiverTest; each call consumes the next started activity, so repeated
	 * calls check successive starts.
	 */
	static void assertDetailsOpened(String packageName) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
		assertEquals("package:" + packageName, intent.getDataString());
	}

	private static List<String> labels(AppListActivity tab) {
		List<String> labels = new ArrayList<String>();
		for (String row : Phone.rows(tab)) {
			// Keeps the label column, the text before the first separator.
			labels.add(row.substring(0, row.indexOf(" | ")));
		}
		return labels;
	}

	private MenuItem item(String title) {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// Enabled states and titles set during prepare reflect the current list and sort order.
		main.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	private void select(String title) {
		// Fails unless the activity reports the item as handled.
		assertTrue(main.onOptionsItemSelected(item(title)));
	}
}
