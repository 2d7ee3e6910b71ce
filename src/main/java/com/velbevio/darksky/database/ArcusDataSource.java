/*
 * Stores and reads the app's saved locations, forecasts, home-screen widgets and request log in
 * SQLite, through the helper from MySQLiteHelper. Call open() before any other method: it sets the
 * shared static helper and the writable database that every query uses. The create methods insert
 * a ContentValues row and then read it back by its new _id, turning the cursor into a
 * SavedForecast, SavedLocation or SavedWidget by column position. The query methods return raw
 * cursors that the caller must position and close. Saving a forecast also deletes the older
 * forecasts for that location, so one row per location remains.
 */
package com.velbevio.darksky.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;
import android.preference.PreferenceManager;

import com.velbevio.darksky.Functions;
import com.velbevio.forecastio.ForecastIOResponse;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lint is silenced because the timestamps use SimpleDateFormat without a Locale.
 */
@SuppressLint("SimpleDateFormat")
public class ArcusDataSource {

	/**
	 * Used by open() to get the helper and by locationMaxReached to check the purchase state.
	 */
	private Context context;
	/**
	 * Stays null until open(); the delete methods check for that, the rest assume open() ran.
	 */
	private SQLiteDatabase database;
	/**
	 * Static, so every instance shares one helper, and close() on any instance closes it for all.
	 */
	private static MySQLiteHelper dbHelper;
	/**
	 * The order here must match the positions cursorToLocation reads: _id 0, name 1, latitude 2,
	 * longitude 3, created time 4.
	 */
	private String[] allLocationColumns = {
			MySQLiteHelper.COLUMN_ID,
			MySQLiteHelper.COLUMN_NAME,
			MySQLiteHelper.COLUMN_LATITUDE,
			MySQLiteHelper.COLUMN_LONGITUDE,
			MySQLiteHelper.COLUMN_CREATED_DATETIME
			};
	
	/**
	 * Keeps the context only; no database is opened until open() is called.
	 */
	public ArcusDataSource(Context con) {
		this.context = con;
	}

	/**
	 * Reads by position, so the cursor must hold the six forecast columns in the order the
	 * forecast SELECTs list them and be moved to a row first. An empty cursor gives null instead
	 * of a forecast.
	 */
	private SavedForecast cursorToForecast(Cursor cursor) {
		SavedForecast forecast = null;
		if(cursor.getCount() > 0){
			forecast = new SavedForecast();
			forecast.setId(cursor.getLong(0));
			forecast.setLocationId(cursor.getLong(1));
			forecast.setApiData(cursor.getString(2));
			forecast.setDownloadDatetime(cursor.getString(3));
			forecast.setLocationString(cursor.getString(4));
			forecast.setTimeoutDatetime(cursor.getString(5));
		}
		
		return forecast;
	}

	/**
	 * Unlike the forecast and widget versions there is no count check, so the cursor must already
	 * be on a valid row.
	 */
	private SavedLocation cursorToLocation(Cursor cursor) {
		SavedLocation location = new SavedLocation();
		location.setId(cursor.getLong(0));
		location.setName(cursor.getString(1));
		location.setLatitude(cursor.getString(2));
		location.setLongitude(cursor.getString(3));
		location.setCreatedDatetime(cursor.getString(4));
		
		return location;
	}
	
	/**
	 * Expects the seven widget columns in the order used by createWidget and getWidgetByWidgetId;
	 * returns null when the cursor is empty.
	 */
	private SavedWidget cursorToWidget(Cursor cursor) {
		SavedWidget widget = null;

		if (cursor.getCount() > 0) {
			widget = new SavedWidget();
			widget.setId(cursor.getLong(0));
			widget.setWidgetId(cursor.getInt(1));
			widget.setWidgetLocationId(cursor.getInt(2));
			widget.setWidgetBackgroundId(cursor.getInt(3));
			widget.setWidgetOpacityInt(cursor.getInt(4));
			widget.setWidgetTextId(cursor.getInt(5));
			widget.setWidgetDataRows(cursor.getString(6));
		}

		return widget;
	}
	

