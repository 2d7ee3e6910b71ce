/*
 * Tests the DashClock extension by playing the DashClock host. DashClockHost wraps the binder
 * returned by ArcusDashclockExtension's onBind, initializes the extension with itself as host, and
 * keeps every ExtensionData the extension publishes. An update only starts a forecast request
 * through a service, so tests call update, then Host.runServices, and only then read what was
 * published. One test calls DataHelper directly on a JSON forecast string instead.
 */
package com.velbevio.darksky.dashclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;
import com.velbevio.darksky.Host;
import com.velbevio.darksky.R;
import com.velbevio.darksky.activity.LaunchActivity;
import com.velbevio.darksky.helper.DataHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashclockTest {

	/** The DashClock app's part: it binds to the extension and receives what it publishes. */
	static class DashClockHost extends IExtensionHost.Stub {
		/**
		 * Every ExtensionData passed to publishUpdate, in arrival order. Tests count it and read
		 * its first entry.
		 */
		final List<ExtensionData> published = new ArrayList<ExtensionData>();
		IExtension extension;

		DashClockHost() throws RemoteException {
			extension = IExtension.Stub.asInterface(Robolectric.buildService(ArcusDashclockExtension.class).create().get()
					.onBind(new Intent(DashClockExtension.ACTION_EXTENSION)));
			extension.onInitialize(this, false);
		}

		/**
		 * Requests a manual update, then settles so the extension's queued work has run. The
		 * forecast itself arrives only after the caller runs services.
		 */
		void update() throws Exception {
			extension.onUpdate(DashClockExtension.UPDATE_REASON_MANUAL);
			Host.settle();
		}

		@Override
		public void publishUpdate(ExtensionData data) {
			published.add(data);
		}

		/**
		 * The watch-URI and screen-on callbacks play no part in these tests, so they do nothing.
		 */
		@Override
		public void addWatchContentUris(String[] uris) {
		}

		@Override
		public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
		}

		@Override
		public void removeAllWatchContentUris() {
		}
	}

	@Before
	public void boot() throws Exception {
		Host.boot();
		// Loads the defaults from R.xml.preferences without overwriting values already set, so
		// every setting the extension reads has a value.
		PreferenceManager.setDefaultValues(Host.app(), R.xml.preferences, false);
	}

	@Test
	public void anUpdateFetchesAndPublishesTheForecast() throws Exception {
		Host.grantLocation();
		Host.fix(40.7142, -74.0064);
		DashClockHost dashclock = new DashClockHost();
		dashclock.update();
		// The started request must carry source dashclock. Peeking leaves it queued for
		// runServices.
		Intent request = org.robolectric.Shadows.shadowOf(Host.app()).peekNextStartedService();
		assertEquals("dashclock", request.getStringExtra("source"));
		Host.runServices();
		assertEquals(1, dashclock.published.size());
		ExtensionData data = dashclock.published.get(0);
		assertTrue(data.visible());
		// The status must be a whole temperature with optional ° and F. The expanded title must
		// begin with that same status followed by " - ".
		assertTrue(data.status(), data.status().matches("-?\\d+°?F?"));
		assertTrue(data.expandedTitle(), data.expandedTitle().startsWith(data.status() + " - "));
		assertTrue(data.expandedBody(), data.expandedBody().startsWith("New York, New York\n"));
		assertNotEquals(0, data.icon());
		assertEquals(LaunchActivity.class.getName(), data.clickIntent().getComponent().getClassName());
	}

	@Test
	public void aSecondUpdateBeforeTheReplyLeavesOneReceiver() throws Exception {
		Host.grantLocation();
		Host.fix(40.7142, -74.0064);
		DashClockHost dashclock = new DashClockHost();
		dashclock.update();
		dashclock.update();
		Host.runServices();
		assertEquals(1, dashclock.published.size());
	}

	@Test
	public void aForecastWithoutFeelsLikeShowsTheTemperature() {
		// With no feels-like value under currently, the current row falls back to the temperature
		// 40.2, which shows as 40°F.
		String forecast = "{\"currently\":{\"summary\":\"Clear\",\"temperature\":40.2,\"humidity\":0.5}}";
		assertEquals("40°F", new DataHelper().buildDashclockText(Host.app(), forecast, new String[] {"current"}).get(0));
	}

	@Test
	public void withoutAForecastNothingIsPublished() throws Exception {
		// Without a granted permission or coordinates there is no forecast, and nothing is
		// published.
		DashClockHost dashclock = new DashClockHost();
		dashclock.update();
		Host.runServices();
		assertTrue(dashclock.published.isEmpty());
	}
}
