package com.velbevio.darksky.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.velbevio.darksky.Functions;
import com.velbevio.darksky.fragment.SettingsFragment;

/**
 * The settings screen: SettingsFragment with xml/preferences.
 */
public class SettingsActivity extends ArcusActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Functions.changeTheme(this, prefs.getString("pref_theme_material", "ArcusLightThemeMaterial"));
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}
}
