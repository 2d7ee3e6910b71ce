/*
 * Tests the radar map tab of MainActivity. mapPage finds the GMapFragment among the activity's
 * fragments. map gets its GoogleMap through the async callback and settles the host, so the
 * callback has run before the map is returned. The tests cover radar tiles and camera limits for a
 * US location, the overlay shown instead of radar elsewhere, and a pager built without the map
 * tab.
 */
package com.velbevio.darksky.fragment;

import static com.velbevio.darksky.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.velbevio.darksky.Host;
import com.velbevio.darksky.R;
import com.velbevio.darksky.Screens;
import com.velbevio.darksky.activity.MainActivity;
import com.velbevio.darksky.activity.StartPathTest;
import com.velbevio.darksky.database.ArcusDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTabTest {

	@Before
	public void boot() throws Exception {
		Host.boot();
	}

	/**
	 * Returns null when no GMapFragment is attached, which the three-page test relies on.
	 */
	static GMapFragment mapPage(MainActivity activity) {
		for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
			if (fragment instanceof GMapFragment) {
				return (GMapFragment) fragment;
			}
		}
		return null;
	}

	static GoogleMap map(GMapFragment page) {
		// A one-element array lets the anonymous callback store the map. The method returns null
		// if the callback has not run by the end of settle.
		final GoogleMap[] map = new GoogleMap[1];
		((MapFragment) page.getChildFragmentManager().findFragmentById(R.id.gmap_container)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map[0] = googleMap;
			}
		});
		Host.settle();
		return map[0];
	}

	@Test
	public void aUsLocationGetsTheRadarMap() throws Exception {
		MainActivity activity = StartPathTest.firstLaunch(40.7142, -74.0064);
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		GMapFragment page = mapPage(activity);
		assertEquals(View.GONE, page.getView().findViewById(R.id.map_overlay).getVisibility());
		GoogleMap map = map(page);
		// The last marker sits at the launch coordinates, and the camera is centered on them at
		// zoom 9.
		assertEquals(40.7142, map.getMarkers().get(map.getMarkers().size() - 1).getPosition().latitude, 1e-6);
		assertEquals(-74.0064, map.getCameraPosition().target.longitude, 1e-6);
		assertEquals(9, map.getCameraPosition().zoom, 0);
		// Scroll and pinch zoom are off while the zoom buttons are on. The zoom stays between 7
		// and 9: a request for 12 ends at 9 and a request for 4 ends at 7.
		assertFalse(map.getUiSettings().isScrollGesturesEnabled() || map.getUiSettings().isZoomGesturesEnabled());
		assertTrue(map.getUiSettings().isZoomControlsEnabled());
		map.moveCamera(CameraUpdateFactory.zoomTo(12));
		Host.settle();
		assertEquals(9, map.getCameraPosition().zoom, 0);
		map.moveCamera(CameraUpdateFactory.zoomTo(4));
		Host.settle();
		assertEquals(7, map.getCameraPosition().zoom, 0);
		// The tile provider builds URLs carrying x, y and zoom in the query for in-range tiles. A
		// zoom 6 tile and the far-off zoom 10 tile both give null.
		UrlTileProvider tiles = (UrlTileProvider) map.getTileOverlays().get(0).getTileProvider();
		assertNotNull(tiles.getTileUrl(36, 48, 7));
		assertTrue(tiles.getTileUrl(74, 96, 8).toString().contains("x=74&y=96&zoom=8"));
		assertNull(tiles.getTileUrl(1, 1, 6));
		assertNull(tiles.getTileUrl(300, 400, 10));
	}

	@Test
	public void outsideTheUsTheOverlayCoversTheMap() throws Exception {
		MainActivity activity = StartPathTest.firstLaunch(40.7142, -74.0064);
		ArcusDataSource data = new ArcusDataSource(Host.app());
		data.open();
		// The saved Paris location becomes spinner item 1 after the relaunch, and selecting it
		// fetches that location's forecast.
		data.createLocation("Paris", "48.8566", "2.3522");
		activity = Host.<MainActivity>launch().get();
		Screens.find(activity.findViewById(R.id.toolbar), Spinner.class).setSelection(1);
		Host.settle();
		Host.runServices();
		View overlay = mapPage(activity).getView().findViewById(R.id.map_overlay);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertTrue(texts(overlay).contains("only available for locations in the US"));
		// Outside the US no radar tile overlay is added.
		assertTrue(map(mapPage(activity)).getTileOverlays().isEmpty());

		// Setting pref_defaultLocationId to 0 returns to the device location. At 30.0, -40.0 the
		// overlay still covers the map, but its text stays hidden.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putInt("pref_defaultLocationId", 0).commit();
		Host.fix(30.0, -40.0);
		activity = Host.<MainActivity>launch().get();
		Host.runServices();
		overlay = mapPage(activity).getView().findViewById(R.id.map_overlay);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(View.GONE, overlay.findViewById(R.id.map_overlay_text).getVisibility());
	}

	@Test
	public void withoutTheMapTabThePagerHasThreePages() throws Exception {
		// The preference must be written before launch. The pager then has three pages, opens on
		// NOW and holds no map fragment.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("pref_showMapTab", false).commit();
		MainActivity activity = StartPathTest.firstLaunch(40.7142, -74.0064);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("NOW", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		assertEquals("NOW\nHOURLY\nDAILY\n", texts(activity.findViewById(R.id.tabs)));
		assertNull(mapPage(activity));
	}
}
