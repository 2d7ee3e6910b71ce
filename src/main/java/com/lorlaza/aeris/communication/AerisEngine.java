/*
 * Keeps the process-wide client id, secret, package name and API permissions that requests draw
 * on, held in one shared static instance. An initWithKeys call must run before getInstance is
 * useful. Only the Context variant also loads permissions: it reads them from a private
 * shared-preferences cache at most a day old, or starts a PermissionsTask whose callback stores
 * and caches the result. The unit choice lives in the same preferences file.
 */
package com.lorlaza.aeris.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorlaza.aeris.logging.Logger;
import com.lorlaza.aeris.model.AerisPermissions;
import com.lorlaza.aeris.model.AerisPermissionsResponse;

import java.lang.ref.WeakReference;

public class AerisEngine implements PermissionsTask.PermissionsCallback {

    private static final String TAG = AerisEngine.class.getSimpleName();
    /**
     * Saved alongside cached permissions; changing this value makes initPermissions ignore older
     * caches and fetch again.
     */
    private static final String VERSION = "0.9.8";
    private static final String PREFERENCES = "aeris_engine_prefs";
    private static final String PERMISSIONS_KEY = "permissions_key";
    private static final String VERSION_KEY = "version_key";
    private static final String UNITS_KEY = "units_key";
    private static final String PERMISSIONS_TIME_KEY = "permission_time_key";

    private String clientId;
    private String clientSecret;
    private String packageName;
    private AerisPermissions permissions;
    /**
     * Held weakly so the engine does not keep a Context alive; onPermissionsObtained skips writing
     * the cache if the Context has been collected.
     */
    private WeakReference<Context> appContext;

    private boolean debugEnabled = false;

    /**
     * Set by initWithKeys; getInstance returns null while it is unset.
     */
    public static AerisEngine inst = null;

    /**
     * Returns the instance of the engine.
     */
    public static AerisEngine getInstance() {

        // Logs an error but still returns null when inst is unset, so callers must check the
        // result or make sure initialization runs first.
        synchronized (AerisEngine.class) {
            if (inst == null) {
                Logger.e(TAG, "Must initialize Aeris engine in Application class first!");
            }
            return inst;
        }
    }

    /**
     * Initialize the engine with the given keys.
     *
     * @param context - the application context
     */
    public static void initWithKeys(String clientId, String clientSecret, Context context) {

        synchronized (AerisEngine.class) {
            // Repeated calls reuse the existing instance, overwrite its keys and check permissions
            // again.
            if (inst == null) {
                inst = new AerisEngine();
            }

            inst.clientId = clientId;
            inst.clientSecret = clientSecret;
            inst.packageName = context.getPackageName();
            inst.initPermissions(context);
        }
    }


    /**
     * Takes no Context, so it loads no permissions; getPermissions then falls back to the defaults
     * unless setPermissions is used.
     */
    public static void initWithKeys(String clientId, String clientSecret, String packageName) {

        synchronized (AerisEngine.class) {
            if (inst == null) {
                inst = new AerisEngine();
            }

            inst.clientId = clientId;
            inst.clientSecret = clientSecret;
            inst.packageName = packageName;
        }
    }

    /**
     * Returns the app id.
     */
    public String getAppId() {
        return packageName;
    }

    /**
     * Returns the client id.
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Returns the client secret
     */
    public String getClientSecret() {
        return clientSecret;
    }

    /**
     * Returns the permissions of the building client.
     */
    public AerisPermissions getPermissions() {

        // Fills in AerisPermissions.getDefaults lazily when neither the cache nor a fetch has set
        // permissions, and also replaces a null passed to setPermissions.
        if(permissions == null) permissions = AerisPermissions.getDefaults();
        return permissions;
    }

    /**
     * Uses the saved permissions if they are less than a day old and were saved under this
     * version, otherwise makes a new call to update the permissions.
     */
    public void initPermissions(Context context) {

        // Stored before any task starts, so the permissions callback can write the cache through
        // it.
        appContext = new WeakReference<Context>(context);
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String savedPermissions = prefs.getString(PERMISSIONS_KEY, null);
        // A missing timestamp reads as 0, so its age is the full epoch time and the cache counts
        // as stale.
        long permissionTimestamp = prefs.getLong(PERMISSIONS_TIME_KEY, 0L);

        // Cache is reused only when under a day old and saved under VERSION.
        if (savedPermissions != null && System.currentTimeMillis() - permissionTimestamp <= DateUtils.DAY_IN_MILLIS
                && VERSION.equals(prefs.getString(VERSION_KEY, null))) {

            // A cache 23 hours old with a matching VERSION is parsed here; one 25 hours old goes
            // to the fetch branch. A saved string that Gson cannot parse also leads to a fresh
            // fetch.
            try {
                permissions = new Gson().fromJson(savedPermissions, AerisPermissions.class);
                Logger.i(TAG, "Aeris Permissions importing...");
            }
            catch (JsonSyntaxException e1) {
                Logger.w(TAG, "Problem importing permissions from preference, reobtaining permissions. ");
                new PermissionsTask(context, this).execute();
            }
         }
        else {

            new PermissionsTask(context, this).execute();
        }
    }

    public boolean isDebugLogcatEnabled() {
        return debugEnabled;
    }

    public boolean isStandardUnits(Context context, boolean defValue) {

        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getBoolean(UNITS_KEY, defValue);
    }

    @Override
    public void onPermissionsObtained(AerisPermissionsResponse response) {

        // An unsuccessful response changes nothing, so any earlier permissions or the defaults
        // stay in use.
        if (response.isSuccessful()) {
            Logger.d(TAG, "Aeris Engine Permissions initialized...");
            permissions = response.getPermissions();
            Context context = appContext.get();
            if (context != null) {
                SharedPreferences pref = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString(PERMISSIONS_KEY, new Gson().toJson(response.getPermissions()));
                // The timestamp and VERSION written here are what initPermissions checks on the
                // next start.
                edit.putLong(PERMISSIONS_TIME_KEY, System.currentTimeMillis());
                edit.putString(VERSION_KEY, VERSION);
                edit.commit();
            }
        }
    }

    /**
     * Enables or disables debug logcat output.
     */
    public void setDebugLogcatEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    /**
     * Overrides the default permission settings
     */
    public void setPermissions(AerisPermissions permissions) {

        this.permissions = permissions;
    }

    /**
     * Sets a unit setting for this library to use.
     *
     * @param units - the units to use
     */
    public void setUnits(Units units, Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // METRIC is stored as false, so isStandardUnits returns true only after STANDARD was set,
        // and returns its defValue until setUnits has been called.
        edit.putBoolean(UNITS_KEY, units == Units.STANDARD);
        edit.commit();
    }

	public static enum Units {
		
		STANDARD, METRIC;
	}
}
