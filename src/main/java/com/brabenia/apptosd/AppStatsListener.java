/*
 * Callback that receives fetched size stats together with the item they belong to.
 */
package com.brabenia.apptosd;

import android.content.pm.PackageStats;

public interface AppStatsListener {

	void statsFetched(AppItem item, PackageStats pStats);
}
