/*
 * Robolectric tests of the main screen's start path. Before each test the shared host is booted.
 * Each test then launches MainActivity, answers the location permission and runs the queued
 * services, so the forecast is fetched before the views are read. The map and settings tests reuse
 * the static helpers nowPage and firstLaunch as their own setup, so a change to either affects
 * those tests too. The tests cover a granted permission with coordinates, a denial, a deferred GPS
 * wait, a location broadcast, being offline and a bad server response.
 */
package com.velbevio.darksky.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.velbevio.darksky.Host;
import com.velbevio.darksky.Screens;
import com.velbevio.darksky.R;
import static com.velbevio.darksky.Screens.texts;
import com.velbevio.darksky.receiver.LocationReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	@Before
	public void boot() throws Exception {
		// Runs before every test, ahead of any coordinates, launch or network state that the test
		// sets.
		Host.boot();
	}

	/**
	 * Returns the joined text of the Now page. When swipe_container_now is not in the layout, such
	 * as on an error page, it falls back to the text of the whole pager, so a substring check
	 * still works.
	 */
	public static String nowPage(MainActivity activity) {
		View page = activity.findViewById(R.id.swipe_container_now);
		return page != null ? texts(page) : texts(activity.findViewById(R.id.pager));
	}

	/**
	 * Sets the coordinates, launches, grants the permission, and only then runs services. That
	 * order lets the requests started by the launch and the permission answer complete before the
	 * caller reads any view.
	 */
	public static MainActivity firstLaunch(double lat, double lon) throws Exception {
		Host.fix(lat, lon);
		MainActivity activity = Host.<MainActivity>launch().get();
		Host.answerPermission(activity, true);
		Host.runServices();
		return activity;
	}

	@Test
	public void launcherOpensTheForecastForTheDevicesLocation() throws Exception {
		// The coordinates 40.7142, -74.0064 must come back as New York, New York, with the default
		// units showing °F.
		MainActivity activity = firstLaunch(40.7142, -74.0064);
		String now = nowPage(activity);
		assertTrue(now, now.contains("New York, New York"));
		assertTrue(now, now.contains("°F") && now.contains("Feels like") && now.contains("Humidity"));
		// MAP is the first tab, so NOW sits at pager index 1, which the map tests assert.
		assertTrue(texts(activity.findViewById(R.id.tabs)).contains("MAP\nNOW\nHOURLY\nDAILY"));
		String pages = texts(activity.findViewById(R.id.pager));
		assertTrue(pages, pages.contains("48 HOURS") && pages.contains("° / "));
		assertTrue(((TextView) activity.findViewById(R.id.footer)).getText().toString().startsWith("Updated "));
		// Item 0 of the toolbar spinner is the device-location entry, and saved locations follow
		// it.
		assertEquals("Current Location", Screens.find(activity.findViewById(R.id.toolbar), Spinner.class).getAdapter().getItem(0));
		// After the services have run, the pull-to-refresh indicator must be off.
		assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container_now)).isRefreshing());
	}

	@Test
	public void deniedPermissionShowsTheLocationPage() throws Exception {
		// No coordinates are set before launch. Answering false must still run exactly one
		// service, after which the pager shows the location error and a toast reports it.
		MainActivity activity = Host.<MainActivity>launch().get();
		Host.answerPermission(activity, false);
		assertEquals(1, Host.runServices().size());
		assertTrue(texts(activity.findViewById(R.id.pager)).contains("Unable to get your location"));
		assertEquals("Location Error.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aGpsFixStartsTheDeferredRequest() throws Exception {
		// The permission is granted, but every provider's last known location is cleared. The
		// activity therefore has no position, marks gpswait and starts no service.
		Host.grantLocation();
		Host.fix(0, 0);
		android.location.LocationManager manager = (android.location.LocationManager) Host.app().getSystemService(android.content.Context.LOCATION_SERVICE);
		for (String provider : manager.getAllProviders()) {
			shadowOf(manager).setLastKnownLocation(provider, null);
		}
		MainActivity activity = Host.<MainActivity>launch().get();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("gpswait", false));
		assertEquals(0, Host.runServices().size());
		// A new set of coordinates must start exactly one request and clear gpswait, and the
		// forecast for those coordinates then shows.
		Host.fix(39.9526, -75.1652);
		assertEquals(1, Host.runServices().size());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("gpswait", true));
		assertTrue(nowPage(activity).contains("Philadelphia, Pennsylvania"));
	}

	@Test
	public void aLocationBroadcastFetchesTheForecastForItsFix() throws Exception {
		Host.grantLocation();
		// A broadcast tagged with source mainActivity and a fused_location extra is enough to
		// start one forecast request before any activity exists.
		Location fix = new Location("fused");
		fix.setLatitude(41.8781);
		fix.setLongitude(-87.6298);
		Host.app().sendBroadcast(new Intent(LocationReceiver.ACTION_RESP).addCategory(Intent.CATEGORY_DEFAULT)
				.setPackage(Host.app().getPackageName()).putExtra("source", "mainActivity").putExtra("fused_location", fix));
		assertEquals(1, Host.runServices().size());
		android.location.LocationManager manager = (android.location.LocationManager) Host.app().getSystemService(android.content.Context.LOCATION_SERVICE);
		// GPS is disabled before launch. The page must still show Chicago from the broadcast's
		// fetch, and the launch itself starts one more service.
		shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
		MainActivity activity = Host.<MainActivity>launch().get();
		assertEquals(1, Host.runServices().size());
		assertTrue(nowPage(activity).contains("Chicago, Illinois"));
	}

	@Test
	public void offlineTheStoredForecastStays() throws Exception {
		MainActivity activity = firstLaunch(40.7142, -74.0064);
		// With the network marked off, refresh must toast Connection Error, start no service, and
		// leave the stored New York forecast on screen.
		Host.online(false);
		activity.refresh();
		Host.settle();
		assertEquals("Connection Error", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Host.runServices().size());
		assertTrue(nowPage(activity).contains("New York, New York"));
	}

	@Test
	public void aServerErrorShowsTheResponsePage() throws Exception {
		// forecastio.url holds the forecast base URL. Appending /missing makes the response
		// invalid, and the finally block restores the base URL so later tests are not affected.
		String base = System.getProperty("forecastio.url");
		System.setProperty("forecastio.url", base + "/missing");
		try {
			MainActivity activity = firstLaunch(40.7142, -74.0064);
			assertTrue(texts(activity.findViewById(R.id.pager)).contains("Invalid response."));
		} finally {
			System.setProperty("forecastio.url", base);
		}
	}
}
