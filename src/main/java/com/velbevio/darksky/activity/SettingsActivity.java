/*
 * Hosts SettingsFragment and listens to the default preferences only between onResume and onPause.
 * Each change arrives in onSharedPreferenceChanged, which acts on just three keys and ignores
 * every other one.
 */
package com.velbevio.darksky.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.velbevio.darksky.Functions;
import com.velbevio.darksky.database.ArcusDataSource;
import com.velbevio.darksky.fragment.SettingsFragment;
import com.velbevio.darksky.helper.DataHelper;

import java.sql.SQLException;

/**
 * The settings screen: SettingsFragment with xml/preferences. A change of units or language drops
 * the stored forecasts, so the next request fetches them afresh; the notification switch starts
 * or stops the notification updates.
 */
public class SettingsActivity extends ArcusActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The theme has to be set before super.onCreate to take effect on this screen.
		Functions.changeTheme(this, prefs.getString("pref_theme_material", "ArcusLightThemeMaterial"));
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so changes made while the screen is hidden are
		// not handled by this listener.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Either key changes what every stored forecast would contain, so all of them are removed
		// rather than only the current location's.
		if ("pref_unitType".equals(key) || "pref_language".equals(key)) {
			ArcusDataSource database = new ArcusDataSource(this);
			try {
				database.open();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			database.deleteAllForecasts();
		} else if ("pref_notifications".equals(key)) {
			DataHelper dataHelper = new DataHelper();
			// Reads the new value of the changed key; false is used if the key was removed.
			if (prefs.getBoolean(key, false)) {
				dataHelper.updateNotification(this, true);
			} else {
				dataHelper.cancelNotification(this);
				// Turning notifications off cancels the shown notification and also stops the
				// request timer.
				dataHelper.stopRequestTimer(this, false);
			}
		}
	}
}
