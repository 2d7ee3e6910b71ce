/*
 * Activity base that tints the status bar to match the saved theme. On creation it loads default
 * preference values, reads "pref_theme_material", and picks dark gray when the value equals
 * "ArcusDarkThemeMaterial" and blue otherwise. A subclass gets this only by calling
 * super.onCreate. The cast of the application context requires the app's Application class to be
 * ArcusApplication.
 */
package com.velbevio.darksky.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.velbevio.darksky.ArcusApplication;
import com.velbevio.darksky.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class ArcusActivity extends Activity {

    ArcusApplication appContext;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        appContext = (ArcusApplication) getApplicationContext();

        // With readAgain false, the defaults from preferences.xml are applied only once, so later
        // user choices are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);

        // A missing preference falls back to the light theme name, which leaves the tint blue.
        String themePrefs = prefs.getString("pref_theme_material", "ArcusLightThemeMaterial");

        String ArcusDarkThemeMaterial = new String("ArcusDarkThemeMaterial");
        int ab_color = R.color.materialblue;

        if (themePrefs.equals(ArcusDarkThemeMaterial)) {
            ab_color = R.color.materialdarkgray;
        }

        tintManager.setTintColor(getResources().getColor(ab_color));

    }

}
