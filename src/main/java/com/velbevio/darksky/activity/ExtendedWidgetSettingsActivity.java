/*
 * Configuration screen for the extended home-screen widget. onCreate reads the target widget id
 * and any existing widget settings from the intent extras into public fields, then shows
 * ExtendedWidgetSettingsFragment as the whole content. createWidget reads the checkboxes, radio
 * groups and seek bar from this activity's views and saves them through ArcusDataSource, inserting
 * or updating depending on modify. It then requests a forecast, starts
 * ExtendedWidget.ExtendedWidgetService for the widget and finishes with RESULT_OK. The result
 * starts as RESULT_CANCELED, so leaving any other way reports a cancelled configuration to the
 * widget host.
 */
package com.velbevio.darksky.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.SeekBar;

import com.velbevio.darksky.ArcusApplication;
import com.velbevio.darksky.Functions;
import com.velbevio.darksky.R;
import com.velbevio.darksky.database.ArcusDataSource;
import com.velbevio.darksky.fragment.ExtendedWidgetSettingsFragment;
import com.velbevio.darksky.helper.DataHelper;
import com.velbevio.darksky.widget.ExtendedWidget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.sql.SQLException;

public class ExtendedWidgetSettingsActivity extends ArcusFragmentActivity {

    /**
     * This field shadows the parent's field of the same name; it is set in onCreate here and read
     * by onStart for the analytics tracker.
     */
    ArcusApplication appContext;

    /**
     * Holds INVALID_APPWIDGET_ID when extras exist without the widget id extra, and stays 0 when
     * there are no extras at all.
     */
    public int mAppWidgetId;
    /**
     * Non-zero means an existing widget is being edited; onPause then sends the user to the home
     * screen.
     */
    public int mExistingAppWidgetId;
    public int mExistingAppWidgetBackgroundId;
    public int mExistingAppWidgetOpacityInt;
    public int mExistingAppWidgetTextId;
    /**
     * Stays null unless the extras carry "existingWidgetDataRows".
     */
    public String mExistingAppWidgetDataRows[];

    /**
     * Builds the data-rows setting as a comma-terminated list of keys, one per checked box, always
     * in the fixed order below. For example, with only location text and forecast checked it
     * becomes "locationtext,forecast,", and with nothing checked it is the empty string. Every
     * view id looked up here must exist in extWidget's current layout.
     */
    public void createWidget(ExtendedWidgetSettingsActivity extWidget, Context context, int appWidgetId, View views, boolean modify) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        String dataRows = new String("");

        CheckBox checkBoxLocationText = (CheckBox) extWidget.findViewById(R.id.checkbox_widget_location_text);
        if (checkBoxLocationText.isChecked()) {
            dataRows = dataRows + "locationtext,";
        }

        CheckBox checkBoxUpdateTime = (CheckBox) extWidget.findViewById(R.id.checkbox_widget_update_time);
        if (checkBoxUpdateTime.isChecked()) {
            dataRows = dataRows + "updatetime,";
        }

        CheckBox checkBoxCurrent = (CheckBox) extWidget.findViewById(R.id.checkbox_widget_current);
        if (checkBoxCurrent.isChecked()) {
            dataRows = dataRows + "current,";
        }

        CheckBox checkBoxAlerts = (CheckBox) extWidget.findViewById(R.id.checkbox_widget_alerts);
        if (checkBoxAlerts.isChecked()) {
            dataRows = dataRows + "alerts,";
        }

        CheckBox checkBoxDetail = (CheckBox) extWidget.findViewById(R.id.checkbox_widget_detail);
        if (checkBoxDetail.isChecked()) {
            dataRows = dataRows + "detail,";
        }

        CheckBox checkBoxForecast = (CheckBox) extWidget.findViewById(R.id.checkbox_widget_forecast);
        if (checkBoxForecast.isChecked()) {
            dataRows = dataRows + "forecast,";
        }

