/*
 * Inflates the preference screen from R.xml.preferences after the superclass sets up the activity;
 * PreferenceActivity then stores each change itself.
 */
package com.brabenia.apptosd;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Preference screen with the Const.ENABLE_NOTIFICATION checkbox, kept in the default shared
 * preferences that AppAddedReceiver reads.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
