/*
 * Describes one installed app, with fixed metadata plus size stats that are filled in later.
 * Equality and hash use only the package name, so AppItems can find and replace an older item for
 * the same package.
 */
package com.brabenia.apptosd;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageStats;

public class AppItem {

	private final ApplicationInfo applicationInfo;
	private final String name;
	private final boolean movable;
	private final boolean installedAtSd;
	/**
	 * Null until sizes are fetched or copied from an earlier item. AppItems sorts by name while
	 * any item still lacks it.
	 */
	private PackageStats packageStats;
	/**
	 * One of AppHelper.MOVABLE, ON_CARD or IN_PHONE, set at creation.
	 */
	private final int appFlag;

	public AppItem(ApplicationInfo applicationInfo, String name,
			boolean movable, boolean installedAtSd, int appFlag) {
		super();
		this.applicationInfo = applicationInfo;
		this.name = name;
		this.movable = movable;
		this.installedAtSd = installedAtSd;
		this.appFlag = appFlag;
	}

	public String getName() {
		return name;
	}

	public int getAppFlag() {
		return appFlag;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	public boolean isMovable() {
		return movable;
	}

	public boolean isInstalledAtSd() {
		return installedAtSd;
	}

	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		if (o instanceof AppItem) {
			AppItem item = (AppItem) o;
			equals = applicationInfo.packageName
					.equals(item.getApplicationInfo().packageName);
		}
		return equals;
	}

	@Override
	public int hashCode() {
		return applicationInfo.packageName.hashCode();
	}

	public PackageStats getPackageStats() {
		return packageStats;
	}

	public void setPackageStats(PackageStats packageStats) {
		this.packageStats = packageStats;
	}

}