        CheckBox checkBoxNext60PrecipGraph = (CheckBox) extWidget.findViewById(R.id.checkbox_widget_next60_precip_graph);
        if (checkBoxNext60PrecipGraph.isChecked()) {
            dataRows = dataRows + "next60precipgraph,";
        }

        CheckBox checkBoxNext6Graph = (CheckBox) extWidget.findViewById(R.id.checkbox_widget_next6_graph);
        if (checkBoxNext6Graph.isChecked()) {
            dataRows = dataRows + "next6graph,";
        }

        CheckBox checkBoxNext48CombinedGraph = (CheckBox) extWidget.findViewById(R.id.checkbox_widget_next48_combined_graph);
        if (checkBoxNext48CombinedGraph.isChecked()) {
            dataRows = dataRows + "next48combinedgraph,";
        }

        CheckBox checkBoxNext48TempGraph = (CheckBox) extWidget.findViewById(R.id.checkbox_widget_next48_temp_graph);
        if (checkBoxNext48TempGraph.isChecked()) {
            dataRows = dataRows + "next48tempgraph,";
        }

        CheckBox checkBoxNext48WindGraph = (CheckBox) extWidget.findViewById(R.id.checkbox_widget_next48_wind_graph);
        if (checkBoxNext48WindGraph.isChecked()) {
            dataRows = dataRows + "next48windgraph,";
        }

        CheckBox checkBoxNext48PrecipGraph = (CheckBox) extWidget.findViewById(R.id.checkbox_widget_next48_precip_graph);
        if (checkBoxNext48PrecipGraph.isChecked()) {
            dataRows = dataRows + "next48precipgraph,";
        }

        CheckBox checkBoxNext7Graph = (CheckBox) extWidget.findViewById(R.id.checkbox_widget_next7_graph);
        if (checkBoxNext7Graph.isChecked()) {
            dataRows = dataRows + "next7graph,";
        }

        // The initial 1 is always overwritten by the checked button id, which is then mapped to 1
        // for dark and 2 for light. If neither button is checked, the raw value from
        // getCheckedRadioButtonId is stored, which is -1 for no selection.
        int backgroundId = 1;
        RadioGroup backgroundGroup = (RadioGroup) extWidget.findViewById(R.id.background_group);
        backgroundId = backgroundGroup.getCheckedRadioButtonId();
        if (backgroundId == R.id.radio_dark_background) {
            backgroundId = 1;
        } else if (backgroundId == R.id.radio_light_background) {
            backgroundId = 2;
        }

        // The same mapping applies to text colour: dark text becomes 1 and light text becomes 2.
        // With no selection, -1 passes through unchanged.
        int textId = 2;
        RadioGroup textColorGroup = (RadioGroup) extWidget.findViewById(R.id.text_group);
        textId = textColorGroup.getCheckedRadioButtonId();
        if (textId == R.id.radio_dark_text) {
            textId = 1;
        } else if (textId == R.id.radio_light_text) {
            textId = 2;
        }

        // The seek bar's progress is stored as is, so its range comes from the layout; the initial
        // 100 is always replaced.
        int OpacityInt = 100;
        SeekBar progress_horizontal = (SeekBar) extWidget.findViewById(R.id.SeekBarId);
        OpacityInt = progress_horizontal.getProgress();

        ArcusDataSource datasource = new ArcusDataSource(context);

        // When modify is false, a new row is inserted for appWidgetId; otherwise the existing row
        // is updated. A SQLException from open or the write is caught and ignored, so the forecast
        // request, service start and finish still happen.
        if (modify == false) {
            try {
                datasource.open();
                datasource.createWidget(appWidgetId, 0, backgroundId, OpacityInt, textId, dataRows);
            } catch (SQLException e) {
            }

            // pending intent for the main activity; not attached to any view
            Intent intentMain = new Intent(context, MainActivity.class);
            PendingIntent intentMainPending = PendingIntent.getActivity(context, 0, intentMain, 0);

            // set initial views
            RemoteViews newAppWidgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_extended_view_new);

