/*
 * ActionBarActivity base that tints the status bar to match the saved theme. On creation it loads
 * default preference values, reads "pref_theme_material", and picks dark gray only when the value
 * equals "ArcusDarkThemeMaterial", otherwise blue. A subclass gets this only by calling
 * super.onCreate. The cast requires the app's Application class to be ArcusApplication.
 */
package com.velbevio.darksky.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;

import com.velbevio.darksky.ArcusApplication;
import com.velbevio.darksky.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class ArcusFragmentActivity extends ActionBarActivity {

    ArcusApplication appContext;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        appContext = (ArcusApplication) getApplicationContext();

        // With readAgain false, preferences.xml defaults are applied only once, so user choices
        // are not overwritten later.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);

        // A missing preference falls back to the light theme name, so the tint stays blue.
        String themePrefs = prefs.getString("pref_theme_material", "ArcusLightThemeMaterial");

        String ArcusDarkThemeMaterial = new String("ArcusDarkThemeMaterial");
        int ab_color = R.color.materialblue;

        if (themePrefs.equals(ArcusDarkThemeMaterial)) {
            ab_color = R.color.materialdarkgray;
        }

        tintManager.setTintColor(getResources().getColor(ab_color));

    }

}
