/*
 * Drives the notification path under Robolectric. A boot broadcast sent with the notifications
 * preference set arms a repeating alarm and queues a RequestService. Host.runServices then runs
 * the queued services, and the tests read what was posted through the shadow NotificationManager.
 * Setup loads the preference defaults, grants location and fixes New York coordinates so that
 * requests resolve. storeWith edits the stored forecast so DataHelper.updateNotification can be
 * driven without a fetch, and the @After hook clears any purchase made with PaidStore.owning.
 */
package com.velbevio.darksky.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.velbevio.darksky.Host;
import com.velbevio.darksky.activity.LaunchActivity;
import com.velbevio.darksky.billing.PaidStore;
import com.velbevio.darksky.database.ArcusDataSource;
import com.velbevio.darksky.helper.DataHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	SharedPreferences prefs;
	NotificationManager notifications;

	@Before
	public void boot() throws Exception {
		Host.boot();
		prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
		// Defaults come from the preferences XML before any test writes its own values, so those
		// values override them.
		PreferenceManager.setDefaultValues(Host.app(), com.velbevio.darksky.R.xml.preferences, false);
		notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Host.grantLocation();
		Host.fix(40.7142, -74.0064);
	}

	@After
	public void unpaid() {
		PaidStore.unpaid();
	}

	void boot(boolean notificationsOn) throws Exception {
		prefs.edit().putBoolean("pref_notifications", notificationsOn).commit();
		// setPackage limits the boot broadcast to this app's receivers.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(Host.app().getPackageName()));
		Host.settle();
	}

	@Test
	public void bootArmsTheAlarmAndFetches() throws Exception {
		boot(true);
		AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, scheduled.size());
		// The repeat interval must be about four hours, 235 to 245 minutes.
		long minutes = scheduled.get(0).getIntervalMs() / 60000;
		assertTrue(String.valueOf(minutes), minutes >= 235 && minutes <= 245);
		long wait = scheduled.get(0).getTriggerAtMs() - System.currentTimeMillis();
		// The first trigger must be no sooner than the interval less 15 minutes; for 240 minutes,
		// more than 225 minutes, or 13,500,000 ms, from now.
		assertTrue(String.valueOf(wait), wait > (minutes - 15) * 60000);
		// Peeking leaves the intent queued, so a later runServices still runs it.
		Intent request = shadowOf(Host.app()).peekNextStartedService();
		assertEquals("notification", request.getStringExtra("source"));
	}

	@Test
	public void aFetchPostsTheForecastNotification() throws Exception {
		prefs.edit().putString("pref_notificationDetail", "high").putString("pref_notificationPriority", "high").commit();
		boot(true);
		Host.runServices();
		Notification summary = shadowOf(notifications).getNotification(1);
		assertNotNull(summary);
		assertNotNull(shadowOf(notifications).getNotification(2));
		String title = summary.extras.getString(Notification.EXTRA_TITLE);
		// The pattern accepts titles such as "72°F Clear" or "-5 Snow": an optional minus sign,
		// digits, an optional °F, a space, then text.
		assertTrue(title, title.matches("-?\\d+°F? .+"));
		assertTrue(summary.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().contains("New York"));
		assertNotNull(summary.getLargeIcon());
		assertEquals(Notification.PRIORITY_HIGH, summary.priority);
		assertTrue((summary.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(Notification.VISIBILITY_PUBLIC, summary.visibility);
		// An unpaid notification has no actions; after arcus_plus_data is owned, a
		// notification-source request for the alternate location adds a "Refresh" action.
		assertNull(summary.actions);
		Intent[] tap = shadowOf(summary.contentIntent).getSavedIntents();
		assertEquals(LaunchActivity.class.getName(), tap[tap.length - 1].getComponent().getClassName());

		PaidStore.owning("arcus_plus_data");
		Host.app().startService(new Intent(Host.app(), RequestService.class).putExtra("source", "notification").putExtra("getAltLocation", true));
		Host.runServices();
		assertEquals("Refresh", shadowOf(notifications).getNotification(1).actions[0].title);
	}

	/** The stored forecast of the current location with every summary set to the word. */
	static void storeWith(String summary) throws Exception {
		ArcusDataSource data = new ArcusDataSource(Host.app());
		data.open();
		Cursor stored = data.getForecastByLocationId(0);
		stored.moveToFirst();
		JSONObject forecast = new JSONObject(stored.getString(stored.getColumnIndex("api_data")));
		// Alerts are dropped so that only the summary words decide whether the forecast counts as
		// wet.
		forecast.remove("alerts");
		for (String block : new String[] {"currently", "minutely", "hourly", "daily"}) {
			forecast.getJSONObject(block).put("summary", summary);
		}
		// Writes the edited JSON back under id 0 and keeps the stored location string.
		data.createForecast(0, forecast.toString(), stored.getString(stored.getColumnIndex("location_string")));
	}

	@Test
	public void onlyPrecipitationPostsNothingForADryForecast() throws Exception {
		boot(true);
		Host.runServices();
		assertNotNull(shadowOf(notifications).getNotification(1));
		// With precipitation-only on, the "Clear" forecast clears every notification, while "Light
		// Rain" posts one whose title ends with that summary.
		prefs.edit().putBoolean("pref_notificationPrecipitation", true).commit();
		storeWith("Clear");
		new DataHelper().updateNotification(Host.app(), false);
		assertEquals(0, shadowOf(notifications).size());
		storeWith("Light Rain");
		new DataHelper().updateNotification(Host.app(), false);
		assertTrue(shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE).endsWith("Light Rain"));
	}

	@Test
	public void notificationsOffPostNothing() throws Exception {
		boot(false);
		Host.app().startService(new Intent(Host.app(), RequestService.class).putExtra("source", "mainActivity"));
		Host.runServices();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void theNotificationServiceStartsARequestForTheAlternateLocation() throws Exception {
		Host.app().startService(new Intent(Host.app(), NotificationService.class));
		List<String> run = Host.runServices();
		// The order shows that NotificationService ran first and queued the RequestService.
		assertEquals("[NotificationService, RequestService]", run.toString());
	}
}
