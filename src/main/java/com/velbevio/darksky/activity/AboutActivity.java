/*
 * Applies the stored theme and then makes a new AboutFragment the screen's whole content view; the
 * screen has no layout of its own.
 */
package com.velbevio.darksky.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.velbevio.darksky.Functions;
import com.velbevio.darksky.fragment.AboutFragment;

/**
 * The about screen: AboutFragment, with the version, contacts and credits.
 */
public class AboutActivity extends ArcusFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The theme is set before super.onCreate so the window and views created afterwards
		// already use it; an unknown theme name falls back to the light material theme.
		Functions.changeTheme(this, prefs.getString("pref_theme_material", "ArcusLightThemeMaterial"));
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new AboutFragment()).commit();
	}
}
