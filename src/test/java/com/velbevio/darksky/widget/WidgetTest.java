/*
 * Exercises the extended home-screen widget through Robolectric's shadow AppWidgetManager.
 * configure() creates a widget, drives ExtendedWidgetSettingsActivity as a user would and returns
 * the widget id. Host.runServices then runs the RequestService and ExtendedWidgetService that fill
 * the widget's views, which the tests read with host.getViewFor and Screens.texts. The database
 * opened in setup is queried directly to check the stored widget row. One test rebuilds an older
 * schema to check the upgrade, and purchases made with PaidStore.owning are cleared after each
 * test.
 */
package com.velbevio.darksky.widget;

import static com.velbevio.darksky.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.velbevio.darksky.Host;
import com.velbevio.darksky.R;
import com.velbevio.darksky.activity.ExtendedWidgetSettingsActivity;
import com.velbevio.darksky.activity.LaunchActivity;
import com.velbevio.darksky.billing.PaidStore;
import com.velbevio.darksky.database.ArcusDataSource;
import com.velbevio.darksky.service.RequestService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	AppWidgetManager widgets;
	ShadowAppWidgetManager host;
	ArcusDataSource data;

	@Before
	public void boot() throws Exception {
		Host.boot();
		widgets = AppWidgetManager.getInstance(Host.app());
		host = shadowOf(widgets);
		data = new ArcusDataSource(Host.app());
		data.open();
	}

	@After
	public void unpaid() {
		PaidStore.unpaid();
	}

	/** The host adds a widget and opens its configure activity; the user ticks rows and taps Create. */
	int configure(int... rows) throws Exception {
		// Allocates a new widget id bound to ExtendedWidget with the extended layout, as a
		// launcher adding the widget would.
		int id = host.createWidget(ExtendedWidget.class, R.layout.widget_extended_view_new);
		Activity settings = Host.open(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClass(Host.app(), ExtendedWidgetSettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).get();
		for (int row : rows) {
			((CheckBox) settings.findViewById(row)).setChecked(true);
		}
		// The test expects this light-background choice to be stored as widget_background_id 2.
		settings.findViewById(R.id.radio_light_background).performClick();
		settings.findViewById(R.id.create_extended_widget).performClick();
		// Settings must finish with RESULT_OK and echo the widget id back; otherwise the host does
		// not keep the widget.
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(id, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		return id;
	}

	@Test
	public void anUpgradeKeepsTheLocationAWidgetShows() throws Exception {
		// Closed first so the rebuilt schema is not written under an open connection.
		data.close();
		SQLiteDatabase old = Host.app().openOrCreateDatabase("arcus.db", 0, null);
		old.execSQL("drop table locations");
		old.execSQL("drop table widgets");
		old.execSQL("create table locations(_id integer primary key autoincrement, name text, latitude text, longitude text, created_datetime text, fake_loc_id integer default 0)");
		old.execSQL("create table widgets(_id integer primary key autoincrement, widget_id integer, widget_location_id integer, widget_theme_id text, widget_data_rows text)");
		// Row 1 is the searched location, marked by fake_loc_id 999. The widget points at row 3
		// (Paris), and the test checks that after the upgrade its location id still resolves to
		// Paris.
		old.execSQL("insert into locations values(1, 'Searched Location', '40.7142', '-74.0064', '2014-01-01 00:00:00', 999)");
		old.execSQL("insert into locations values(3, 'Paris', '48.8566', '2.3522', '2014-01-01 00:00:00', 0)");
		old.execSQL("insert into widgets(widget_id, widget_location_id, widget_theme_id, widget_data_rows) values(7, 3, '2', 'current,')");
		// SQLite stores 12 as the file's user_version, which the helper compares on the next open
		// to decide whether to upgrade.
		old.setVersion(12);
		old.close();
		// Booting again makes the next open run against the rebuilt file.
		Host.boot();
		data = new ArcusDataSource(Host.app());
		data.open();
		Cursor widget = data.getWidgetByWidgetId(7);
		widget.moveToFirst();
		Cursor place = data.getLocationById(widget.getInt(widget.getColumnIndex("widget_location_id")));
		assertTrue(place.moveToFirst());
		// Column 1 of a location row holds its name.
		assertEquals("Paris", place.getString(1));
	}

	/**
	 * Every row checkbox on the settings screen, so one widget shows all data rows.
	 */
	static final int[] ALL_ROWS = {R.id.checkbox_widget_location_text, R.id.checkbox_widget_update_time, R.id.checkbox_widget_current,
			R.id.checkbox_widget_alerts, R.id.checkbox_widget_detail, R.id.checkbox_widget_forecast,
			R.id.checkbox_widget_next60_precip_graph, R.id.checkbox_widget_next6_graph, R.id.checkbox_widget_next48_combined_graph,
			R.id.checkbox_widget_next48_temp_graph, R.id.checkbox_widget_next48_wind_graph, R.id.checkbox_widget_next48_precip_graph,
			R.id.checkbox_widget_next7_graph};

	@Test
	public void configuringStoresTheWidgetAndStartsItsRequests() throws Exception {
		Host.grantLocation();
		Host.fix(40.7142, -74.0064);
		int id = configure(R.id.checkbox_widget_current, R.id.checkbox_widget_detail);
		Cursor row = data.getWidgetByWidgetId(id);
		row.moveToFirst();
		// Location text and update time are stored although only current and detail were ticked.
		// Rows are kept in a fixed order, each followed by a comma.
		assertEquals("locationtext,updatetime,current,detail,", row.getString(row.getColumnIndex("widget_data_rows")));
		assertEquals(2, row.getInt(row.getColumnIndex("widget_background_id")));
		AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		long wait = shadowOf(alarms).getScheduledAlarms().get(0).getTriggerAtMs() - System.currentTimeMillis();
		// The refresh alarm must be more than three hours out.
		assertTrue(String.valueOf(wait), wait > 3 * 3600000);
		java.util.List<String> run = Host.runServices();
		assertTrue(run.toString(), run.contains("RequestService") && run.contains("ExtendedWidgetService"));

		View shown = host.getViewFor(id);
		// Tapping the location text opens the settings again for this widget, with its id in
		// existingWidgetId.
		shown.findViewById(R.id.extended_widget_current_location).performClick();
		Intent edit = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(id, edit.getIntExtra("existingWidgetId", 0));
		Activity settings = Host.open(edit).get();
		assertTrue(((CheckBox) settings.findViewById(R.id.checkbox_widget_detail)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.checkbox_widget_alerts)).isChecked());
		((CheckBox) settings.findViewById(R.id.checkbox_widget_alerts)).setChecked(true);
		settings.findViewById(R.id.create_extended_widget).performClick();
		row = data.getWidgetByWidgetId(id);
		row.moveToFirst();
		// A newly ticked alerts row is stored in its fixed place between current and detail, not
		// at the end.
		assertEquals("locationtext,updatetime,current,alerts,detail,", row.getString(row.getColumnIndex("widget_data_rows")));
	}

	@Test
	public void eachChosenRowShowsItsData() throws Exception {
		Host.grantLocation();
		Host.fix(40.7142, -74.0064);
		int id = configure(ALL_ROWS);
		Host.runServices();
		View shown = host.getViewFor(id);
		String all = texts(shown);
		assertTrue(all, all.contains("New York"));
		// Either the label or a percent sign is accepted as evidence of the detail row.
		assertTrue(all, all.contains("Humidity") || all.contains("%"));
		assertTrue(((ImageView) shown.findViewById(R.id.extended_widget_summary_current_icon)).getDrawable() != null);
		for (int view : new int[] {R.id.extended_widget_summary_row, R.id.extended_widget_currently_row, R.id.extended_widget_forecast_row,
				R.id.extended_widget_next6hour_table, R.id.extended_widget_next7_table, R.id.extended_widget_next48_temp_graph}) {
			assertEquals(View.VISIBLE, shown.findViewById(view).getVisibility());
		}

		// A second widget with only the forecast row hides the summary row but shows the forecast.
		int bare = configure(R.id.checkbox_widget_forecast);
		Host.runServices();
		shown = host.getViewFor(bare);
		assertEquals(View.GONE, shown.findViewById(R.id.extended_widget_summary_row).getVisibility());
		assertEquals(View.VISIBLE, shown.findViewById(R.id.extended_widget_forecast_row).getVisibility());
	}

	@Test
	public void withoutAForecastTheWidgetPointsToItsSettings() throws Exception {
		// No location permission or fix is given here, so no forecast exists and the widget shows
		// its error text.
		int id = configure(R.id.checkbox_widget_current);
		Host.runServices();
		assertTrue(texts(host.getViewFor(id)).contains("Unable to get data."));
	}

	@Test
	public void tapsOpenTheAppAndRefreshOnlyWhenPaid() throws Exception {
		Host.grantLocation();
		Host.fix(40.7142, -74.0064);
		int id = configure(R.id.checkbox_widget_current, R.id.checkbox_widget_update_time);
		Host.runServices();
		View shown = host.getViewFor(id);
		shown.findViewById(R.id.extended_widget_summary_row).performClick();
		assertEquals(LaunchActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		// Without a purchase the refresh button stays hidden.
		assertEquals(View.GONE, shown.findViewById(R.id.extended_widget_refresh).getVisibility());

		// Once arcus_plus_data is owned, a newly configured widget shows the refresh button, and a
		// tap starts RequestService with source "extendedwidgetrefresh".
		PaidStore.owning("arcus_plus_data");
		id = configure(R.id.checkbox_widget_current, R.id.checkbox_widget_update_time);
		Host.runServices();
		shown = host.getViewFor(id);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.extended_widget_refresh).getVisibility());
		shown.findViewById(R.id.extended_widget_refresh).performClick();
		Host.settle();
		Intent refresh = shadowOf(Host.app()).getNextStartedService();
		assertEquals(RequestService.class.getName(), refresh.getComponent().getClassName());
		assertEquals("extendedwidgetrefresh", refresh.getStringExtra("source"));
	}

	@Test
	public void aFetchRendersTheWidgetAgainAndTheLocationReceiverRefreshes() throws Exception {
		int id = configure(R.id.checkbox_widget_current);
		Host.runServices();
		assertTrue(texts(host.getViewFor(id)).contains("Unable to get data."));

		Location fix = new Location("fused");
		fix.setLatitude(41.8781);
		fix.setLongitude(-87.6298);
		// A fused location sent to WidgetLocationReceiver's action with the default category
		// should queue a refresh request, and running it replaces the error text.
		Host.app().sendBroadcast(new Intent(ExtendedWidget.WidgetLocationReceiver.ACTION_RESP).addCategory(Intent.CATEGORY_DEFAULT)
				.setPackage(Host.app().getPackageName()).putExtra("fused_location", fix));
		Host.settle();
		Intent request = shadowOf(Host.app()).peekNextStartedService();
		assertEquals("extendedwidgetrefresh", request.getStringExtra("source"));
		Host.runServices();
		assertFalse(texts(host.getViewFor(id)).contains("Unable to get data."));
	}
}
