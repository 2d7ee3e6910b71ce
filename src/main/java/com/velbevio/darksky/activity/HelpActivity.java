/*
 * Applies the stored theme and shows the add-location help text in a padded TextView built in
 * code, with no layout file.
 */
package com.velbevio.darksky.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.velbevio.darksky.Functions;
import com.velbevio.darksky.R;

/**
 * The help screen of the add-location screen: how a location is added.
 */
public class HelpActivity extends ArcusActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Called before super.onCreate so that the window, and the TextView created below with
		// this context, take the chosen theme.
		Functions.changeTheme(this, prefs.getString("pref_theme_material", "ArcusLightThemeMaterial"));
		super.onCreate(savedInstanceState);
		TextView help = new TextView(this);
		// Padding is in raw pixels, 32 on each side, not scaled for screen density.
		help.setPadding(32, 32, 32, 32);
		help.setText(R.string.help_add_location);
		setContentView(help);
	}
}
