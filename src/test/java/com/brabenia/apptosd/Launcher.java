/*
 * Fills the simulated phone from a list file through Phone.installAll, starts MainActivity, then
 * prints each tab's label followed by its rows, indented. Running under RobolectricTestRunner
 * gives it the simulated Android environment.
 */
package com.brabenia.apptosd;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric's simulated phone and prints what each tab shows. The phone's apps
 * come from stubs/phone.txt, or from the file the system property phone.list names. Kept out of the
 * test run: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		Phone.installAll(new File(System.getProperty("phone.list", "stubs/phone.txt")));
		MainActivity main = Phone.start(new Intent(Intent.ACTION_MAIN)).get();
		for (String tag : new String[] { "movable", "in_phone", "on_sd" }) {
			System.out.println("== " + Phone.label(main, tag));
			for (String row : Phone.rows(Phone.tab(main, tag))) {
				System.out.println("   " + row);
			}
		}
	}
}
