/*
 * UI tests of the forecast screen. Each test starts from the same first launch at New York through
 * StartPathTest.firstLaunch, after Host.boot has reset the process. The tests drive the refresh
 * paths, the location dropdown, the alerts menu, the hourly and daily views, the unit and theme
 * preferences, the menu items and both drawers. They check what is shown, what lands in the
 * default shared preferences and how many services each action starts. Some tests edit a stored
 * forecast directly through ArcusDataSource and redraw it with updateUI, to see how the screen
 * handles changed or partial data.
 */
package com.velbevio.darksky.activity;

import static com.velbevio.darksky.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.velbevio.darksky.Host;
import com.velbevio.darksky.R;
import com.velbevio.darksky.Screens;
import com.velbevio.darksky.database.ArcusDataSource;
import com.velbevio.darksky.fragment.NowMaterialFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForecastScreenTest {

	/**
	 * These are the default shared preferences, taken fresh in each test after boot, so the
	 * assertions read exactly what the app wrote.
	 */
	SharedPreferences prefs;

	@Before
	public void boot() throws Exception {
		Host.boot();
		prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
	}

	static MainActivity newYork() throws Exception {
		return StartPathTest.firstLaunch(40.7142, -74.0064);
	}

	/**
	 * Scans the activity's fragments in order and returns the first instance of the type, or null
	 * if none is attached.
	 */
	static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		return null;
	}

	@Test
	public void pullingDownAndTheRefreshMenuFetchAgain() throws Exception {
		MainActivity activity = newYork();
		// Calling onRefresh directly stands in for the pull-down gesture. Exactly one service run
		// means a single fetch, and the spinner must have stopped once it finishes.
		page(activity, NowMaterialFragment.class).onRefresh();
		Host.settle();
		assertEquals(1, Host.runServices().size());
		assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container_now)).isRefreshing());
		Screens.tapMenu(activity, "Refresh");
		assertEquals(1, Host.runServices().size());
		assertTrue(StartPathTest.nowPage(activity).contains("New York, New York"));
		// When offline, the refresh must refuse with a toast and start nothing, so zero services
		// run.
		Host.online(false);
		Screens.tapMenu(activity, "Refresh");
		assertEquals("Connection Error.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Host.runServices().size());
	}

	@Test
	public void theDropdownSwitchesToASavedLocationAndBack() throws Exception {
		ArcusDataSource data = new ArcusDataSource(Host.app());
		data.open();
		// Paris is saved before launch, so the dropdown lists it at position 1, after the entry at
		// position 0.
		long paris = data.createLocation("Paris", "48.8566", "2.3522").getId();
		MainActivity activity = newYork();
		Spinner dropdown = Screens.find(activity.findViewById(R.id.toolbar), Spinner.class);
		assertEquals("Paris", dropdown.getAdapter().getItem(1));
		dropdown.setSelection(1);
		Host.settle();
		// Selecting Paris stores its id as an int under pref_defaultLocationId. getId gives a
		// long, and assertEquals compares the two as long values.
		assertEquals(paris, prefs.getInt("pref_defaultLocationId", 0));
		assertEquals(1, Host.runServices().size());
		assertTrue(StartPathTest.nowPage(activity).contains("Paris, France"));

		// A second launch must restore position 1 from the stored preference. Choosing position 0
		// afterwards brings back the New York forecast.
		MainActivity again = Host.<MainActivity>launch().get();
		assertEquals(1, Screens.find(again.findViewById(R.id.toolbar), Spinner.class).getSelectedItemPosition());
		Screens.find(again.findViewById(R.id.toolbar), Spinner.class).setSelection(0);
		Host.settle();
		Host.runServices();
		assertTrue(StartPathTest.nowPage(again).contains("New York, New York"));
	}

	@Test
	public void alertsShowInTheMenuAndTheirDialog() throws Exception {
		MainActivity activity = newYork();
		assertTrue(Screens.menuItem(activity, R.id.top_bar_alert).isVisible());
		Screens.tapMenu(activity, R.id.top_bar_alert);
		assertEquals("Severe Weather Alert", Screens.dialogTitle());
		assertTrue(Screens.dialogMessage().startsWith("Winds up to"));

		ArcusDataSource data = new ArcusDataSource(Host.app());
		data.open();
		// The forecast stored under location id 0 is read back as JSON, edited, and written again
		// with createForecast. updateUI then redraws the screen from storage.
		Cursor stored = data.getForecastByLocationId(0);
		stored.moveToFirst();
		JSONObject forecast = new JSONObject(stored.getString(stored.getColumnIndex("api_data")));
		// Appending a second alert must switch the dialog title to the plural form, and the
		// message must contain both descriptions.
		forecast.getJSONArray("alerts").put(new JSONObject().put("description", "second"));
		data.createForecast(0, forecast.toString(), "Here");
		activity.updateUI("");
		Host.settle();
		Screens.tapMenu(activity, R.id.top_bar_alert);
		assertEquals("2 Severe Weather Alerts", Screens.dialogTitle());
		assertTrue(Screens.dialogMessage().contains("Winds up to") && Screens.dialogMessage().contains("second"));

		// Once the alerts key is gone, the alert menu item must be hidden again.
		forecast.remove("alerts");
		data.createForecast(0, forecast.toString(), "Here");
		activity.updateUI("");
		Host.settle();
		assertFalse(Screens.menuItem(activity, R.id.top_bar_alert).isVisible());
	}

	@Test
	public void hourlyAndDailyViewsAndTheirDialogs() throws Exception {
		MainActivity activity = newYork();
		((Spinner) activity.findViewById(R.id.graphcountspinner)).setSelection(2);
		Host.settle();
		// Selecting position 2 on the count spinner stores 2 as hourgraphcount, and the combined
		// hourly list then holds 12 rows.
		assertEquals(2, prefs.getInt("hourgraphcount", 0));
		assertEquals(12, ((ListView) activity.findViewById(R.id.hour_combined_data_list)).getAdapter().getCount());
		((Spinner) activity.findViewById(R.id.graphspinner)).setSelection(1);
		Host.settle();
		// Selecting position 1 on graphspinner is stored as materialhourcombinedview and hides the
		// combined list.
		assertEquals(1, prefs.getInt("materialhourcombinedview", 0));
		assertEquals(View.GONE, activity.findViewById(R.id.hour_combined_data_list).getVisibility());

		// The precipitation and wind pickers switch which combined chart is visible, hiding the
		// temperature chart.
		activity.findViewById(R.id.graphpickerprecip).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.precipitationprobchart_combined).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.temperaturechart_combined).getVisibility());
		activity.findViewById(R.id.graphpickerwind).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.windchart_combined).getVisibility());

		((Spinner) activity.findViewById(R.id.graphspinner)).setSelection(2);
		Host.settle();
		ListView hours = (ListView) activity.findViewById(R.id.hour_combined_data_list);
		// getView builds a row outside the list, so performClick runs that row's own click
		// listener. The dialog it opens must mention Temperature.
		hours.getAdapter().getView(0, null, hours).performClick();
		assertTrue(Screens.dialogMessage(), Screens.dialogMessage().contains("Temperature"));

		ListView days = (ListView) activity.findViewById(R.id.day_data_list);
		// Row 0 of the days list reads as a weekly summary. Row 1 is a single day, and its dialog
		// shows Temperature Max.
		assertTrue(texts(days.getAdapter().getView(0, null, days)).contains("this week."));
		days.getAdapter().getView(1, null, days).performClick();
		assertTrue(Screens.dialogMessage().contains("Temperature Max"));
	}

	@Test
	public void aForecastWithoutFeelsLikePressureOrDewPointStillShows() throws Exception {
		MainActivity activity = newYork();
		ArcusDataSource data = new ArcusDataSource(Host.app());
		data.open();
		Cursor stored = data.getForecastByLocationId(0);
		stored.moveToFirst();
		JSONObject forecast = new JSONObject(stored.getString(stored.getColumnIndex("api_data")));
		// Only the currently block loses these three fields. Each one must show the -- placeholder
		// on the NOW page instead of breaking the page.
		for (String field : new String[] {"apparentTemperature", "pressure", "dewPoint"}) {
			forecast.getJSONObject("currently").remove(field);
		}
		// The location string is copied from the stored row, so the removed fields are the only
		// difference.
		data.createForecast(0, forecast.toString(), stored.getString(stored.getColumnIndex("location_string")));
		activity.updateUI("");
		Host.settle();
		String now = StartPathTest.nowPage(activity);
		assertTrue(now, now.contains("Feels like --°F") && now.contains("Pressure: --") && now.contains("Dew Point: --°F"));
	}

	@Test
	public void unitsClockAndThemeChangeTheScreen() throws Exception {
		// The preferences are written with commit before launch, so the very first draw already
		// uses SI units, the 24-hour clock and the dark theme.
		prefs.edit().putString("pref_unitType", "si").putString("pref_timeFormat", "24")
				.putString("pref_theme_material", "ArcusDarkThemeMaterial").commit();
		MainActivity activity = newYork();
		String now = StartPathTest.nowPage(activity);
		assertTrue(now, now.contains("°C") && !now.contains("°F"));
		// With the 24-hour clock, no AM or PM marker may appear anywhere on the page.
		assertFalse(now, now.contains("AM") || now.contains("PM"));
		ImageView thermometer = (ImageView) activity.findViewById(R.id.temperature_icon);
		// getCreatedFromResId reports which resource the drawable was created from. Under the dark
		// theme it must be the inverted thermometer.
		assertEquals(R.drawable.thermometer_inv, shadowOf(thermometer.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void menuHandlersOpenTheirScreensAndIntents() throws Exception {
		MainActivity activity = newYork();
		Screens.tapMenu(activity, R.id.top_bar_changelog);
		assertEquals("Changelog", Screens.dialogTitle());

		Screens.tapMenu(activity, R.id.top_bar_rate);
		// The positive button of the rate dialog must open the store page for this app's package.
		Screens.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("https://play.google.com/store/apps/details?id=com.velbevio.darksky",
				shadowOf(activity).getNextStartedActivity().getDataString());

		Screens.tapMenu(activity, R.id.top_bar_report);
		// The report item starts a chooser, which wraps an ACTION_SEND intent in EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - Forecast Report"));

		String[][] opens = {{"Settings", SettingsActivity.class.getName()}, {"Upgrade", PurchaseActivity.class.getName()},
				{"Locations", ListLocationActivity.class.getName()}};
		// Each menu title in the table must start exactly the activity named beside it.
		for (String[] open : opens) {
			Screens.tapMenu(activity, open[0]);
			assertEquals(open[1], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		// Pro Key must open a store page whose data ends with the pro package id.
		Screens.tapMenu(activity, "Pro Key");
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=com.velbevio.darksky.pro"));
	}

	@Test
	public void bothDrawersOpenTheOtherScreens() throws Exception {
		MainActivity activity = newYork();
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals("Forecast", list.getAdapter().getItem(0));
		// performItemClick with a null view fires the list's item listener for that position. Item
		// 1 must open the locations screen, and item 0, Forecast, must start nothing.
		list.performItemClick(null, 1, 1);
		Host.settle();
		assertEquals(ListLocationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 0, 0);
		Host.settle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// In the material drawer, position 3 must open the purchase screen and position 1 must
		// start nothing.
		Screens.tapMaterialDrawer(activity, 3);
		assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Screens.tapMaterialDrawer(activity, 1);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// From the purchase screen the drawers lead elsewhere: left item 0 opens the main screen,
		// material position 2 opens locations, and material position 3 starts nothing.
		PurchaseActivity purchase = Host.<PurchaseActivity>open(new Intent(Host.app(), PurchaseActivity.class)).get();
		((ListView) purchase.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
		Host.settle();
		assertEquals(MainActivity.class.getName(), shadowOf(purchase).getNextStartedActivity().getComponent().getClassName());
		Screens.tapMaterialDrawer(purchase, 2);
		assertEquals(ListLocationActivity.class.getName(), shadowOf(purchase).getNextStartedActivity().getComponent().getClassName());
		Screens.tapMaterialDrawer(purchase, 3);
		assertNull(shadowOf(purchase).getNextStartedActivity());
	}
}
