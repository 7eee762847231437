/*
 * Tests how AppHelper sorts installed apps into MOVABLE, IN_PHONE and ON_CARD, how it formats byte
 * sizes, and how AppItems orders items by size. Apps are installed through Phone, whose generated
 * APKs carry the requested installLocation.
 */
package com.brabenia.apptosd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.pm.PackageStats;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Phone.reset();
	}

	private int flagOf(String installLocation, String where) throws Exception {
		// Each case gets a distinct package named after its location and storage, so the installs
		// don't replace one another.
		String pkg = "com.example." + installLocation + "." + where;
		return AppHelper.appInfoToItem(ctx, Phone.install(pkg, pkg, installLocation, where, 1, 1, 1))
				.getAppFlag();
	}

	@Test
	public void classifiesByCardManifestAndSystemFlag() throws Exception {
		assertEquals(AppHelper.MOVABLE, flagOf("auto", "phone"));
		assertEquals(AppHelper.MOVABLE, flagOf("preferExternal", "phone"));
		assertEquals(AppHelper.IN_PHONE, flagOf("internalOnly", "phone"));
		assertEquals(AppHelper.IN_PHONE, flagOf("none", "phone"));
		// An app already on the card is ON_CARD whatever its manifest declares.
		assertEquals(AppHelper.ON_CARD, flagOf("auto", "card"));
		// A system app gives null instead of an item.
		assertNull(AppHelper.appInfoToItem(ctx,
				Phone.install("com.example.sys", "Sys", "auto", "system", 1, 1, 1)));
	}

	@Test
	public void sizeToStrUsesDecimalKilobytes() {
		// Fixes the locale so the thousands separator is a comma.
		Locale.setDefault(Locale.US);
		assertEquals("999 b", AppHelper.sizeToStr(999));
		// 1500 bytes shows as 1 kb, so the fraction is dropped rather than rounded up; 1234567
		// likewise gives 1,234 kb.
		assertEquals("1 kb", AppHelper.sizeToStr(1500));
		assertEquals("1,234 kb", AppHelper.sizeToStr(1234567));
	}

	@Test
	public void sizeSortFallsBackToNamesWhileSomeItemLacksSizes() throws Exception {
		AppItem alpha = item("a.alpha", "Alpha", 10);
		AppItem beta = item("a.beta", "Beta", 20);
		AppItem none = item("a.none", "None", -1);
		AppItems.getInstance().setItems(Arrays.asList(alpha, none, beta));
		AppItems.getInstance().sortBy(Const.SORT_BY_SIZE);
		// While None has no stats, the size sort falls back to names: Alpha, Beta, None.
		assertEquals(Arrays.asList("Alpha", "Beta", "None"), Phone.names(AppHelper.IN_PHONE));
		AppItems.getInstance().remove(none);
		// Once every item has stats, the size order applies, largest code size first: Beta 20,
		// Alpha 10.
		assertEquals(Arrays.asList("Beta", "Alpha"), Phone.names(AppHelper.IN_PHONE));
		AppItems.getInstance().addItem(item("a.gamma", "Gamma", 1));
		// A newly added item takes its place in the current size order: Gamma, with 1 byte, goes
		// last.
		assertEquals(Arrays.asList("Beta", "Alpha", "Gamma"), Phone.names(AppHelper.IN_PHONE));
	}

	private AppItem item(String pkg, String name, long codeSize) throws Exception {
		AppItem item = AppHelper.appInfoToItem(ctx, Phone.install(pkg, name, "none", "phone", 1, 1, 1));
		// A negative codeSize leaves the item without PackageStats.
		if (codeSize >= 0) {
			PackageStats stats = new PackageStats(pkg);
			stats.codeSize = codeSize;
			item.setPackageStats(stats);
		}
		return item;
	}
}
