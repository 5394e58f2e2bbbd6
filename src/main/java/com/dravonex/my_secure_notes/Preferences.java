/*
 * Settings screen whose whole preference list is built from the R.layout.preferences resource.
 */
package com.dravonex.my_secure_notes;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// The settings screen: its keys are read by GetPassword, Note_Editor and Personal_Data_Editor
public class Preferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.preferences);
	}
}
