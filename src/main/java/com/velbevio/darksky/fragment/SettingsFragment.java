/*
 * Builds the settings screen from the preferences XML and adjusts it at runtime. It reapplies the
 * saved theme and fills the alternate-location list from the location database: "Current Location"
 * with id 0 comes first, followed by each saved location whose fake_loc_id is 0. It disables the
 * data update interval unless data has been bought, and removes the notification icon type option
 * below API 21.
 */
package com.velbevio.darksky.fragment;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.velbevio.darksky.Functions;
import com.velbevio.darksky.R;
import com.velbevio.darksky.database.ArcusDataSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // ArcusLightThemeMaterial is used when no theme has been saved.
        String settingsTheme = sharedPref.getString("pref_theme_material", "ArcusLightThemeMaterial");
        Functions.changeTheme(getActivity().getApplicationContext(), settingsTheme);

		// Display names and ids go into two lists filled in the same order, so index i of one
		// matches index i of the other, which ListPreference entries and entry values need.
		ListPreference mListPreference = (ListPreference) getPreferenceScreen().findPreference("pref_altLocationId");
		List<CharSequence> mCharSequenceValues = new ArrayList<CharSequence>();
		mCharSequenceValues.add("Current Location");
		List<CharSequence> mCharSequenceIds = new ArrayList<CharSequence>();
		mCharSequenceIds.add("0");
		
		//Open DataSource
        ArcusDataSource database = new ArcusDataSource(getActivity());
  		// A failure to open is only printed, and the query below still runs on the data source.
  		try {
  			database.open();
  		} catch (SQLException e1) {
  			e1.printStackTrace();
  		}
        Cursor locationsCursor = database.getAllLocationsCursor();
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and only Current Location is offered.
        locationsCursor.moveToFirst();
		while (!locationsCursor.isAfterLast()) {
			String locationName = locationsCursor.getString(locationsCursor.getColumnIndex("name"));
			String locationId = locationsCursor.getString(locationsCursor.getColumnIndex("_id"));
			int fakeLoc = locationsCursor.getInt(locationsCursor.getColumnIndex("fake_loc_id"));
			// Rows with a non-zero fake_loc_id are left out of the list.
			if(fakeLoc == 0){
				mCharSequenceValues.add(locationName);
				mCharSequenceIds.add(locationId);
			}
			locationsCursor.moveToNext();
		}
		locationsCursor.close();
		
		CharSequence[] entries = mCharSequenceValues.toArray(new CharSequence[mCharSequenceValues.size()]);
		CharSequence[] entryValues = mCharSequenceIds.toArray(new CharSequence[mCharSequenceIds.size()]);
		mListPreference.setEntries(entries);
		mListPreference.setEntryValues(entryValues);
		// The chosen id is stored under pref_altLocationId, where 0 means Current Location.
		mListPreference.setPersistent(true);
		// Without the data purchase the interval option stays visible but is disabled, and its
		// title says an upgrade is required.
		if(!Functions.hasBoughtData(getActivity().getApplicationContext())){

            getPreferenceScreen().findPreference("pref_dataInterval").setTitle("Data Update Interval - Upgrade Required");
            getPreferenceScreen().findPreference("pref_dataInterval").setEnabled(false);
		}


        // On devices below API 21, the notification icon type option is removed from the
        // notification_cat screen.
        if(Build.VERSION.SDK_INT < 21){
            Preference notificationIconType = (Preference)getPreferenceScreen().findPreference("pref_notificationIconType");
            PreferenceScreen ps1 =(PreferenceScreen)getPreferenceScreen().findPreference("notification_cat");
            ps1.removePreference(notificationIconType);

        }


    }
}
