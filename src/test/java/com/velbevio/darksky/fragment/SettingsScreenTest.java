/*
 * Tests the settings screen, and that stored settings change what other screens and services do.
 * Before each test the host is booted, the default preferences are read and the app's data source
 * is opened. screen() opens SettingsActivity and returns the PreferenceScreen of the
 * SettingsFragment placed in android.R.id.content. Some tests change values through the screen's
 * controls. Others write the preferences directly and then check forecast pages, notifications,
 * alarms or stored forecasts.
 */
package com.velbevio.darksky.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.CheckBoxPreference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.TypedValue;

import com.velbevio.darksky.Host;
import com.velbevio.darksky.R;
import com.velbevio.darksky.Screens;
import com.velbevio.darksky.activity.ListLocationActivity;
import com.velbevio.darksky.activity.MainActivity;
import com.velbevio.darksky.activity.SettingsActivity;
import com.velbevio.darksky.activity.StartPathTest;
import com.velbevio.darksky.database.ArcusDataSource;
import com.velbevio.darksky.service.RequestService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	/**
	 * Each key that must have a control on the settings screen. The completeness test looks up
	 * every one of them.
	 */
	static final String[] KEYS = {"pref_theme_material", "pref_unitType", "pref_timeFormat", "pref_altLocationId",
			"pref_dataInterval", "pref_showMapTab", "pref_bgDataWifiOnly", "pref_language", "pref_useFeelsLikeTemp",
			"pref_chartColor", "pref_chartTextSize", "pref_notifications", "pref_notificationIcon",
			"pref_notificationIconType", "pref_notificationOngoing", "pref_notificationPrecipitation",
			"pref_notificationVibrate", "pref_notificationColor", "pref_notificationDetail", "pref_notificationPriority",
			"pref_notificationLockscreen", "pref_notificationRingtone", "pref_dashclockDataRows"};

	SharedPreferences prefs;
	/**
	 * Opened before each test so tests can add saved locations and read stored forecasts.
	 */
	ArcusDataSource data;

	@Before
	public void boot() throws Exception {
		Host.boot();
		prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
		data = new ArcusDataSource(Host.app());
		data.open();
	}

	PreferenceScreen screen() throws Exception {
		return screen(Host.<SettingsActivity>open(new Intent(Host.app(), SettingsActivity.class)));
	}

	static PreferenceScreen screen(ActivityController<SettingsActivity> settings) {
		return ((SettingsFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen();
	}

	/**
	 * Returns the first whole number followed by °F or °C, so "-3°C" gives -3. The calling test
	 * fails when the page has none.
	 */
	static int temperature(String page) {
		Matcher degrees = Pattern.compile("(-?\\d+)°[FC]").matcher(page);
		assertTrue(page, degrees.find());
		return Integer.parseInt(degrees.group(1));
	}

	@Test
	public void aUnitsChangeGivesTheNewUnitsValuesOnRefresh() throws Exception {
		// The Fahrenheit reading is taken first for comparison. The unit change goes through the
		// list control, and the settings activity is destroyed before the refresh is tapped.
		MainActivity main = StartPathTest.firstLaunch(40.7142, -74.0064);
		int fahrenheit = temperature(StartPathTest.nowPage(main));
		Screens.tapMenu(main, "Settings");
		ActivityController<SettingsActivity> settings = Host.open(shadowOf(main).getNextStartedActivity());
		((ListPreference) screen(settings).findPreference("pref_unitType")).setValue("si");
		settings.pause().stop().destroy();
		Screens.tapMenu(main, "Refresh");
		Host.runServices();
		String now = StartPathTest.nowPage(main);
		assertTrue(now, now.contains("°C") && now.contains("m/s"));
		// Compares against (F - 32) * 5 / 9 with a tolerance of 1.5, because both readings are
		// whole numbers. For example, 50°F gives 10.0, so any shown value from 9 to 11 passes.
		assertEquals((fahrenheit - 32) * 5 / 9.0, temperature(now), 1.5);
	}

	CheckBoxPreference notificationSwitch() throws Exception {
		return (CheckBoxPreference) screen().findPreference("pref_notifications");
	}

	@Test
	public void turningTheNotificationOnPostsOne() throws Exception {
		Host.grantLocation();
		Host.fix(40.7142, -74.0064);
		NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Checking the switch starts a request, and notification 1 is posted once services run.
		notificationSwitch().setChecked(true);
		Host.runServices();
		assertNotNull(shadowOf(notifications).getNotification(1));
	}

	@Test
	public void turningTheNotificationOffRemovesIt() throws Exception {
		Host.grantLocation();
		Host.fix(40.7142, -74.0064);
		// Notifications are turned on by preference and a boot broadcast, so notification 1 exists
		// before the switch is used.
		prefs.edit().putBoolean("pref_notifications", true).commit();
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(Host.app().getPackageName()));
		Host.runServices();
		NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(1));
		// Unchecking must remove every notification and every scheduled alarm.
		notificationSwitch().setChecked(false);
		assertEquals(0, shadowOf(notifications).size());
		AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void everyPreferenceTheCodeReadsHasItsControlAndDefault() throws Exception {
		PreferenceScreen screen = screen();
		for (String key : KEYS) {
			assertNotNull(key, screen.findPreference(key));
		}
		assertTrue(screen.findPreference("notification_cat") instanceof PreferenceScreen);
		// Loaded defaults: a data interval of 120, the ongoing flag on, and four DashClock rows.
		assertEquals("120", prefs.getString("pref_dataInterval", ""));
		assertTrue(prefs.getBoolean("pref_notificationOngoing", false));
		assertEquals(4, prefs.getStringSet("pref_dashclockDataRows", null).size());
	}

	@Test
	public void theAlternateLocationListHoldsTheSavedLocations() throws Exception {
		// The list holds Current Location with value 0, then each saved location with its id as
		// the value.
		long home = data.createLocation("Home", "40.7142", "-74.0064").getId();
		ListPreference alt = (ListPreference) screen().findPreference("pref_altLocationId");
		assertEquals(2, alt.getEntries().length);
		assertEquals("Current Location", alt.getEntries()[0]);
		assertEquals("0", alt.getEntryValues()[0]);
		assertEquals("Home", alt.getEntries()[1]);
		assertEquals(String.valueOf(home), alt.getEntryValues()[1]);
	}

	@Test
	public void unpaidTheDataIntervalIsDisabled() throws Exception {
		PreferenceScreen screen = screen();
		assertFalse(screen.findPreference("pref_dataInterval").isEnabled());
		assertEquals("Data Update Interval - Upgrade Required", screen.findPreference("pref_dataInterval").getTitle());
	}

	@Test
	public void changedValuesReachTheirJobs() throws Exception {
		// Theme, language and units are written before any screen opens. The location list must
		// resolve colorPrimary to the dark gray, and the forecast must show km/h, °C and a German
		// summary.
		prefs.edit().putString("pref_theme_material", "ArcusDarkThemeMaterial").putString("pref_language", "de")
				.putString("pref_unitType", "ca").commit();
		ListLocationActivity locations = Host.<ListLocationActivity>open(new Intent(Host.app(), ListLocationActivity.class)).get();
		TypedValue primary = new TypedValue();
		locations.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
		assertEquals(locations.getResources().getColor(R.color.materialdarkgray), primary.data);

		MainActivity main = StartPathTest.firstLaunch(52.52, 13.405);
		String now = StartPathTest.nowPage(main);
		assertTrue(now, now.contains("km/h") && now.contains("°C"));
		assertTrue(now, now.matches("(?s).*\\b(Klar|Teilweise bewölkt|Bedeckt|Regen|Schnee)\\b.*"));

		long cabin = data.createLocation("Cabin", "47.6062", "-122.3321").getId();
		// A notification request with getAltLocation set fetches the forecast for
		// pref_altLocationId. That forecast is stored under the location's id, here named Seattle
		// for the Cabin coordinates.
		prefs.edit().putString("pref_altLocationId", String.valueOf(cabin)).commit();
		Host.app().startService(new Intent(Host.app(), RequestService.class).putExtra("source", "notification").putExtra("getAltLocation", true));
		Host.runServices();
		Cursor forecast = data.getForecastByLocationId((int) cabin);
		forecast.moveToFirst();
		assertTrue(forecast.getString(forecast.getColumnIndex("location_string")).startsWith("Seattle"));
	}
}
