/*
 * Immutable value tying an app name and package name to an int notification ID, all three set once
 * in the constructor.
 */
package com.brabenia.apptosd;

/**
 * What NotificationHelper keeps for each package it has notified about.
 */
public class AppRequest {

	private final String appName;
	private final String packageName;
	private final int notifyID;

	public AppRequest(String appName, String packageName, int notifyID) {
		this.appName = appName;
		this.packageName = packageName;
		this.notifyID = notifyID;
	}
}
