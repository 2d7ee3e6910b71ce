/*
 * UI tests of the saved-locations screen and the search box. DeviceGeocoder replaces the device
 * geocoder, so each test decides what a name resolves to, or makes the service fail. Each test
 * boots a new process, clears the geocoder's places and opens a data source on the app database,
 * so rows can be seeded before the screen opens and counted afterwards. A successful add is
 * followed through the relaunch of MainActivity to the forecast page. The last test builds an
 * old-schema database by hand to check how it is upgraded.
 */
package com.velbevio.darksky.activity;

import static com.velbevio.darksky.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velbevio.darksky.DeviceGeocoder;
import com.velbevio.darksky.Host;
import com.velbevio.darksky.R;
import com.velbevio.darksky.Screens;
import com.velbevio.darksky.database.ArcusDataSource;
import com.velbevio.darksky.helper.MapsGeocodeHelper;
import com.velbevio.darksky.mapper.AddressDisplayMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class LocationsScreenTest {

	SharedPreferences prefs;
	/**
	 * This data source stays open for the whole test. The seeded rows and rows() both go through
	 * it.
	 */
	ArcusDataSource data;

	@Before
	public void boot() throws Exception {
		Host.boot();
		// places and unavailable are static. Without a reset, a place or a failure set by one test
		// would carry over into the next.
		DeviceGeocoder.reset();
		prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
		data = new ArcusDataSource(Host.app());
		data.open();
	}

	ListLocationActivity screen() throws Exception {
		return Host.<ListLocationActivity>open(new Intent(Host.app(), ListLocationActivity.class)).get();
	}

	/**
	 * Replaces the text of the name and address fields, as if the user had typed them.
	 */
	static void type(ListLocationActivity screen, String name, String address) {
		((EditText) screen.findViewById(R.id.addLocationFieldName)).setText(name);
		((EditText) screen.findViewById(R.id.addLocationFieldAddress)).setText(address);
	}

	/**
	 * The cursor is closed after counting, so repeated counts don't leave cursors open.
	 */
	int rows() {
		Cursor all = data.getAllLocationsCursor();
		int count = all.getCount();
		all.close();
		return count;
	}

	/** Follows the screen to MainActivity, runs its request and gives the NOW page's texts. */
	static String followToForecast(ListLocationActivity screen) throws Exception {
		// A successful save must start MainActivity with new_location set. Opening that intent and
		// running its services loads the forecast for the new default location.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("new_location", false));
		MainActivity main = Host.<MainActivity>open(next).get();
		Host.runServices();
		return StartPathTest.nowPage(main);
	}

	@Test
	public void theListShowsSavedLocationsButNotTheSearchRow() throws Exception {
		// One saved row gives an adapter count of 1, so no search row is listed. The latitude is
		// stored with five decimals and listed with four: 40.71424 shows as 40.7142.
		data.createLocation("Home", "40.71424", "-74.00641");
		ListView list = (ListView) screen().findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Home\n(40.7142,-74.0064)", list.getAdapter().getItem(0).toString());
	}

	@Test
	public void addingTheCurrentLocation() throws Exception {
		ListLocationActivity screen = screen();
		// Without a name, the screen asks for one. With a name but no granted permission or fix,
		// it reports that it cannot get a location.
		screen.addCurrentLocation(screen.findViewById(R.id.list));
		assertEquals("Name is required.", ShadowToast.getTextOfLatestToast());
		type(screen, "Office", "");
		screen.addCurrentLocation(screen.findViewById(R.id.list));
		assertEquals("Unable to get Location, check your Location settings", ShadowToast.getTextOfLatestToast());

		Host.grantLocation();
		// The fix carries eight decimals, and the saved latitude is expected as 39.9526, shortened
		// to four.
		Host.fix(39.95261234, -75.16521234);
		screen.addCurrentLocation(screen.findViewById(R.id.list));
		assertEquals("Location successfully saved", ShadowToast.getTextOfLatestToast());
		Cursor row = data.getLocationById(prefs.getInt("pref_defaultLocationId", 0));
		row.moveToFirst();
		assertEquals("Office", row.getString(row.getColumnIndex("name")));
		assertEquals("39.9526", row.getString(row.getColumnIndex("latitude")));
		assertTrue(followToForecast(screen).contains("Philadelphia, Pennsylvania"));
	}

	@Test
	public void addingByAddress() throws Exception {
		ListLocationActivity screen = screen();
		// An empty address is refused before any lookup. With no places in the geocoder, Atlantis
		// finds nothing. When offline, the connection check answers first, even though an address
		// is typed.
		screen.addRemoteLocation(null);
		assertEquals("Address is required.", ShadowToast.getTextOfLatestToast());
		type(screen, "", "Atlantis");
		screen.addRemoteLocation(null);
		assertEquals("Unable to get a location based on your input, please try again.", ShadowToast.getTextOfLatestToast());
		Host.online(false);
		screen.addRemoteLocation(null);
		assertEquals("I'm going to need a data connection to do that.", ShadowToast.getTextOfLatestToast());
		Host.online(true);

		// Once the geocoder answers with the Tokyo point, the empty name field leads to the typed
		// address being stored as the name.
		DeviceGeocoder.places.add(DeviceGeocoder.place(35.6762, 139.6503));
		type(screen, "", "Tokyo");
		screen.addRemoteLocation(null);
		assertEquals("Location successfully saved", ShadowToast.getTextOfLatestToast());
		Cursor row = data.getLocationById(prefs.getInt("pref_defaultLocationId", 0));
		row.moveToFirst();
		assertEquals("Tokyo", row.getString(row.getColumnIndex("name")));
		assertTrue(followToForecast(screen).contains("Tokyo, Japan"));
	}

	@Test
	public void whenTheDeviceGeocoderFailsTheWebServiceAnswers() throws Exception {
		// With the device geocoder throwing IOException, the lookup falls back to the web service.
		// Host.settle runs the other loopers and the main thread's due posts before the toast is
		// read.
		DeviceGeocoder.unavailable = true;
		ListLocationActivity screen = screen();
		type(screen, "Weekend", "Denver");
		screen.addRemoteLocation(null);
		Host.settle();
		assertEquals("Location successfully saved", ShadowToast.getTextOfLatestToast());
		assertTrue(followToForecast(screen).contains("Denver, Colorado"));

		screen = screen();
		// An address the web service cannot resolve gives the same failure toast as the device
		// path.
		type(screen, "", "Nowhere at all");
		screen.addRemoteLocation(null);
		Host.settle();
		assertEquals("Unable to get a location based on your input, please try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unpaidTheThirdSavedLocationIsRefused() throws Exception {
		// Two rows are seeded so that the next add runs into the unpaid limit, which reports the
		// cap of 2 locations.
		data.createLocation("One", "40.7142", "-74.0064");
		data.createLocation("Two", "39.9526", "-75.1652");
		DeviceGeocoder.places.add(DeviceGeocoder.place(41.8781, -87.6298));
		ListLocationActivity screen = screen();
		type(screen, "Three", "Chicago");
		screen.addRemoteLocation(null);
		assertEquals("Max of 2 locations has been reached, upgrade to Pro for 10 custom locations", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows());
	}

	@Test
	public void swipingARowDeletesIt() throws Exception {
		// home is set as pref_altLocationId, so deleting that row must reset the preference to the
		// string 0.
		long home = data.createLocation("Home", "40.7142", "-74.0064").getId();
		data.createLocation("Work", "39.9526", "-75.1652");
		prefs.edit().putString("pref_altLocationId", String.valueOf(home)).commit();
		ListLocationActivity screen = screen();
		// The ListView has no child rows until it is laid out, so the window is measured and laid
		// out at 480 by 800 first.
		View decor = screen.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		ListView list = (ListView) screen.findViewById(R.id.list);
		View row = list.getChildAt(0);
		// The touches run along the vertical centre of the first row, from x 10 to x 400 over 150
		// ms. The list must treat this horizontal drag as a swipe that deletes the row.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 400, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 400, y, 0));
		Host.settle();
		// The stored id is a long, but getLocationById takes an int. After the swipe, no row may
		// remain under that id.
		assertEquals(0, data.getLocationById((int) home).getCount());
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(0).toString().startsWith("Work"));
		assertEquals("0", prefs.getString("pref_altLocationId", ""));
	}

	@Test
	public void theSearchBoxShowsTheFoundPlace() throws Exception {
		MainActivity main = ForecastScreenTest.newYork();
		SearchView search = (SearchView) Screens.menuItem(main, R.id.top_bar_search_button).getActionView();
		// The query listener is read by reflection from a private SearchView field, so this
		// depends on that field keeping its name in the support library.
		java.lang.reflect.Field listener = SearchView.class.getDeclaredField("mOnQueryChangeListener");
		listener.setAccessible(true);
		// the box itself submits no empty query, so the listener is asked directly
		((SearchView.OnQueryTextListener) listener.get(search)).onQueryTextSubmit("");
		assertEquals("Address is required.", ShadowToast.getTextOfLatestToast());
		Host.online(false);
		// setQuery with submit set to true runs the same listener. When offline, it must answer
		// with the data-connection toast.
		search.setQuery("Miami", true);
		assertEquals("I'm going to need a data connection to do that.", ShadowToast.getTextOfLatestToast());
		Host.online(true);

		DeviceGeocoder.places.add(DeviceGeocoder.place(25.7617, -80.1918));
		search.setQuery("Miami", true);
		// A found place is saved under pref_searchLocationId and also made the default.
		// MainActivity is then restarted with new_location set.
		int searchId = prefs.getInt("pref_searchLocationId", 0);
		assertEquals(searchId, prefs.getInt("pref_defaultLocationId", 0));
		Intent relaunch = shadowOf(main).getNextStartedActivity();
		assertTrue(relaunch.getBooleanExtra("new_location", false));
		MainActivity again = Host.<MainActivity>open(relaunch).get();
		Host.runServices();
		assertTrue(StartPathTest.nowPage(again).contains("Miami, Florida"));
	}

	@Test
	public void theWebGeocoderLooksUpBothWays() throws Exception {
		// A place name is geocoded forward, and a comma-separated latitude,longitude pair is
		// geocoded in reverse. Both 0.0,0.0 and an unknown name must give null.
		Address forward = new MapsGeocodeHelper().getAltLocation("San Francisco");
		assertEquals(37.7749, forward.getLatitude(), 1e-6);
		assertEquals("US", forward.getCountryCode());
		assertEquals("California", forward.getAdminArea());
		Address reverse = new MapsGeocodeHelper().getAltLocation("51.5,-0.12");
		assertEquals("London", reverse.getLocality());
		assertEquals("Greater London", reverse.getSubAdminArea());
		assertEquals("United Kingdom", reverse.getCountryName());
		assertNull(new MapsGeocodeHelper().getAltLocation("0.0,0.0"));
		assertNull(new MapsGeocodeHelper().getAltLocation("Atlantis"));
		// display_city_state joins two lines with a br tag. For the London point the second line
		// is the country; for the Denver point it is the state.
		assertEquals("London<br/>United Kingdom", new AddressDisplayMapper(Host.app(), "51.5", "-0.12", false).display_city_state);
		assertEquals("Denver<br/>Colorado", new AddressDisplayMapper(Host.app(), "39.7392", "-104.9903", false).display_city_state);
	}

	@Test
	public void aVersion12DatabaseKeepsItsLocationsAndMapsWidgetThemes() throws Exception {
		// The database helper is process-wide. After the file is closed and deleted, its static
		// field is cleared, as Host.boot does, so the next open reads the hand-built file.
		data.close();
		java.io.File file = Host.app().getDatabasePath("arcus.db");
		Host.app().deleteDatabase("arcus.db");
		java.lang.reflect.Field helper = ArcusDataSource.class.getDeclaredField("dbHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// The old schema has widget_theme_id and fake_loc_id, and none of the widget columns that
		// are read after the upgrade.
		old.execSQL("CREATE TABLE locations (_id integer primary key autoincrement, name text, latitude text, longitude text, created_datetime text, fake_loc_id integer)");
		old.execSQL("CREATE TABLE widgets (_id integer primary key autoincrement, widget_id integer, widget_location_id integer, widget_theme_id integer, widget_data_rows text)");
		old.execSQL("INSERT INTO locations (name, latitude, longitude, created_datetime, fake_loc_id) VALUES ('Searched Location', '1', '1', '2014', 999), ('Cabin', '47.6062', '-122.3321', '2014', 0)");
		old.execSQL("INSERT INTO widgets (widget_id, widget_location_id, widget_theme_id, widget_data_rows) VALUES (5, 0, 3, 'current,'), (6, 0, 2, 'alerts,')");
		// setVersion writes the schema version that SQLiteOpenHelper compares with its own when it
		// decides whether to run onUpgrade.
		old.setVersion(12);
		old.close();

		ArcusDataSource upgraded = new ArcusDataSource(Host.app());
		upgraded.open();
		Cursor locations = upgraded.getAllLocationsCursor();
		// After the upgrade, two rows must be listed, with Cabin first.
		assertEquals(2, locations.getCount());
		locations.moveToFirst();
		assertEquals("Cabin", locations.getString(locations.getColumnIndex("name")));
		Cursor widget = upgraded.getWidgetByWidgetId(5);
		widget.moveToFirst();
		// Widget 5, which had theme id 3, must come out with background id 2, opacity 0 and text
		// id 1. Widget 6, which had theme id 2, must come out with opacity 100, and its data rows
		// must be unchanged.
		assertEquals(2, widget.getInt(widget.getColumnIndex("widget_background_id")));
		assertEquals(0, widget.getInt(widget.getColumnIndex("widget_opacity_int")));
		assertEquals(1, widget.getInt(widget.getColumnIndex("widget_text_id")));
		widget = upgraded.getWidgetByWidgetId(6);
		widget.moveToFirst();
		assertEquals(100, widget.getInt(widget.getColumnIndex("widget_opacity_int")));
		assertEquals("alerts,", widget.getString(widget.getColumnIndex("widget_data_rows")));
	}
}