            appWidgetManager.updateAppWidget(appWidgetId, newAppWidgetViews);

        } else {

            try {
                datasource.open();
                datasource.updateWidget(appWidgetId, 0, backgroundId, OpacityInt, textId, dataRows);
            } catch (SQLException e) {
            }

        }

        DataHelper dataHelper = new DataHelper();
        dataHelper.makeForecastRequest(context, "extendedwidget");

        // The same intent both starts the widget service for this one id and is returned as the
        // configuration result, carrying EXTRA_APPWIDGET_ID as the widget host expects.
        Intent resultValue = new Intent(context, ExtendedWidget.ExtendedWidgetService.class);
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        context.startService(resultValue);

        // Finishing leads to onPause, which for an edited existing widget then brings up the home
        // screen.
        extWidget.setResult(RESULT_OK, resultValue);
        extWidget.finish();

    }

    /**
     * Functions.changeTheme runs before super.onCreate, so its change is in place before the
     * parent's setup and before the fragment's views are built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        appContext = (ArcusApplication) getApplicationContext();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String themePrefs = prefs.getString("pref_theme_material", "ArcusLightThemeMaterial");
        Functions.changeTheme(this, themePrefs);

        super.onCreate(savedInstanceState);

        // Set first so that backing out without saving reports a cancelled configuration.
        setResult(RESULT_CANCELED);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // These defaults are the same as the fallbacks used for missing extras: 0 for a new
        // widget, background 1, opacity 100 and text 2. The fields therefore hold the same values
        // whether or not extras exist.
        mExistingAppWidgetId = 0;
        mExistingAppWidgetBackgroundId = 1;
        mExistingAppWidgetOpacityInt = 100;
        mExistingAppWidgetTextId = 2;

        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            mExistingAppWidgetId = extras.getInt("existingWidgetId", 0);
            mExistingAppWidgetBackgroundId = extras.getInt("existingWidgetBackgroundId", 1);
            mExistingAppWidgetOpacityInt = extras.getInt("existingWidgetOpacityInt", 100);
            mExistingAppWidgetTextId = extras.getInt("existingWidgetTextId", 2);
            mExistingAppWidgetDataRows = extras.getStringArray("existingWidgetDataRows");
        }

        // The fragment replaces the activity's content view without a back-stack entry.
        FragmentManager fm = getSupportFragmentManager();
        ExtendedWidgetSettingsFragment extWidgetSettingsFragment = new ExtendedWidgetSettingsFragment();
        fm.beginTransaction()
                .replace(android.R.id.content, extWidgetSettingsFragment)
                .commit();
    }

    /**
     * On LGE devices at API level 16 or lower, the menu key's down event is consumed here. The
     * matching onKeyUp opens the options menu itself, so the two handlers must keep the same
     * condition.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT <= 16 && Build.MANUFACTURER.compareTo("LGE") == 0) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT <= 16 && Build.MANUFACTURER.compareTo("LGE") == 0) {
            openOptionsMenu();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onPause() {

        // When an existing widget is being edited, leaving this screen for any reason, including
        // finish, launches the home screen in a new task.
        if (mExistingAppWidgetId != 0) {
            final Intent HomescreenIntent = new Intent(Intent.ACTION_MAIN);
            HomescreenIntent.addCategory(Intent.CATEGORY_HOME);
            HomescreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(HomescreenIntent);
        }

        super.onPause();
    }

    /**
     * Each time the screen becomes visible, a "WidgetActivity" screen view is sent through the app
     * tracker. This relies on appContext having been set in onCreate.
     */
    @Override
    public void onStart() {

        super.onStart();

        // Get tracker.
        Tracker t = appContext.getTracker(
                ArcusApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("WidgetActivity");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
