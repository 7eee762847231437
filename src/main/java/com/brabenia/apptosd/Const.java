/*
 * Shared preference and intent extra keys, the notification id, and the two sort modes that
 * AppItems accepts.
 */
package com.brabenia.apptosd;

public class Const {

	public static final String ENABLE_NOTIFICATION = "enable_notification";
	public static final String FLAG = "app_flag";
	public static final int APP_NOTIFICATION_ID = 278;
	public static final String PACKAGE_NAME = "package_name";
	public static final String APP_REQUEST = "app_req";
	public static final int SORT_BY_NAME = 10;
	public static final int SORT_BY_SIZE = 11;
}