	/**
	 * Lazily builds one helper from the first context passed in; synchronized so two first calls
	 * at once still create only one.
	 */
	public static synchronized MySQLiteHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new MySQLiteHelper(context);
		}
		return dbHelper;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns the saved forecast read back from the table, or null when the insert fails and
	 * returns -1.
	 */
	public SavedForecast createForecast(long location_id, String apiData, String location) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_LOCATION_ID, location_id);
		values.put(MySQLiteHelper.COLUMN_API_DATA, apiData);
		values.put(MySQLiteHelper.COLUMN_LOCATION_STRING, location);

		SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		// Set download date
		Date now = new Date();

		// Set timeout date
		Date timeout = new Date();
		
		// Parse the api_data to check whether minutely data is present;
		// without it the timeout is pushed back by ten minutes
		ForecastIOResponse response = new ForecastIOResponse(apiData);

		// Without minutely data the timeout is moved ten minutes later, so a download at 12:00:00
		// gets a timeout of 12:10:00; with minutely data both times are the same moment.
		if (response.getDataPoints("minutely")== null) {
			try {
				timeout = new Date(timeout.getTime() + 10 * (60 * 1000));
			} catch (ParseException e) {
			}
		}

		values.put(MySQLiteHelper.COLUMN_DOWNLOAD_DATETIME, s.format(now));
		values.put(MySQLiteHelper.COLUMN_TIMEOUT_DATETIME, s.format(timeout));

		long insertId = database.insert(MySQLiteHelper.TABLE_FORECAST, null, values);

		SavedForecast forecast = null;
		if (insertId > 0) {

			// Keeps only the newest row for this location: with forecasts 3 and 5 saved for
			// location 2, inserting 8 deletes 3 and 5.
			deleteOldForecasts(insertId, location_id);

			String selectStatement = "SELECT "
					+ MySQLiteHelper.COLUMN_ID + ", " 
					+ MySQLiteHelper.COLUMN_LOCATION_ID + ", " 
					+ MySQLiteHelper.COLUMN_API_DATA + ", "
					+ MySQLiteHelper.COLUMN_DOWNLOAD_DATETIME + ", "
					+ MySQLiteHelper.COLUMN_LOCATION_STRING + ", "
					+ MySQLiteHelper.COLUMN_TIMEOUT_DATETIME 
					+ " FROM "
					+ MySQLiteHelper.TABLE_FORECAST + " WHERE " 
					+ MySQLiteHelper.COLUMN_ID + " = ?";
			String[] selectArgs = {String.valueOf(insertId)};

			Cursor cursor = database.rawQuery(selectStatement, selectArgs);

			cursor.moveToFirst();
			forecast = cursorToForecast(cursor);
			cursor.close();
		}

		return forecast;
	}

	/**
	 * Both coordinate strings must parse as doubles, or Double.parseDouble throws before anything
	 * is inserted.
	 */
	public SavedLocation createLocation(String name, String latitude,
			String longitude) {
		ContentValues values = new ContentValues();
		
		// Strip the latitude and longitude down to four decimal places to
		// overcome geocoding discrepancy
		double lat = Double.parseDouble(latitude);
		double lon = Double.parseDouble(longitude);
		// Rounds to four decimals with a period separator, so 40.714268 is stored as "40.7143".
		String tweakedLatitude = String.format(Locale.US, "%.4f", lat);
		String tweakedLongitude = String.format(Locale.US, "%.4f", lon);
		// Replace commas with periods
		tweakedLatitude = tweakedLatitude.replace(',', '.');
		tweakedLongitude = tweakedLongitude.replace(',', '.');

		values.put(MySQLiteHelper.COLUMN_NAME, name);
		values.put(MySQLiteHelper.COLUMN_LATITUDE, tweakedLatitude);
		values.put(MySQLiteHelper.COLUMN_LONGITUDE, tweakedLongitude);

		SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date now = new Date();

		values.put(MySQLiteHelper.COLUMN_CREATED_DATETIME, s.format(now));

		// The new row gets fake_loc_id 0 from the column default, so getAllLocations lists it
		// before the hidden search row.
		long insertId = database.insert(MySQLiteHelper.TABLE_LOCATIONS, null,values);

		// Fetch the created database entry
		Cursor cursor = database.query(MySQLiteHelper.TABLE_LOCATIONS,
				allLocationColumns, MySQLiteHelper.COLUMN_ID + " = " + insertId, null, null, null, null);

		// No check on insertId here: a failed insert leaves an empty cursor for cursorToLocation
		// to read.
		cursor.moveToFirst();
		SavedLocation newLocation = cursorToLocation(cursor);
		cursor.close();
		
		return newLocation;
	}

	public SavedWidget createWidget(int widgetId, int widgetLocationId,
			int widgetBackgroundId, int widgetOpacityInt, int widgetTextId,
			String widgetDataRows) {
		ContentValues values = new ContentValues();

		values.put(MySQLiteHelper.COLUMN_WIDGET_ID, widgetId);
		values.put(MySQLiteHelper.COLUMN_WIDGET_LOCATION_ID, widgetLocationId);
		values.put(MySQLiteHelper.COLUMN_WIDGET_BACKGROUND_ID,
				widgetBackgroundId);
		values.put(MySQLiteHelper.COLUMN_WIDGET_OPACITY_INT, widgetOpacityInt);
		values.put(MySQLiteHelper.COLUMN_WIDGET_TEXT_ID, widgetTextId);
		values.put(MySQLiteHelper.COLUMN_WIDGET_DATA_ROWS, widgetDataRows);

		long insertId = database.insert(MySQLiteHelper.TABLE_WIDGET, null,
				values);
		SavedWidget widget = null;

		// Only reads the row back when the insert succeeded; otherwise null is returned.
		if (insertId > 0) {
			String selectStatement = "SELECT "
					+ MySQLiteHelper.COLUMN_ID + ", " 
					+ MySQLiteHelper.COLUMN_WIDGET_ID + ", "
					+ MySQLiteHelper.COLUMN_WIDGET_LOCATION_ID + ", "
					+ MySQLiteHelper.COLUMN_WIDGET_BACKGROUND_ID + ", "
					+ MySQLiteHelper.COLUMN_WIDGET_OPACITY_INT + ", "
					+ MySQLiteHelper.COLUMN_WIDGET_TEXT_ID + ", "
					+ MySQLiteHelper.COLUMN_WIDGET_DATA_ROWS
					+ " FROM "
					+ MySQLiteHelper.TABLE_WIDGET
					+ " WHERE " + MySQLiteHelper.COLUMN_ID + " = ?";
			String[] selectArgs = { String.valueOf(insertId) };

			Cursor cursor = database.rawQuery(selectStatement, selectArgs);

			cursor.moveToFirst();
			widget = cursorToWidget(cursor);
			cursor.close();
		}

		return widget;
	}

	/**
	 * A null where clause makes delete remove every row of the forecasts table; nothing happens
	 * before open().
	 */
	public void deleteAllForecasts() {
		
		String whereClause = null;
		String[] whereArgs = {};
		
		if (database != null) {
			database.delete(MySQLiteHelper.TABLE_FORECAST, whereClause, whereArgs);
		}
	}

	public void deleteForecast(SavedForecast forecast) {
		long id = forecast.getId();
		// Deletes by the forecast's _id only; the id is concatenated into the clause.
		database.delete(MySQLiteHelper.TABLE_FORECAST, MySQLiteHelper.COLUMN_ID + " = " + id, null);
	}
	
	public void deleteForecastsByLocation(int location_id) {

		String whereClause = MySQLiteHelper.COLUMN_LOCATION_ID + " = ?";
		String[] whereArgs = {String.valueOf(location_id)};
		
		if (database != null) {
			database.delete(MySQLiteHelper.TABLE_FORECAST, whereClause, whereArgs);
		}
	}

	/**
	 * Removes the location row only; its forecasts stay until deleteForecastsByLocation is called.
	 */
	public void deleteLocation(SavedLocation location) {
		long id = location.getId();

		database.delete(MySQLiteHelper.TABLE_LOCATIONS, MySQLiteHelper.COLUMN_ID + " = " + id, null);
	}

	/**
	 * Deletes every forecast for the location whose _id is lower than forecast_id; rows with the
	 * same or a higher id are kept.
	 */
	public void deleteOldForecasts(long forecast_id, long location_id) {

		String whereClause = MySQLiteHelper.COLUMN_ID + " < ? "
				+ " AND " + MySQLiteHelper.COLUMN_LOCATION_ID + " = ?";
		String[] whereArgs = {
				String.valueOf(forecast_id),
				String.valueOf(location_id)
			};
		
		if (database != null) {
			database.delete(MySQLiteHelper.TABLE_FORECAST, whereClause, whereArgs);
		}
	}

	/**
	 * Column order matches cursorToForecast; rows come oldest first by _id. The caller closes the
	 * cursor.
	 */
	public Cursor getAllForecastsCursor() {
		String selectStatement = "SELECT "
				+ MySQLiteHelper.COLUMN_ID + ", " 
				+ MySQLiteHelper.COLUMN_LOCATION_ID + ", " 
				+ MySQLiteHelper.COLUMN_API_DATA + ", "
				+ MySQLiteHelper.COLUMN_DOWNLOAD_DATETIME + ", "
				+ MySQLiteHelper.COLUMN_LOCATION_STRING + ", "
				+ MySQLiteHelper.COLUMN_TIMEOUT_DATETIME 
				+ " FROM "
				+ MySQLiteHelper.TABLE_FORECAST 
				+ " ORDER BY " + MySQLiteHelper.COLUMN_ID + " ASC";
		String[] selectArgs = {};

		Cursor cursor = database.rawQuery(selectStatement, selectArgs);
		
		return cursor;
	}

	/**
	 * Returns the names only, read from column 1 of SELECT *, which is the name column in the
	 * table layout. The hidden search row with fake_loc_id 999 is included and sorts after all the
	 * 0 rows, so with ids 0, 0, 999 it comes last.
	 */
	public List<String> getAllLocations() {
		List<String> locations = new ArrayList<String>();
		String selectStatement = "SELECT * from "
				+ MySQLiteHelper.TABLE_LOCATIONS 
				+ " ORDER BY "
				// Order by "fake" location id: 0=placed at top, 999=placed at bottom
				// Order by COLUMN_ID puts new locations at bottom
				+ MySQLiteHelper.COLUMN_FAKE_LOC_ID
				+ " ASC, "
				+ MySQLiteHelper.COLUMN_ID
				+ " ASC";
		String[] selectArgs = {};

		Cursor cursor = database.rawQuery(selectStatement, selectArgs);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			locations.add(cursor.getString(1));
			cursor.moveToNext();
		}
		// Close the cursor
		cursor.close();

		return locations;
	}
	
	/**
	 * Same order as getAllLocations, so row positions here line up with that list; the caller
	 * closes the cursor.
	 */
	public Cursor getAllLocationsCursor() {
		String selectStatement = "SELECT "
				+ MySQLiteHelper.COLUMN_ID + ", " 
				+ MySQLiteHelper.COLUMN_NAME + ", "
				+ MySQLiteHelper.COLUMN_LATITUDE + ", " 
				+ MySQLiteHelper.COLUMN_LONGITUDE + ", " 
				+ MySQLiteHelper.COLUMN_FAKE_LOC_ID
				+ " FROM "
				+ MySQLiteHelper.TABLE_LOCATIONS 
				// Order by "fake" location id: 0=placed at top, 999=placed at bottom
				// Order by COLUMN_ID puts new locations at bottom
				+ " ORDER BY "
				+ MySQLiteHelper.COLUMN_FAKE_LOC_ID
				+ " ASC, "
				+ MySQLiteHelper.COLUMN_ID
				+ " ASC";
		String[] selectArgs = {};

		Cursor cursor = database.rawQuery(selectStatement, selectArgs);
		
		return cursor;
	}

	/**
	 * The argument is matched against location_id; the cursor is not moved, so the caller calls
	 * moveToFirst before cursorToForecast.
	 */
	public Cursor getForecastByLocationId(int placeIndex) {
		String selectStatement = "SELECT "
				+ MySQLiteHelper.COLUMN_ID + ", " 
				+ MySQLiteHelper.COLUMN_LOCATION_ID + ", " 
				+ MySQLiteHelper.COLUMN_API_DATA + ", "
				+ MySQLiteHelper.COLUMN_DOWNLOAD_DATETIME + ", "
				+ MySQLiteHelper.COLUMN_LOCATION_STRING + ", "
				+ MySQLiteHelper.COLUMN_TIMEOUT_DATETIME
				+ " from "
				+ MySQLiteHelper.TABLE_FORECAST
				+ " where "
				+ MySQLiteHelper.COLUMN_LOCATION_ID
				+ " = "
				+ placeIndex;
		
		Cursor selectCursor = database.rawQuery(selectStatement, null);

		return selectCursor;
	}

	/**
	 * Column 4 here is fake_loc_id and column 5 the created time, so this cursor does not fit
	 * cursorToLocation, which reads the created time at index 4.
	 */
	public Cursor getLocationById(int location_id) {
		String selectStatement = "SELECT "
				+ MySQLiteHelper.COLUMN_ID + ", " 
				+ MySQLiteHelper.COLUMN_NAME + ", "
				+ MySQLiteHelper.COLUMN_LATITUDE + ", " 
				+ MySQLiteHelper.COLUMN_LONGITUDE + ", " 
				+ MySQLiteHelper.COLUMN_FAKE_LOC_ID + ", "
				+ MySQLiteHelper.COLUMN_CREATED_DATETIME 
				+ " from "
				+ MySQLiteHelper.TABLE_LOCATIONS 
				+ " where "
				+ MySQLiteHelper.COLUMN_ID
				+ " = "
				+ location_id;
		
		Cursor selectCursor = database.rawQuery(selectStatement, null);

		return selectCursor;
	}
	
	/**
	 * Returns the 1-based row of the default location in the ordered list, or 0 when the saved id
	 * is not found; with the default at the third row it returns 3.
	 */
	public int getLocationListPosition(Context context) {
		
		int position = 0;
		Cursor locationListCursor = getAllLocationsCursor();
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// 0 is returned by the preferences when no default location id has been stored.
		int defaultLocationId = sp.getInt("pref_defaultLocationId",  0);
		
		/* 
		 * Iterate over the locations cursor and test each _ID against
		 * the default location ID. If they match, capture the 
		 * cursor position and return it. 
		 */
		locationListCursor.moveToFirst();
		while (!locationListCursor.isAfterLast()) {
			
			int locId = locationListCursor.getInt(locationListCursor.getColumnIndex(MySQLiteHelper.COLUMN_ID));
			if (locId == defaultLocationId) {
				/* Make the return value reflect the number of entries in the Locations cursor, not a zero-based item */
				position = locationListCursor.getPosition() + 1;
			}
			locationListCursor.moveToNext();
		}
		locationListCursor.close();
		
		return position;
	}

	/**
	 * Returns at most number rows from the request log; the caller closes the cursor.
	 */
	public Cursor getRequests(int number) {
		String selectStatement = "SELECT "
				+ MySQLiteHelper.COLUMN_ID + ", " 
				+ MySQLiteHelper.COLUMN_REQUEST_SOURCE + ", " 
				+ MySQLiteHelper.COLUMN_REQUEST_LOCATION_ID + ", "
				+ MySQLiteHelper.COLUMN_REQUEST_DATETIME 
				+ " from "
				+ MySQLiteHelper.TABLE_REQUEST_LOG 
				+ " LIMIT "
				+ number;

		Cursor selectCursor = database.rawQuery(selectStatement, null);

		return selectCursor;
	}
	
	/**
	 * Selects the hidden search location, the row onCreate in MySQLiteHelper inserts with
	 * fake_loc_id 999.
	 */
	public Cursor getSearchLocationId () {
		String selectStatement = "SELECT "
				+ MySQLiteHelper.COLUMN_ID + ", " 
				+ MySQLiteHelper.COLUMN_NAME + ", "
				+ MySQLiteHelper.COLUMN_LATITUDE + ", " 
				+ MySQLiteHelper.COLUMN_LONGITUDE + ", " 
				+ MySQLiteHelper.COLUMN_FAKE_LOC_ID + ", "
				+ MySQLiteHelper.COLUMN_CREATED_DATETIME 
				+ " from "
				+ MySQLiteHelper.TABLE_LOCATIONS 
				+ " where "
				+ MySQLiteHelper.COLUMN_FAKE_LOC_ID
				+ " = 999";
		
		Cursor selectCursor = database.rawQuery(selectStatement, null);

		return selectCursor;
	}

	/**
	 * Matches on widget_id, not _id; column order matches cursorToWidget.
	 */
	public Cursor getWidgetByWidgetId(int widgetId) {
		String selectStatement = "SELECT "
				+ MySQLiteHelper.COLUMN_ID + ", " 
				+ MySQLiteHelper.COLUMN_WIDGET_ID + ", " 
				+ MySQLiteHelper.COLUMN_WIDGET_LOCATION_ID + ", "
				+ MySQLiteHelper.COLUMN_WIDGET_BACKGROUND_ID + ", "
				+ MySQLiteHelper.COLUMN_WIDGET_OPACITY_INT + ", "
				+ MySQLiteHelper.COLUMN_WIDGET_TEXT_ID + ", "
				+ MySQLiteHelper.COLUMN_WIDGET_DATA_ROWS
				+ " from "
				+ MySQLiteHelper.TABLE_WIDGET
				+ " where "
				+ MySQLiteHelper.COLUMN_WIDGET_ID
				+ " = " + widgetId;

		Cursor selectCursor = database.rawQuery(selectStatement, null);

		return selectCursor;
	}
	/**
	 * The limit is 3 rows without the purchase and 11 with it, counting the hidden search row, so
	 * a free user with two saved places plus that row has reached it.
	 */
	public boolean locationMaxReached() {
		
		boolean reached = false;
		int max = 0;
		
		if (!Functions.hasBoughtAds(context)) {
			max = 3;
		}
		else {
			max = 11;
		}

		Cursor locationCursor = getAllLocationsCursor();
		int locationsCount = locationCursor.getCount();
		
		// True only when the count equals the limit exactly.
		if (locationsCount == max) { 
			reached = true;
		}
		locationCursor.close();

		return reached;
	}
	
	/**
	 * Returns the new row id, or -1 from insert when the row could not be saved.
	 */
	public long logRequest(String requestSource, int locationId, String timestamp) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_REQUEST_SOURCE, requestSource);
		values.put(MySQLiteHelper.COLUMN_REQUEST_LOCATION_ID, locationId);
		values.put(MySQLiteHelper.COLUMN_REQUEST_DATETIME, timestamp);

		long insertId = database.insert(MySQLiteHelper.TABLE_REQUEST_LOG, null, values);

		return insertId;
	}
	
	/**
	 * Must run before the other methods, since it sets the database field they use.
	 */
	public void open() throws SQLException {
		dbHelper = ArcusDataSource.getInstance(context);
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Moves the hidden search row (fake_loc_id 999) to the new coordinates, rounded to four
	 * decimals the same way as in createLocation.
	 */
	public void updateSearchLocation(String latitude, String longitude) {
		
		ContentValues values = new ContentValues();
		
		// Strip the latitude and longitude down to four decimal places to
		// overcome geocoding discrepancy
		double lat = Double.parseDouble(latitude);
		double lon = Double.parseDouble(longitude);
		
		String tweakedLatitude = String.format(Locale.US, "%.4f", lat);
		String tweakedLongitude = String.format(Locale.US, "%.4f", lon);
				
		// Replace commas with periods
		tweakedLatitude = tweakedLatitude.replace(',', '.');
		tweakedLongitude = tweakedLongitude.replace(',', '.');
		
		// The rounded numbers are written straight into the SQL text, so both strings must be
		// plain numbers.
		String sql = "UPDATE " + MySQLiteHelper.TABLE_LOCATIONS 
				+ " SET "
				+ MySQLiteHelper.COLUMN_LATITUDE 
				+ " = " + tweakedLatitude 
				+ ", "
				+ MySQLiteHelper.COLUMN_LONGITUDE 
				+ " = " + tweakedLongitude
				+ " WHERE "
				+ MySQLiteHelper.COLUMN_FAKE_LOC_ID + " = 999";
		
		database.execSQL(sql);
	}

	/**
	 * Rows are found by widget_id, and only the appearance columns and data rows are rewritten.
	 */
	public void updateWidget(int widgetId, int widgetLocationId,
			int widgetBackgroundId, int widgetOpacityInt, int widgetTextId,
			String widgetDataRows) {

		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_WIDGET_BACKGROUND_ID, widgetBackgroundId);
		values.put(MySQLiteHelper.COLUMN_WIDGET_OPACITY_INT, widgetOpacityInt);
		values.put(MySQLiteHelper.COLUMN_WIDGET_TEXT_ID, widgetTextId);
		values.put(MySQLiteHelper.COLUMN_WIDGET_DATA_ROWS, widgetDataRows);
		database.update(MySQLiteHelper.TABLE_WIDGET, 
				values, 
				MySQLiteHelper.COLUMN_WIDGET_ID + "=" + widgetId, 
				null);
		
	}

}
