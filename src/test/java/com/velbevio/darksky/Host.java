package com.velbevio.darksky;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.velbevio.darksky.database.ArcusDataSource;
import com.velbevio.standin.StandInServers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Executor;

/**
 * Does what the device and the system do for the app, no more: the stand-in servers, a location
 * fix, the launcher, granting the location prompt, running started services, delivering
 * broadcasts and background tasks.
 */
public final class Host {

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A new process: the app's process-wide database helper is dropped, the stand-in servers run,
	 * and background tasks run in order on the calling thread.
	 */
	public static void boot() throws Exception {
		java.lang.reflect.Field helper = ArcusDataSource.class.getDeclaredField("dbHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		StandInServers.start();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	/** Gives the device a fix from GPS, the network and the fused provider. */
	public static void fix(double lat, double lon) {
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused"}) {
			shadowOf(manager).setProviderEnabled(provider, true);
			Location location = new Location(provider);
			location.setLatitude(lat);
			location.setLongitude(lon);
			location.setTime(System.currentTimeMillis());
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(manager).simulateLocation(location);
		}
	}

	public static void online(boolean online) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(online
				? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
	}

	public static void grantLocation() {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Starts the manifest's launcher activity and follows it to the activity it opens. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo info = app().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity first = Robolectric.buildActivity(launcher, main).setup().get();
		Intent next = shadowOf(first).getNextStartedActivity();
		return open(next);
	}

	/** Opens the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		settle();
		return controller;
	}

	/** Answers the activity's pending permission prompt as a user would. */
	public static void answerPermission(Activity activity, boolean grant) {
		if (grant) {
			grantLocation();
		}
		String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		int[] results = new int[permissions.length];
		java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, permissions, results);
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// the prompt itself
		}
		settle();
	}

	/**
	 * Runs every service the app started, and what they start in turn, then settles the main
	 * thread. Gives the simple names of the services run, in order.
	 */
	public static java.util.List<String> runServices() throws Exception {
		java.util.List<String> run = new java.util.ArrayList<String>();
		Intent intent;
		settle();
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<?> type = Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(type)) {
				IntentService service = (IntentService) Robolectric.buildService(type.asSubclass(IntentService.class), intent).create().get();
				Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
				service.onDestroy();
			} else {
				Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
			}
			run.add(type.getSimpleName());
			settle();
		}
		return run;
	}

	/** Lets the background threads and the main thread run what is due, delayed posts included. */
	public static void settle() {
		for (Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
				shadowOf(looper).idle();
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}
}
