/*
 * Checks the long-press menu on a tab's list rows. Notes is given a launcher activity, so the
 * first menu choice has something to start. The test long-clicks the first row of the Movable tab
 * once for each of the three choices and records the intent each choice starts.
 */
package com.brabenia.apptosd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

	@Before
	public void setUp() throws Exception {
		Phone.reset();
	}

	@Test
	public void contextMenuOpensTheRowsAppItsScreenAndItsMarketPage() throws Exception {
		Phone.install("com.example.notes", "Notes", "auto", "phone", 1, 1, 1);
		ComponentName notesMain = new ComponentName("com.example.notes", "com.example.notes.Main");
		// Without a registered launcher activity for Notes, the launch choice would resolve no
		// component.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notesMain);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notesMain, filter);
		MainActivity main = Phone.start(new Intent(Intent.ACTION_MAIN)).get();
		ListView list = Phone.list(Phone.tab(main, "movable"));
		// Runs pending main-thread work so the list has laid out its rows before getChildAt(0) is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent[] started = new Intent[3];
		for (int choice = 0; choice < 3; choice++) {
			list.getChildAt(0).performLongClick();
			// The dialog title is the app's own label.
			ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("App > SD", String.valueOf(menu.getTitle()));
			menu.clickOnItem(choice);
			started[choice] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// Choice 0 launches the app, choice 1 opens its details settings and choice 2 opens its
		// market page.
		assertEquals(notesMain, started[0].getComponent());
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started[1].getAction());
		assertEquals("package:com.example.notes", started[1].getDataString());
		assertEquals(Intent.ACTION_VIEW, started[2].getAction());
		assertEquals("market://details?id=com.example.notes", started[2].getDataString());
	}
}
