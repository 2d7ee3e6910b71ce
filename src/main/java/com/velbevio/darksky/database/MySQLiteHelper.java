package com.velbevio.darksky.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Creates and upgrades arcus.db. The search location row with fake_loc_id 999 is part of every new
 * schema.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_FORECAST = "forecasts";
	public static final String TABLE_LOCATIONS = "locations";
	public static final String TABLE_WIDGET = "widgets";
	public static final String TABLE_REQUEST_LOG = "request_log";
	
	// Keep track of older version numbers when upgrading
	public static int mOldVersion = 12;

	// LOCATIONS TABLE
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_CREATED_DATETIME = "created_datetime";
	// 999 marks the hidden location that is updated with search results
	public static final String COLUMN_FAKE_LOC_ID = "fake_loc_id";
	private static final String DATABASE_CREATE_LOCATIONS = "create table " 
			+ TABLE_LOCATIONS
			+ "("
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_NAME + " text not null, " 
			+ COLUMN_LATITUDE + " text not null, "
			+ COLUMN_LONGITUDE + " text not null, "
			+ COLUMN_CREATED_DATETIME + " text not null, "
			+ COLUMN_FAKE_LOC_ID + " integer default 0 "
			+ ");";

	// RESULTS TABLE
	public static final String COLUMN_LOCATION_ID = "location_id";
	public static final String COLUMN_API_DATA = "api_data";
	public static final String COLUMN_DOWNLOAD_DATETIME = "download_datetime";
	public static final String COLUMN_LOCATION_STRING = "location_string";
	public static final String COLUMN_TIMEOUT_DATETIME = "timeout_datetime";

	private static final String DATABASE_CREATE_FORECAST = "create table " 
			+ TABLE_FORECAST
			+ "("
			+ COLUMN_ID
			+ " integer primary key autoincrement, " 
			+ COLUMN_LOCATION_ID
			+ " integer not null, " 
			+ COLUMN_API_DATA + " text not null, "
			+ COLUMN_DOWNLOAD_DATETIME + " text not null, " 
			+ COLUMN_LOCATION_STRING + " text not null,"
			+ COLUMN_TIMEOUT_DATETIME + " text not null "
			+ ");";
	
	// WIDGET TABLE
	public static final String COLUMN_WIDGET_ID = "widget_id";
	public static final String COLUMN_WIDGET_LOCATION_ID = "widget_location_id";
	public static final String COLUMN_WIDGET_BACKGROUND_ID = "widget_background_id";
	public static final String COLUMN_WIDGET_OPACITY_INT = "widget_opacity_int";
	public static final String COLUMN_WIDGET_TEXT_ID = "widget_text_id";
	public static final String COLUMN_WIDGET_DATA_ROWS = "widget_data_rows";
	
	private static final String DATABASE_CREATE_WIDGET = "create table "
			+ TABLE_WIDGET
			+ "("
			+ COLUMN_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_WIDGET_ID
			+ " integer not null, "
			+ COLUMN_WIDGET_LOCATION_ID
			+ " integer not null, "
			+ COLUMN_WIDGET_BACKGROUND_ID
			+ " integer not null, "
			+ COLUMN_WIDGET_OPACITY_INT
			+ " integer not null, "
			+ COLUMN_WIDGET_TEXT_ID
			+ " integer not null, "
			+ COLUMN_WIDGET_DATA_ROWS
			+ " text not null"
			+ ");";

	 // REQUEST LOG TABLE
	 public static final String COLUMN_REQUEST_SOURCE = "request_source";
	 public static final String COLUMN_REQUEST_LOCATION_ID = "request_location_id";
	 public static final String COLUMN_REQUEST_DATETIME = "request_datetime";
	 
	 private static final String DATABASE_CREATE_REQUEST_LOG =
	 "create table " + TABLE_REQUEST_LOG
	 + "("
	 + COLUMN_ID + " integer primary key autoincrement, "
	 + COLUMN_REQUEST_SOURCE + " text not null, "
	 + COLUMN_REQUEST_LOCATION_ID + " integer not null, "
	 + COLUMN_REQUEST_DATETIME + " text not null"
	 + ");" ;

	private static final String DATABASE_NAME = "arcus.db";
	/**
	 * Raising this number runs onUpgrade, which drops and recreates every table.
	 */
	private static final int DATABASE_VERSION = 13;
	
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_LOCATIONS);
		database.execSQL(DATABASE_CREATE_FORECAST);
		database.execSQL(DATABASE_CREATE_WIDGET);
		database.execSQL(DATABASE_CREATE_REQUEST_LOG);
		
		/* 
		 * Add a fake search location to be replaced on search. The method
		 * for showing a place's forecast it so the placeId column of the 
		 * data. Since we require a location row to save that data to for
		 * search results, we insert that row here at creation time
		 */
		String sql = "INSERT INTO " + TABLE_LOCATIONS
				+ "(" 
				+ COLUMN_NAME 
				+ ", " 
				+ COLUMN_LATITUDE 
				+ ", "
				+ COLUMN_LONGITUDE
				+ ", "
				+ COLUMN_CREATED_DATETIME
				+ ", "
				+ COLUMN_FAKE_LOC_ID
				+ ") "
				+ "VALUES('Searched Location', '40.7142','-74.0064', '2014-01-01 00:00:00', 999)";
		
		// This row must exist because search results are stored as forecasts against its _id.
		database.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// This is kept in a static field so other code can read which version the data came from
		// after the upgrade.
		mOldVersion = oldVersion;
		/*
		 * The tables are dropped and recreated, but the user's locations
		 * and widgets are read first and copied back afterwards.
		 */
		
		/*
		 * Create an arraylist that will get the necessary data from the
		 * existing database prior to migration
		 */
		List<HashMap<String, String>> lastLocations = new ArrayList<HashMap<String, String>>();

		// Check if the previous db version is 12 or later and get the locations stored in the db
		if (oldVersion >= 12) {
			String selectQuery = "SELECT " + COLUMN_ID
					+ ", " + COLUMN_NAME
					+ ", " + COLUMN_LATITUDE
					+ ", " + COLUMN_LONGITUDE
					+ ", " + COLUMN_CREATED_DATETIME
					+ " FROM " + MySQLiteHelper.TABLE_LOCATIONS
					// Do not select the hidden search location 
					+ " WHERE " + MySQLiteHelper.COLUMN_FAKE_LOC_ID 
					+ " != 999"
					// Order by _id to ensure the location order is preserved
					/* 
					 * NEED TO CHANGE THIS TO USE THE FAKE LOCATION ID IN ORDER TO
					 * ENSURE THAT THE LOCATION DISTANCE SORT ORDER IS PRESERVED
					 */
					+ " ORDER BY " + COLUMN_ID
					+ " ASC";
			Cursor cursor = db.rawQuery(selectQuery,null);
			
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(COLUMN_ID, cursor.getString(0));
				map.put(COLUMN_NAME, cursor.getString(1));
				map.put(COLUMN_LATITUDE, cursor.getString(2));
				map.put(COLUMN_LONGITUDE, cursor.getString(3));
				map.put(COLUMN_CREATED_DATETIME, cursor.getString(4));
				lastLocations.add(map);
				
				cursor.moveToNext();
			}
			// Close the cursor
			cursor.close();
		}
		
		/*
		 * Copy the existing widget data over. Do not copy API data as it will
		 * repopulate with the first update.
		 */
		List<HashMap<String,String>> lastWidgetData = new ArrayList<HashMap<String,String>>();
		
		
		// Before db version 7 widgets were stored differently
		if (oldVersion > 6) {
			// Get the data from the widgets table
			String selectQuery = "SELECT " + COLUMN_ID
					+ ", " + COLUMN_WIDGET_ID
					+ ", " + COLUMN_WIDGET_LOCATION_ID
					+ ", " + "widget_theme_id"
					+ ", " + COLUMN_WIDGET_DATA_ROWS
					+ " FROM " + MySQLiteHelper.TABLE_WIDGET
					// Order by _id to ensure the widget order is preserved
					+ " ORDER BY " + COLUMN_ID
					+ " ASC";
			Cursor cursor = db.rawQuery(selectQuery,null);
			
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				
				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put(COLUMN_WIDGET_ID, cursor.getString(1));
				map.put(COLUMN_WIDGET_LOCATION_ID, cursor.getString(2));
				map.put("widget_theme_id", cursor.getString(3));
				map.put(COLUMN_WIDGET_DATA_ROWS, cursor.getString(4));
				
				lastWidgetData.add(map);
				cursor.moveToNext();
			}
			// Close the cursor
			cursor.close();
		}
		
		// Everything wanted was read into memory first, because dropping the tables loses their
		// data. Forecasts and the request log are not copied back.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATIONS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORECAST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_WIDGET);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_REQUEST_LOG);

		// Call the initial onCreate method to (re)create the database schema
		onCreate(db);
		
		// Copy the saved location data back into the database
		for (int i = 0; i < lastLocations.size(); i++) {
			
			HashMap<String, String> currentLoc = lastLocations.get(i);

			String name = currentLoc.get(COLUMN_NAME);
			String latitude = currentLoc.get(COLUMN_LATITUDE);
			String longitude = currentLoc.get(COLUMN_LONGITUDE);
			String created = currentLoc.get(COLUMN_CREATED_DATETIME);
			// The old _id is kept, because widgets refer to their location by it.
			String sql = "INSERT INTO " + TABLE_LOCATIONS
					+ "("
					+ COLUMN_ID
					+ ", "
					+ COLUMN_NAME
					+ ", " 
					+ COLUMN_LATITUDE 
					+ ", "
					+ COLUMN_LONGITUDE
					+ ", "
					+ COLUMN_CREATED_DATETIME
					+ ", "
					+ COLUMN_FAKE_LOC_ID
					+ ") "
					+ "VALUES(?,?,?,?,?,0)";
					
			db.execSQL(sql, new String[]{currentLoc.get(COLUMN_ID), name, latitude, longitude, created});
		}
		
		// Copy the saved widget data back into the database
		for (int i = 0; i < lastWidgetData.size(); i++) {
			
			HashMap<String, String> currentWidget = lastWidgetData.get(i);
			
			String widgetId = currentWidget.get(COLUMN_WIDGET_ID);
			String widgetLocationId = currentWidget.get(COLUMN_WIDGET_LOCATION_ID);
			String widgetThemeId = currentWidget.get("widget_theme_id");
			String widgetDataRows = currentWidget.get(COLUMN_WIDGET_DATA_ROWS);
			
			/* 
			 * Map the old theme ids onto background, opacity and text
			 * settings; unknown themes keep the defaults
			 */
			int backgroundId = 1;
			int opacityInt = 100;
			int textId = 2;
			// A switch on a String throws NullPointerException when widget_theme_id was null.
			switch (widgetThemeId) {
				case "1":
					backgroundId = 1;
					textId = 2;
					opacityInt = 100;
					break;
				case "2":
					backgroundId = 2;
					textId = 1;
					opacityInt = 100;
					break;
				case "3":
					backgroundId = 2;
					textId = 1;
					opacityInt = 0;
					break;
				case "4":
					backgroundId = 1;
					textId = 2;
					opacityInt = 0;
					break;
				default:
					break;
			}
			
			String sql = "INSERT INTO " + TABLE_WIDGET
					+ "("
					+ COLUMN_WIDGET_ID
					+ ", " 
					+ COLUMN_WIDGET_LOCATION_ID 
					+ ", "
					+ COLUMN_WIDGET_BACKGROUND_ID
					+ ", "
					+ COLUMN_WIDGET_OPACITY_INT
					+ ", "
					+ COLUMN_WIDGET_TEXT_ID
					+ ", "
					+ COLUMN_WIDGET_DATA_ROWS
					+ ") "
					+ "VALUES(?,?,?,?,?,?)";
			
			db.execSQL(sql, new String[]{widgetId, widgetLocationId, String.valueOf(backgroundId), String.valueOf(opacityInt), String.valueOf(textId), widgetDataRows});
		}
	}
}
