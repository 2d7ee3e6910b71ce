/*
 * Drives a home-screen weather widget that redraws from a forecast already stored in
 * ArcusDataSource and asks RequestService for new data when tapped. System update broadcasts reach
 * onUpdate, which starts ExtendedWidgetService with the widget ids. The service reads the forecast
 * row and each widget's settings, then builds one RemoteViews per widget in updateUI. updateUI
 * fills only the sections named in the widget's comma-separated data-row setting, hides the rest,
 * colours the views through setWidgetThemeOptions and attaches click intents. Refresh taps are
 * broadcasts with no action, so they return to onReceive, which marks the widgets as loading and
 * starts RequestService. onHandleIntent must set the shared fields mErrorExists, mApiData,
 * mLocationString and mUpdateTime before updateUI reads them.
 */
package com.velbevio.darksky.widget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.velbevio.darksky.ArcusApplication;
import com.velbevio.darksky.Functions;
import com.velbevio.darksky.R;
import com.velbevio.darksky.activity.ExtendedWidgetSettingsActivity;
import com.velbevio.darksky.activity.LaunchActivity;
import com.velbevio.darksky.database.ArcusDataSource;
import com.velbevio.darksky.helper.DataHelper;
import com.velbevio.darksky.mapper.ClimaconMapper;
import com.velbevio.darksky.mapper.UnitDisplayMapper;
import com.velbevio.darksky.service.RequestService;
import com.velbevio.darksky.view.WeatherGraph;
import com.velbevio.forecastio.ForecastIODataPoint;
import com.velbevio.forecastio.ForecastIOResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Widget provider. Broadcasts that carry an action go to the AppWidgetProvider dispatcher, while
 * action-less refresh taps are handled directly in onReceive.
 */
@SuppressLint("SimpleDateFormat")
public class ExtendedWidget extends AppWidgetProvider {
	/**
	 * Assigned only in onUpdate, to the PendingIntent that wraps the ExtendedWidgetService start
	 * intent. onDisabled cancels a matching alarm only while this field is non-null.
	 */
	private PendingIntent service = null;

	@Override
	public void onDisabled(Context context) {
		// AlarmManager.cancel removes any alarm whose PendingIntent matches the stored one; when
		// the field is null nothing is cancelled.
		final AlarmManager m = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if (service != null) {
			m.cancel(service);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the refresh intents built in updateUI are sent here without an action, and each
		// carries EXTRA_APPWIDGET_IDS with a single widget id. The branch below relies on that
		// extra being present.
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		Bundle bundle = intent.getExtras();
		// An action-less intent is treated as a user refresh. Every other broadcast takes the else
		// branch, where super.onReceive routes it to onUpdate, onDisabled and the other callbacks.
		if (intent.getAction() == null) {
			for (Integer curWidgetId : bundle.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
				// A new RemoteViews replaces the widget's whole content, so until the service
				// redraws it the widget shows the bare layout with only the down-arrow status
				// text.
				RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_extended_view_new);
				updateViews.setTextViewText(R.id.extended_widget_status, Html.fromHtml("&darr;"));
				gm.updateAppWidget(curWidgetId, updateViews);
			}

			// These are the same extras WidgetLocationReceiver sends, so a tap refresh and a
			// location-driven refresh ask RequestService for the same kind of request. The only
			// difference is that the receiver also adds a location.
			Intent intent2 = new Intent(context, RequestService.class );
		    intent2.putExtra("source", "extendedwidgetrefresh");
			intent2.putExtra("forceCurrent", false);
		    intent2.putExtra("getAltLocation", true);
		    context.startService(intent2);
		} else {
		    // The system update, enable and disable broadcasts take this path.
		    super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager gm, int[] appWidgetIds) {
		Intent intent = new Intent(context, ExtendedWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and
		// makes a new one holding the latest ids. This object is kept only so that onDisabled can
		// cancel it; the service start itself goes through the plain intent below.
		service = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		context.startService(intent);
	}

	/**
	 * Relays a location to RequestService. It reads the "fused_location" parcel from the broadcast
	 * and forwards it as "fusedLocation" along with the same refresh extras onReceive uses. If the
	 * extra is absent, a null location is forwarded.
	 */
	public static class WidgetLocationReceiver extends BroadcastReceiver {
		/**
		 * The broadcast action this receiver is registered for; the value must match the string
		 * the sender uses exactly.
		 */
		public static final String ACTION_RESP =
				"com.velbevio.darksky.intent.action.MESSAGE_PROCESSED2";

		@Override
		public void onReceive(Context context, Intent intent) {
			// getParcelableExtra returns null when the extra is missing, and that null is passed
			// on unchanged.
			Location fusedLocation = intent.getParcelableExtra("fused_location");
		    Intent intent2 = new Intent( context, RequestService.class );
		    intent2.putExtra("source", "extendedwidgetrefresh");
			intent2.putExtra("forceCurrent", false);
		    intent2.putExtra("getAltLocation", true);
		    intent2.putExtra("fusedLocation", fusedLocation);
		    context.startService(intent2);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static class ExtendedWidgetService extends IntentService {
		/**
		 * mApiData holds the raw forecast response string that updateUI parses. mUpdateTime is the
		 * formatted time shown on the widget. mLocationString is the label for the location row,
		 * and mDownloadDatetime is the stored download timestamp before reformatting.
		 */
		String mApiData, mUpdateTime, mLocationName, mLocationString, mDownloadDatetime;
		AppWidgetManager appWidgetManager;
		Handler mHandler = new Handler();
		/**
		 * Reset to false at the start of every onHandleIntent. It is set to true when no forecast
		 * row exists or a database call throws, and updateUI then skips parsing and shows the
		 * error text instead.
		 */
		Boolean mErrorExists;
		Context mContext;

		public ExtendedWidgetService() {
			// IntentService uses this name for its worker thread.
			super("ExtendedWidget$ExtendedWidgetService");
		}

		/**
		 * Turns a forecast icon key into a bitmap through ClimaconMapper and Functions. A
		 * widgetTextId of 1 means black text and keeps the icon as drawn; any other value means
		 * light text and inverts the icon to match. The result is scaled to 65% of its size, so a
		 * 100x100 drawable becomes 65x65 and a 75x75 one becomes 49x49 (48.75 rounded).
		 */
		public Bitmap buildIconBitmap(String iconString, int widgetTextId)
		{
			Boolean isDarkTheme;

			switch(widgetTextId) {
			case 1:
				isDarkTheme = false;
				break;
			default:
				isDarkTheme = true;
				break;
			}
			ClimaconMapper cimap = new ClimaconMapper();
			Drawable icon = cimap.getClimaconImageDrawable(ExtendedWidgetService.this, iconString, false);
			Bitmap bicon = Functions.drawableToBitmap(icon);

			// Inverting only in the light-text case keeps the icons matched to the #f3f3f3 text
			// colour used by the default branch of setWidgetThemeOptions.
			if (isDarkTheme == true) {
				bicon = Functions.invertBitmap(bicon);
			}

			// resize the image before returning it
			double scaleFactor = .65;

			int oldWidth = bicon.getWidth();
			int oldHeight = bicon.getHeight();
			double newWidth = (oldWidth * scaleFactor);
			double newHeight = (oldHeight * scaleFactor);

			// Passing false as the filter argument scales without bilinear filtering.
			return Bitmap.createScaledBitmap(bicon, (int) Math.round(newWidth), (int) Math.round(newHeight), false);
		}

		/**
		 * Draws iconString as text in the Climacons font onto a new 100x100 ARGB_4444 bitmap. The
		 * text is black when widgetTextId is 1 and white otherwise. The font is loaded from assets
		 * on every call.
		 */
		public Bitmap buildLargeIconBitmap(String iconString, int widgetTextId)
		{
			Boolean isDarkTheme;

			switch(widgetTextId) {
			case 1:
				isDarkTheme = false;
				break;
			default:
				isDarkTheme = true;
				break;
			}
			int size = 100;
			int textSize = 80;
			Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bmp);

			Paint textPaint = new Paint();
			Typeface climacons = Typeface.createFromAsset(getAssets(), "fonts/Climacons.ttf");
			float x = 40;
			float y = 90;
			textPaint.setAntiAlias(true);
		  	textPaint.setSubpixelText(true);
		  	textPaint.setTypeface(climacons);
			if (!isDarkTheme) {
				textPaint.setColor(Color.BLACK);
			} else {
				textPaint.setColor(Color.WHITE);
			}
			textPaint.setTextSize(textSize);
			textPaint.setTextAlign(Paint.Align.CENTER);

			// With Align.CENTER, x=40 is the horizontal centre of the glyph; y=90 is the text
			// baseline, not the top edge.
			canvas.drawText(iconString, x, y, textPaint);

			return bmp;
		}

		/**
		 * Returns the two hex alpha digits that setWidgetThemeOptions places right after "#" to
		 * form an #AARRGGBB colour. Only the exact values 0, 10, 20 and so on up to 100 have their
		 * own entry. Any other value, such as 75 or 150, falls to the default "FF", which is fully
		 * opaque.
		 */
		public String convertPercentToAlpha(int percent) {
		      String v = "FF";
			  switch(percent){
			  case 100:
				 v = "FF";
				 break;
			  case 90:
				  v = "E6";
				  break;
			  case 80:
					 v = "CC";
					 break;
			  case 70:
				  v = "B3";
				  break;
			  case 60:
					 v = "99";
					 break;
			  case 50:
				  v = "80";
				  break;
			  case 40:
					 v = "66";
					 break;
			  case 30:
				  v = "4D";
				  break;
			  case 20:
					 v = "33";
					 break;
			  case 10:
				  v = "1A";
				  break;
			  case 0:
					 v = "00";
					 break;
			  default:
				  v = "FF";
				  break;
			  }
			  return v;
		  }

		@Override
		protected void onHandleIntent(Intent intent) {
			AppWidgetManager gm = AppWidgetManager.getInstance(this);
			Bundle bundle = intent.getExtras();
			// Both onUpdate and the action-less refresh path put this array into the intent that
			// reaches the service.
			int[] allWidgetIds = bundle.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			ArcusDataSource database = new ArcusDataSource(this);

			// Reset here so a failure from an earlier intent handled by the same service instance
			// does not carry into this run.
			mErrorExists = false;
			// pref_timeFormat is stored as a string and defaults to "12". A value of 24 switches
			// to HH:mm, so 14:05 shows as "14:05" rather than "02:05PM" (am/pm text as an English
			// locale renders it).
			String timeFormat = "hh:mma";
			if (Integer.parseInt(prefs.getString("pref_timeFormat", "12")) == 24) {
				timeFormat = "HH:mm";
			}
			SimpleDateFormat updateTimeFormat = new SimpleDateFormat(timeFormat);
			// The current time is only a starting value; it is replaced by the stored download
			// time whenever a forecast row is found.
			mUpdateTime = updateTimeFormat.format(new Date());

			try {
				Cursor wxResult, locationQuery;
				int altLocationId = 0;

				database.open();
				// The location id is kept as a string preference, and "0" is the default when it
				// is unset.
				altLocationId = Integer.valueOf(prefs.getString("pref_altLocationId", "0"));
				// Get the forecast and location by the altLocationId

				wxResult = database.getForecastByLocationId(altLocationId);
				// Only the first row is read. When there is no row, mApiData keeps whatever value
				// it had before, but updateUI does not parse it because mErrorExists is set.
				if (wxResult.getCount() > 0) {
					wxResult.moveToFirst();
					mApiData = wxResult.getString(wxResult.getColumnIndex("api_data"));
					mDownloadDatetime = wxResult.getString(wxResult.getColumnIndex("download_datetime"));
					mLocationString = wxResult.getString(wxResult.getColumnIndex("location_string"));
					try {
						// The stored timestamp must match yyyy/MM/dd HH:mm:ss. Only its time part
						// is shown, reformatted in the user's format, so 18:30:00 becomes
						// "06:30PM" or "18:30".
						SimpleDateFormat downloadDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Date downloadDateFormatted = downloadDateTimeFormat.parse(mDownloadDatetime);
						SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
						mUpdateTime = dateFormat.format(downloadDateFormatted);
					} catch (ParseException e1) {
						// When the stored timestamp cannot be parsed, the update time is shown
						// blank rather than falling back to the current time.
						mUpdateTime = "";
					}
				} else {
					// No stored forecast for this location
					mErrorExists = true;
				}

				// When the locations table has a name for this id, that name overrides the
				// location_string read from the forecast row.
				locationQuery = database.getLocationById(altLocationId);
				if (locationQuery.getCount() > 0) {
					locationQuery.moveToFirst();
					mLocationString = locationQuery.getString(locationQuery.getColumnIndex("name"));
				}
				wxResult.close();
				locationQuery.close();
			} catch (SQLException e) {
				// A failure in open() or in either query marks the run as failed. Every widget
				// then shows the error message.
				mErrorExists = true;
			}

			// necessary data for update
			Integer widgetBackgroundId, widgetOpacityInt, widgetTextId;
			// The defaults apply when a widget has no settings row: background 1 (black), opacity
			// 100, text 2 (light) and only the "current" section.
			for (int curWidgetId : allWidgetIds) {
				// Get the widget settings
				widgetBackgroundId = 1;
				widgetOpacityInt = 100;
				widgetTextId = 2;
				String[] widgetDataRows = new String("current").split(",");
				try {
					// The database is opened again for each widget before its settings are
					// queried.
					database.open();
					Cursor widgetQuery = database.getWidgetByWidgetId(curWidgetId);
					if (widgetQuery.getCount() > 0) {
						widgetQuery.moveToFirst();
						widgetBackgroundId = widgetQuery.getInt(widgetQuery.getColumnIndex("widget_background_id"));
						widgetOpacityInt = widgetQuery.getInt(widgetQuery.getColumnIndex("widget_opacity_int"));
						widgetTextId = widgetQuery.getInt(widgetQuery.getColumnIndex("widget_text_id"));
						String widgetDataRowString = widgetQuery.getString(widgetQuery.getColumnIndex("widget_data_rows"));
						// An empty stored string keeps the default of ["current"]. Otherwise a
						// value such as "current,detail,next7graph" becomes three tokens. updateUI
						// matches tokens exactly, so a space after a comma would stop a section
						// from matching.
						if (!widgetDataRowString.equals(new String(""))) {
							widgetDataRows = widgetDataRowString.split(",");
						}
					}
					widgetQuery.close();

				} catch (SQLException e) {
					// A failed settings lookup leaves this widget on the defaults and also
					// switches the whole run into the error display.
					mErrorExists = true;
				}
				RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget_extended_view_new);
				// The bare layout is pushed first. updateAppWidget replaces the whole view, so the
				// filled views pushed next are what remains on screen.
				gm.updateAppWidget(curWidgetId, updateViews);

				// updateViews is passed by reference and editing it in all of the update* functions edits the same object
				gm.updateAppWidget(curWidgetId, updateUI(this, widgetBackgroundId, widgetOpacityInt, widgetTextId, updateViews, curWidgetId, widgetDataRows));
			}
		}//End onHandleIntent

		/**
		 * Sets every graph's background to fully transparent so the layout colour shows through
		 * behind it. The layout background is "#", then the alpha from convertPercentToAlpha, then
		 * 000000 for background id 1 or f3f3f3 for any other id. For example, opacity 80 with
		 * background 1 gives #CC000000. Text id 1 makes all listed text black and any other id
		 * makes it #f3f3f3. A new text view added to the layout needs an entry in both branches.
		 */
		public void setWidgetThemeOptions(RemoteViews views, int widgetBackgroundId, int widgetOpacityInt, int widgetTextId) {
			// Set all graphs to be fully transparent
			views.setInt(R.id.extended_widget_next48_combined_graph, "setBackgroundColor", Color.parseColor("#00000000"));
			views.setInt(R.id.extended_widget_next48_temp_graph, "setBackgroundColor", Color.parseColor("#00000000"));
			views.setInt(R.id.extended_widget_next48_wind_graph, "setBackgroundColor", Color.parseColor("#00000000"));
			views.setInt(R.id.extended_widget_next48_precip_graph, "setBackgroundColor", Color.parseColor("#00000000"));
			views.setInt(R.id.extended_widget_next60_precip_graph, "setBackgroundColor", Color.parseColor("#00000000"));
			// Set the background color
			String backgroundColor = "#";
			backgroundColor += convertPercentToAlpha(widgetOpacityInt);
			switch(widgetBackgroundId) {
			case 1:
				backgroundColor = backgroundColor + "000000";
				break;
			default:
				backgroundColor = backgroundColor + "f3f3f3";
				break;
			}
			views.setInt(R.id.extended_widget_layout, "setBackgroundColor", Color.parseColor(backgroundColor));

			// This choice must agree with buildIconBitmap and with the widgetTextId passed to
			// WeatherGraph, or icons and graphs will not match the text.
			switch(widgetTextId) {
			case 1:
				views.setInt(R.id.extended_widget_update_time, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_refresh, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_status, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_current_location, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_summary_text1, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_summary_text2, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_summary_current_temp, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_summary_current_temp2, "setTextColor", Color.parseColor("#000000"));
				// Currently row
				views.setInt(R.id.extended_widget_currently_hilo, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_currently_sunrise, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_currently_sunset, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_currently_wind, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_currently_humidity, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_currently_pressure, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_currently_dewpoint, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_currently_visibility, "setTextColor", Color.parseColor("#000000"));
				// Forecast row
				views.setInt(R.id.extended_widget_forecast_next24, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_forecast_next7, "setTextColor", Color.parseColor("#000000"));
				// Alerts row
				views.setInt(R.id.extended_widget_alerts, "setTextColor", Color.parseColor("#000000"));
				// Next 6 hour table
				views.setInt(R.id.extended_widget_next6_hour_0, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_next6_hour_1, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_next6_hour_2, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_next6_hour_3, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_next6_hour_4, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_next6_hour_5, "setTextColor", Color.parseColor("#000000"));
				// Next 7 day table
				views.setInt(R.id.extended_widget_next7_day_0, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_next7_day_1, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_next7_day_2, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_next7_day_3, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_next7_day_4, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_next7_day_5, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_next7_day_6, "setTextColor", Color.parseColor("#000000"));
				views.setInt(R.id.extended_widget_next7_day_7, "setTextColor", Color.parseColor("#000000"));
				break;
			default:
				views.setInt(R.id.extended_widget_update_time, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_refresh, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_status, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_current_location, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_summary_text1, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_summary_text2, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_summary_current_temp, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_summary_current_temp2, "setTextColor", Color.parseColor("#f3f3f3"));
				// Currently row
				views.setInt(R.id.extended_widget_currently_hilo, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_currently_sunrise, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_currently_sunset, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_currently_wind, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_currently_humidity, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_currently_pressure, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_currently_dewpoint, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_currently_visibility, "setTextColor", Color.parseColor("#f3f3f3"));
				// Forecast row
				views.setInt(R.id.extended_widget_forecast_next24, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_forecast_next7, "setTextColor", Color.parseColor("#f3f3f3"));
				// Alerts row
				views.setInt(R.id.extended_widget_alerts, "setTextColor", Color.parseColor("#f3f3f3"));
				// Next 6 hour table
				views.setInt(R.id.extended_widget_next6_hour_0, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_next6_hour_1, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_next6_hour_2, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_next6_hour_3, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_next6_hour_4, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_next6_hour_5, "setTextColor", Color.parseColor("#f3f3f3"));
				// Next 7 day table
				views.setInt(R.id.extended_widget_next7_day_0, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_next7_day_0, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_next7_day_1, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_next7_day_2, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_next7_day_3, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_next7_day_4, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_next7_day_5, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_next7_day_6, "setTextColor", Color.parseColor("#f3f3f3"));
				views.setInt(R.id.extended_widget_next7_day_7, "setTextColor", Color.parseColor("#f3f3f3"));
				break;
			}

		}//End setWidgetThemeOptions

		/**
		 * Fills the RemoteViews it receives and returns that same object. It parses the stored
		 * response once and checks each section token in widgetDataRows. A section's shown-flag is
		 * set only when data was actually drawn, so a selected section with missing data is
		 * hidden. After that it sets visibility for every section, applies theme colours and wires
		 * the click intents.
		 */
		public RemoteViews updateUI(Context context, Integer widgetBackgroundId, Integer widgetOpacityInt, Integer widgetTextId, RemoteViews views, int curWidgetId, String[] widgetDataRows) {
			String timezone, offset, locationName = "", tempString = "";
			DataHelper dh = new DataHelper();// Class that has all functions to help with data
			List<Map<String,Spanned>> mDataList;
			Bitmap bicon;
			BigDecimal unitMeasurement;
			boolean hasCurrentShown = false, hasDetailShown = false, hasForecastShown = false, hasAlertsShown = false;
			boolean hasNext6GraphShown = false, hasNext60GraphShown = false, hasNext7GraphShown = false, hasLocationShown = false, hasUpdateTime = false;
			boolean hasNext48CombinedGraphShown = false, hasNext48TempGraphShown = false, hasNext48WindGraphShown = false, hasNext48PrecipGraphShown = false;

			RemoteViews updateViews = views;
			Intent intent;
			ForecastIOResponse fOut;
			// When mErrorExists is true, fOut stays null and every shown-flag stays false. Every
			// section is then hidden and only the error text further down appears.
			if (mErrorExists == false) {
				// Parse the stored response once and use it for all of the rows and graphs
				fOut = new ForecastIOResponse(mApiData);
			} else {
				fOut = null;
			}
			int numMaxWxItems = widgetDataRows.length;

			if (fOut != null)
			{
					String currentWeatherString = mLocationString;
					timezone = fOut.getValue("timezone");
					offset = fOut.getValue("offset");

					ClimaconMapper cimap = new ClimaconMapper();
					int i = 0;
					// Any of these blocks can be null when the response lacks it, and each section
					// checks for null before using its array.
					ForecastIODataPoint[] minutelyDataArray = fOut.getDataPoints("minutely");
					ForecastIODataPoint[] hourlyDataArray = fOut.getDataPoints("hourly");
					ForecastIODataPoint[] dailyDataArray = fOut.getDataPoints("daily");
					WeatherGraph weatherGraph, next48CombinedGraph, next48TempGraph, next48WindGraph, next48PrecipGraph;
					Bitmap weatherBitmap;
					double[][] hourlyValues;
					String alertsValue;
					String currentCondition, mCurrentIcon, wind;
					BigDecimal inches;

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					String unitType = prefs.getString("pref_unitType", "us");
					UnitDisplayMapper unitMap = new UnitDisplayMapper(unitType);

					// Missing summaries default to an empty string, so the text views show blank
					// rather than null.
					currentCondition = "";
					mCurrentIcon = "clear";
					if (fOut.getValue("currently-summary") != null) {
						currentCondition = fOut.getValue("currently-summary");
					}
					String next24Condition = "";
					if (fOut.getValue("minutely-summary") != null) {
						next24Condition = fOut.getValue("minutely-summary");
					}
					String next48Condition = "";
					if (fOut.getValue("hourly-summary") != null) {
						next48Condition = fOut.getValue("hourly-summary");
					}
					String next7Condition = "";
					if (fOut.getValue("daily-summary") != null) {
						next7Condition = fOut.getValue("daily-summary");
					}
					// Graph width comes from the screen size. A portrait 1080-wide screen gives
					// 1080 * 0.85 = 918 px. A landscape screen 1920 wide is first capped at 710
					// and then gives 603.5, which rounds to 604.
					WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					Display display = windowManager.getDefaultDisplay();
					Point screenSize = new Point();
					display.getSize(screenSize);
					int screenWidth = screenSize.x;
					int screenHeight = screenSize.y;
					int maxGraphWidth = screenWidth;
					if (screenWidth > screenHeight) {
						if (screenWidth > 710) {
							maxGraphWidth = 710;
						}
					}
					maxGraphWidth = (int) Math.round(maxGraphWidth * .85);

					// 0.1 Set the locationText
					if (currentWeatherString.length() <= 30) {
						// Names of 30 characters or fewer keep both parts, joined by ", " in place
						// of <br/>. A longer name drops everything from the first <br/> onward.
						// The leading &nbsp; pair indents the text once Html.fromHtml renders it.
						locationName = "&nbsp;&nbsp;" + currentWeatherString.replace("<br/>", ", ");//Replace the br tag with a comma
					} else {
						locationName = "&nbsp;&nbsp;" + currentWeatherString.replaceAll("<br/>.*", "");//Replace br tag with nothing, only shows first part of string
					}
					// Arrays.asList(...).contains compares whole tokens, so "locationtext" must
					// appear exactly as written in the settings string.
					if (Arrays.asList(widgetDataRows).contains("locationtext")) {
						updateViews.setTextViewText(R.id.extended_widget_current_location, Html.fromHtml(locationName));
						hasLocationShown = true;
					}

					// 0.2 Set the updatetime
					if (Arrays.asList(widgetDataRows).contains("updatetime")) {
						updateViews.setTextViewText(R.id.extended_widget_update_time, mUpdateTime);
						// Clearing the status text removes the down-arrow that onReceive showed
						// while the refresh was running.
						updateViews.setTextViewText(R.id.extended_widget_status, "");
						hasUpdateTime = true;
					}

					// 1. Check to see if current is enabled
					if (Arrays.asList(widgetDataRows).contains("current")) {
						tempString = "";
						if (fOut.getValue("currently-temperature") != null) {
							tempString = fOut.getValue("currently-temperature");
						}
						if (!tempString.equals(new String(""))) {
							// The temperature is rounded to a whole degree, so "72.6" becomes
							// "73". A missing value stays empty and shows as just the degree sign.
							tempString = String.valueOf((int) Math.round(Double.parseDouble(tempString)));
						}
						// Weather Icon
						if (fOut.getValue("currently-icon") != null) {
							mCurrentIcon = fOut.getValue("currently-icon");
						}
						// The icon key defaults to "clear" when the response has no
						// currently-icon.
						bicon = buildIconBitmap(mCurrentIcon, widgetTextId);
						updateViews.setImageViewBitmap(R.id.extended_widget_summary_current_icon, bicon);
						updateViews.setTextViewText(R.id.extended_widget_summary_text1, currentCondition);
						updateViews.setTextViewText(R.id.extended_widget_summary_text2, next24Condition);
						// Current temp
						updateViews.setTextViewText(R.id.extended_widget_summary_current_temp, Html.fromHtml(tempString + "&deg;"));
						// Feels like
						String tempValue = "";
						if (fOut.getValue("currently-apparentTemperature") != null) {
							tempValue = fOut.getValue("currently-apparentTemperature");
						}
						// A value of "68.4" becomes "<b>Feels </b>68&deg;". If the value cannot be
						// parsed, the raw string is shown without the label.
						if (!tempValue.equals(new String(""))) {
							try {
								Double compareTemp = Double.parseDouble(tempValue);
								long rndFeelsLikeTemp = Math.round(compareTemp);
								tempValue = String.valueOf((int) rndFeelsLikeTemp)+ "&deg;";
								tempValue = "<b>Feels </b>"+tempValue;
							} catch(NumberFormatException e) {
							}
						}
						updateViews.setTextViewText(R.id.extended_widget_summary_current_temp2, Html.fromHtml(tempValue));

						hasCurrentShown = true;
					}

					// 1.1 Check to see if alerts is enabled.
					if (Arrays.asList(widgetDataRows).contains("alerts")) {
						// The alerts row shows only when a description is present; otherwise it
						// stays hidden even when "alerts" is selected.
						if (fOut.getValue("alerts-description") != null) {
							alertsValue = fOut.getValue("alerts-description");
							updateViews.setTextViewText(R.id.extended_widget_alerts, alertsValue);
							hasAlertsShown = true;
						}
					}

					// 2. Check to see if detail is enabled
					if (Arrays.asList(widgetDataRows).contains("detail")) {
						String lowTemp = "";//Set the lowTemp to blank
						if (fOut.getValue("daily-0-temperatureMin") != null) {
							lowTemp = fOut.getValue("daily-0-temperatureMin");
							// These casts truncate rather than round, so "45.8" becomes "45". The
							// current temperature above uses rounding instead.
							lowTemp = String.valueOf((int) Double.parseDouble(lowTemp));
						}
						String highTemp = "";//Set the highTemp to blank
						if (fOut.getValue("daily-0-temperatureMax") != null) {
							highTemp = fOut.getValue("daily-0-temperatureMax");
							highTemp = String.valueOf((int) Double.parseDouble(highTemp));
						}
						// The high/low line is written only when both values exist. Otherwise the
						// view keeps whatever text the layout gives it.
						if (!highTemp.equals(new String("")) && !lowTemp.equals(new String("")))

						{
							updateViews.setTextViewText(R.id.extended_widget_currently_hilo, Html.fromHtml("High: " + highTemp + "&deg; Low:" + lowTemp + "&deg;"));
						}

						if (dailyDataArray != null)

						{
							// Just display the first one
							Map<String,Spanned> aryCurrently = dh.getDailyDataList(context, dailyDataArray, fOut.getValue("timezone")).get(0);
							String currentSunrise = aryCurrently.get("daysunrise").toString();
							String currentSunset = aryCurrently.get("daysunset").toString();
							updateViews.setTextViewText(R.id.extended_widget_currently_sunrise, "Sunrise: " + currentSunrise);
							updateViews.setTextViewText(R.id.extended_widget_currently_sunset, "Sunset: " + currentSunset);
						}

						// Wind
						if (fOut.getValue("currently-windSpeed") != null)

						{
							wind = fOut.getValue("currently-windSpeed"); // Set the value of the wind speed
							// The speed is rounded first. A reading that rounds to "0" skips the
							// bearing lookup and shows no direction. Otherwise the bearing is
							// rounded and turned into a direction by dh.getWindDirection, giving a
							// value such as direction + " 12" + unit.
							wind = String.valueOf((int) Math.round(Double.parseDouble(wind)));//Round the wind speed to the nearest whole number
							String windDirection = "";
							if (!wind.equals(new String("0")))//If there is any wind
							{
								long windBearing = Math.round(Double.parseDouble(fOut.getValue("currently-windBearing"))); // Get the bearing for wind
								windDirection = dh.getWindDirection(windBearing);//Gets the wind direction
							}
							wind = windDirection + " " + wind + unitMap.wind_speed;
							updateViews.setTextViewText(R.id.extended_widget_currently_wind, "Wind: " + wind);
						}  // End if for wind

						// humidity
						if (fOut.getValue("currently-humidity") != null)

						{
							String humidity = fOut.getValue("currently-humidity"); // get the value for humidity
							// Humidity arrives as a fraction, so "0.63" becomes "63%".
							humidity = String.valueOf((int) Math.round(Double.parseDouble(humidity) * 100)) + "%";//The percent value of the humidity
							updateViews.setTextViewText(R.id.extended_widget_currently_humidity, "Humidity: " + humidity);
						}// End if for humidity is not null

						// pressure
						if (fOut.getValue("currently-pressure") != null)

						{
							String pressure = fOut.getValue("currently-pressure"); // Get the value for pressure
							// For US units, the millibar value is converted by the helper and
							// rounded to two decimals using HALF_EVEN, so 29.9251 becomes 29.93.
							// doubleValue drops trailing zeros, so 30.10 shows as "30.1". Other
							// unit types show whole millibars, so "1013.4" becomes 1013.
							if (unitType.equals(new String("us"))) {
								unitMeasurement = new BigDecimal(dh.getInchesMercuryFromMillibar(Double.parseDouble(pressure)));
								inches = unitMeasurement.setScale(2, RoundingMode.HALF_EVEN);
								pressure = String.valueOf(inches.doubleValue()); // If unit type is US then convert pressure to inches of mercury from millibars
							} else {
								double rndPressure = Math.round(Float.valueOf(pressure));// Otherwise round the pressure
								pressure = String.valueOf((int) rndPressure);//Get the rounded value of pressure
							}
							pressure = pressure + unitMap.pressure;
							updateViews.setTextViewText(R.id.extended_widget_currently_pressure, "Pressure: " + pressure);
						}

						// dewPoint
						if (fOut.getValue("currently-dewPoint") != null)

						{
							int rndDewPoint = (int) Math.round(Double.parseDouble(fOut.getValue("currently-dewPoint")));
							String dewPoint = rndDewPoint + "&deg;";//Get the string value of dew point
							// Concatenating the Spanned with a String calls toString, so the &deg;
							// entity ends up as a plain degree character.
							updateViews.setTextViewText(R.id.extended_widget_currently_dewpoint, "Dew Point: " + Html.fromHtml(dewPoint));
						}

						// visibility
						if (fOut.getValue("currently-visibility") != null)

						{
							String visibility = fOut.getValue("currently-visibility");// Get the value
							// Visibility is rounded to a whole number and followed by the unit
							// suffix from UnitDisplayMapper.
							visibility = String.valueOf((int) Math.round(Double.parseDouble(visibility))) + unitMap.distance;
							updateViews.setTextViewText(R.id.extended_widget_currently_visibility, "Visibility: " + visibility);
						}

						hasDetailShown = true;
					}

					// 3. Check to see if forecast is enabled
					if (Arrays.asList(widgetDataRows).contains("forecast"))

					{
						// The "Next Day" row shows the hourly summary and the "Next Week" row
						// shows the daily summary.
						updateViews.setTextViewText(R.id.extended_widget_forecast_next24, Html.fromHtml("<b>Next Day: </b>" + next48Condition));// Put text for the next24 row
						updateViews.setTextViewText(R.id.extended_widget_forecast_next7, Html.fromHtml("<b>Next Week: </b>" + next7Condition));// Put text for the next7 row

						hasForecastShown = true;
					}

					// 4. Check to see if next60precipgraph is enabled
					if (Arrays.asList(widgetDataRows).contains("next60precipgraph")) {
						if (minutelyDataArray != null) {
							// Minutely values feed the 60-minute graph, which uses graph type 2,
							// the same type as the 48-hour precipitation graph.
							hourlyValues = dh.getMinutelyValues(this, minutelyDataArray, offset);
							if (hourlyValues.length > 0) {

								// The graph is drawn off screen: it is laid out at a fixed 240 px
								// height and maxGraphWidth without a parent, and then its drawing
								// cache is built.
								weatherGraph = new WeatherGraph(this, null);
								int iGraphType = 2;
								weatherGraph.setData(hourlyValues, offset, iGraphType, widgetBackgroundId, widgetOpacityInt, widgetTextId, hourlyValues.length);
								weatherGraph.setDrawingCacheEnabled(true);
								int next60GraphHeight = 240;
								weatherGraph.layout( 0, 0, maxGraphWidth, next60GraphHeight);
								weatherGraph.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
								weatherGraph.buildDrawingCache(true);
								// The cache is copied into a separate bitmap before caching is
								// turned off, because disabling the drawing cache destroys the
								// view's own cache bitmap.
								weatherBitmap = Bitmap.createBitmap(weatherGraph.getDrawingCache());
								weatherGraph.setDrawingCacheEnabled(false);
								updateViews.setImageViewBitmap(R.id.extended_widget_next60_precip_graph, weatherBitmap);
								hasNext60GraphShown = true;
							}
						}
						numMaxWxItems--;
					}

					// 5. Check to see if next6graph is enabled
					if (Arrays.asList(widgetDataRows).contains("next6graph")) {
						if (hourlyDataArray != null) {
							// Get the data for the next 6 hours
							mDataList = dh.getHourlyDataList(this, hourlyDataArray, timezone, 6);
							if (mDataList.size() > 0) {
								Map<String, Integer> hourRes = new HashMap<String, Integer>();
								hourRes.put("hour0", R.id.extended_widget_next6_hour_0);
								hourRes.put("hour1", R.id.extended_widget_next6_hour_1);
								hourRes.put("hour2", R.id.extended_widget_next6_hour_2);
								hourRes.put("hour3", R.id.extended_widget_next6_hour_3);
								hourRes.put("hour4", R.id.extended_widget_next6_hour_4);
								hourRes.put("hour5", R.id.extended_widget_next6_hour_5);
								Map<String, Integer> iconRes = new HashMap<String, Integer>();
								iconRes.put("icon0", R.id.extended_widget_next6_icon_0);
								iconRes.put("icon1", R.id.extended_widget_next6_icon_1);
								iconRes.put("icon2", R.id.extended_widget_next6_icon_2);
								iconRes.put("icon3", R.id.extended_widget_next6_icon_3);
								iconRes.put("icon4", R.id.extended_widget_next6_icon_4);
								iconRes.put("icon5", R.id.extended_widget_next6_icon_5);
								// The loop always reads indexes 0 to 5, so it relies on
								// getHourlyDataList returning at least six entries whenever the
								// list is non-empty.
								for (i = 0; i < 6; i++) {
									Map<String,Spanned> mDataListMap = mDataList.get(i);
									String hourIcon = mDataListMap.get("houriconstring").toString();
									String hourHr = mDataListMap.get("hourformatteddate2").toString();// Get the date
									bicon = buildIconBitmap(hourIcon, widgetTextId);
									updateViews.setImageViewBitmap(iconRes.get("icon"+i), bicon);
									// Spaces in the formatted hour become line breaks, so "3 PM"
									// shows on two lines.
									updateViews.setTextViewText(hourRes.get("hour"+i), hourHr.replace(" ", "\n"));
									hasNext6GraphShown = true;
								}
							}
						}
						numMaxWxItems--;
					}

					// 6. Get the next48 combined graph
					if (Arrays.asList(widgetDataRows).contains("next48combinedgraph")) {
						if (hourlyDataArray != null) {
							// Each 48-hour graph recomputes getHourlyValues. This combined graph
							// uses type 0 at a 300 px height; the temperature, wind and
							// precipitation graphs below use types 1, 3 and 2 at 240 px.
							hourlyValues = dh.getHourlyValues(this, hourlyDataArray, offset);
							if (hourlyValues.length > 0) {
								next48CombinedGraph = new WeatherGraph(this, null);
								int iGraphType = 0; // Combined
								next48CombinedGraph.setData(hourlyValues, offset, iGraphType, widgetBackgroundId, widgetOpacityInt, widgetTextId, hourlyValues.length);
								next48CombinedGraph.setDrawingCacheEnabled(true);
								int next48GraphHeight = 300;
								next48CombinedGraph.layout(0, 0, maxGraphWidth, next48GraphHeight);// Sets the whole pixel size of the graph layout
								next48CombinedGraph.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
								next48CombinedGraph.buildDrawingCache(true);
								weatherBitmap = Bitmap.createBitmap(next48CombinedGraph.getDrawingCache());// Create a bitmap of data
								next48CombinedGraph.setDrawingCacheEnabled(false);

								updateViews.setImageViewBitmap(R.id.extended_widget_next48_combined_graph, weatherBitmap);// puts the graph bitmap on the widget
								hasNext48CombinedGraphShown = true;
							}
						}
						numMaxWxItems--;
					}

					// 6. Get the next48 temp graph
					if (Arrays.asList(widgetDataRows).contains("next48tempgraph")) {
						if (hourlyDataArray != null) {
							// Temperature graph (type 1). It uses the same off-screen render and
							// bitmap copy as the other graphs.
							hourlyValues = dh.getHourlyValues(this, hourlyDataArray, offset);
							if (hourlyValues.length > 0) {
								next48TempGraph = new WeatherGraph(this, null);
								int iGraphType = 1; // Temperature
								next48TempGraph.setData(hourlyValues, offset, iGraphType, widgetBackgroundId, widgetOpacityInt, widgetTextId, hourlyValues.length);
								next48TempGraph.setDrawingCacheEnabled(true);
								int next48GraphHeight = 240;
								next48TempGraph.layout(0, 0, maxGraphWidth, next48GraphHeight);// Sets the whole pixel size of the graph layout
								next48TempGraph.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
								next48TempGraph.buildDrawingCache(true);
								weatherBitmap = Bitmap.createBitmap(next48TempGraph.getDrawingCache());// Create a bitmap of data
								next48TempGraph.setDrawingCacheEnabled(false);

								updateViews.setImageViewBitmap(R.id.extended_widget_next48_temp_graph, weatherBitmap);// puts the graph bitmap on the widget
								hasNext48TempGraphShown = true;
							}
						}
						numMaxWxItems--;
					}

					// 6. Get the next48 wind graph
					if (Arrays.asList(widgetDataRows).contains("next48windgraph")) {
						if (hourlyDataArray != null) {
							// Wind graph (type 3). The steps match the temperature graph; only the
							// type and the target view differ.
							hourlyValues = dh.getHourlyValues(this, hourlyDataArray, offset);
							if (hourlyValues.length > 0) {
								next48WindGraph = new WeatherGraph(this, null);
								int iGraphType = 3; // Wind
								next48WindGraph.setData(hourlyValues, offset, iGraphType, widgetBackgroundId, widgetOpacityInt, widgetTextId, hourlyValues.length);
								next48WindGraph.setDrawingCacheEnabled(true);
								int next48GraphHeight = 240;
								next48WindGraph.layout(0, 0, maxGraphWidth, next48GraphHeight);// Sets the whole pixel size of the graph layout
								next48WindGraph.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
								next48WindGraph.buildDrawingCache(true);
								weatherBitmap = Bitmap.createBitmap(next48WindGraph.getDrawingCache());// Create a bitmap of data
								next48WindGraph.setDrawingCacheEnabled(false);

								updateViews.setImageViewBitmap(R.id.extended_widget_next48_wind_graph, weatherBitmap);// puts the graph bitmap on the widget
								hasNext48WindGraphShown = true;
							}
						}
						numMaxWxItems--;
					}

					// 6. Get the next48 precip graph
					if (Arrays.asList(widgetDataRows).contains("next48precipgraph")) {
						if (hourlyDataArray != null) {
							// Precipitation graph (type 2), the same type used by the 60-minute
							// graph.
							hourlyValues = dh.getHourlyValues(this, hourlyDataArray, offset);
							if (hourlyValues.length > 0) {
								next48PrecipGraph = new WeatherGraph(this, null);
								int iGraphType = 2; // Precip
								next48PrecipGraph.setData(hourlyValues, offset, iGraphType, widgetBackgroundId, widgetOpacityInt, widgetTextId, hourlyValues.length);
								next48PrecipGraph.setDrawingCacheEnabled(true);
								int next48GraphHeight = 240;
								next48PrecipGraph.layout(0, 0, maxGraphWidth, next48GraphHeight);// Sets the whole pixel size of the graph layout
								next48PrecipGraph.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
								next48PrecipGraph.buildDrawingCache(true);
								weatherBitmap = Bitmap.createBitmap(next48PrecipGraph.getDrawingCache());// Create a bitmap of data
								next48PrecipGraph.setDrawingCacheEnabled(false);

								updateViews.setImageViewBitmap(R.id.extended_widget_next48_precip_graph, weatherBitmap);// puts the graph bitmap on the widget
								hasNext48PrecipGraphShown = true;
							}
						}
						numMaxWxItems--;
					}

					// 7. Check to see if next7graph is enabled
					if (Arrays.asList(widgetDataRows).contains("next7graph")) {
						if (dailyDataArray != null) {
							// GET all the data for the week
							mDataList = dh.getDailyDataList(this, dailyDataArray, fOut.getValue("timezone"));
							if (mDataList.size() > 0) {
								Map<String, Integer> dayRes = new HashMap<String, Integer>();
								dayRes.put("day0", R.id.extended_widget_next7_day_0);
								dayRes.put("day1", R.id.extended_widget_next7_day_1);
								dayRes.put("day2", R.id.extended_widget_next7_day_2);
								dayRes.put("day3", R.id.extended_widget_next7_day_3);
								dayRes.put("day4", R.id.extended_widget_next7_day_4);
								dayRes.put("day5", R.id.extended_widget_next7_day_5);
								dayRes.put("day6", R.id.extended_widget_next7_day_6);
								dayRes.put("day7", R.id.extended_widget_next7_day_7);
								Map<String, Integer> iconRes = new HashMap<String, Integer>();
								iconRes.put("icon0", R.id.extended_widget_next7_icon_0);
								iconRes.put("icon1", R.id.extended_widget_next7_icon_1);
								iconRes.put("icon2", R.id.extended_widget_next7_icon_2);
								iconRes.put("icon3", R.id.extended_widget_next7_icon_3);
								iconRes.put("icon4", R.id.extended_widget_next7_icon_4);
								iconRes.put("icon5", R.id.extended_widget_next7_icon_5);
								iconRes.put("icon6", R.id.extended_widget_next7_icon_6);
								iconRes.put("icon7", R.id.extended_widget_next7_icon_7);
								for (i = 0; i < mDataList.size(); i++) {
									Map<String,Spanned> mDataListMap = mDataList.get(i);

									String dayIcon = mDataListMap.get("dayiconstring").toString();
									String dayDate = mDataListMap.get("days").toString();// Get the date
									// try/catch for rare null pointer exceptions
									String hiLoTemp = "";
									// Missing daytempmax or daytempmin keys throw on toString.
									// That exception is caught, and the day then shows only its
									// date; otherwise it shows, for example, "78/61".
									try {
										String hiTemp = mDataListMap.get("daytempmax").toString();
										String lowTemp2 = mDataListMap.get("daytempmin").toString();
										hiLoTemp = hiTemp+"/"+lowTemp2;
									} catch(NullPointerException e) {
										// do nothing hiLoTemp is empty
									}

									updateViews.setTextViewText(dayRes.get("day"+i), Html.fromHtml(dayDate+"<br/>"+hiLoTemp));
									bicon = buildIconBitmap(dayIcon, widgetTextId);
									updateViews.setImageViewBitmap(iconRes.get("icon"+i), bicon);
									hasNext7GraphShown = true;
								}
								// Slot 7 is hidden after the loop whatever was written to it, so
								// at most seven days are visible.
								updateViews.setViewVisibility(R.id.extended_widget_next7_day_7, View.GONE);
								updateViews.setViewVisibility(R.id.extended_widget_next7_icon_7, View.GONE);
							}
						}
						numMaxWxItems--;
					}
			} // End Of the fOut is null check

			// Set visibility for all views in the widget
			if (hasCurrentShown == false) {
				// Each section sets both GONE and VISIBLE explicitly, so the result never depends
				// on the layout's default visibility or on an earlier update.
				updateViews.setViewVisibility(R.id.extended_widget_summary_row, View.GONE);
			} else {
				updateViews.setViewVisibility(R.id.extended_widget_summary_row, View.VISIBLE);
			}

			if (hasAlertsShown == false) {
				updateViews.setViewVisibility(R.id.extended_widget_alerts, View.GONE);
			} else {
				updateViews.setViewVisibility(R.id.extended_widget_alerts, View.VISIBLE);
			}

			if (hasDetailShown == false) {
				updateViews.setViewVisibility(R.id.extended_widget_currently_row, View.GONE);
			} else {
				updateViews.setViewVisibility(R.id.extended_widget_currently_row, View.VISIBLE);
			}

			if (hasForecastShown == false) {
				updateViews.setViewVisibility(R.id.extended_widget_forecast_row, View.GONE);
			} else {
				updateViews.setViewVisibility(R.id.extended_widget_forecast_row, View.VISIBLE);
			}

			if (hasNext6GraphShown == false) {
				updateViews.setViewVisibility(R.id.extended_widget_next6hour_table, View.GONE);
			} else {
				updateViews.setViewVisibility(R.id.extended_widget_next6hour_table, View.VISIBLE);
			}

			if (hasNext7GraphShown == false) {
				updateViews.setViewVisibility(R.id.extended_widget_next7_table, View.GONE);
			} else {
				updateViews.setViewVisibility(R.id.extended_widget_next7_table, View.VISIBLE);
			}

			if (hasNext60GraphShown == false) {
				updateViews.setViewVisibility(R.id.extended_widget_next60_precip_graph, View.GONE);
			} else {
				updateViews.setViewVisibility(R.id.extended_widget_next60_precip_graph, View.VISIBLE);
			}

			if (hasNext48CombinedGraphShown == false) {
				updateViews.setViewVisibility(R.id.extended_widget_next48_combined_graph, View.GONE);
			} else {
				updateViews.setViewVisibility(R.id.extended_widget_next48_combined_graph, View.VISIBLE);
			}

			if (hasNext48TempGraphShown == false) {
				updateViews.setViewVisibility(R.id.extended_widget_next48_temp_graph, View.GONE);
			} else {
				updateViews.setViewVisibility(R.id.extended_widget_next48_temp_graph, View.VISIBLE);
			}

			if (hasNext48WindGraphShown == false) {
				updateViews.setViewVisibility(R.id.extended_widget_next48_wind_graph, View.GONE);
			} else {
				updateViews.setViewVisibility(R.id.extended_widget_next48_wind_graph, View.VISIBLE);
			}

			if (hasNext48PrecipGraphShown == false) {
				updateViews.setViewVisibility(R.id.extended_widget_next48_precip_graph, View.GONE);
			} else {
				updateViews.setViewVisibility(R.id.extended_widget_next48_precip_graph, View.VISIBLE);
			}

			if (hasLocationShown == false) {
				updateViews.setViewVisibility(R.id.extended_widget_current_location, View.GONE);
			} else {
				updateViews.setViewVisibility(R.id.extended_widget_current_location, View.VISIBLE);
			}

			if (hasUpdateTime == false) {
				// The status and update-time views share one flag and are shown or hidden
				// together.
				updateViews.setViewVisibility(R.id.extended_widget_status, View.GONE);
				updateViews.setViewVisibility(R.id.extended_widget_update_time, View.GONE);
			} else {
				updateViews.setViewVisibility(R.id.extended_widget_status, View.VISIBLE);
				updateViews.setViewVisibility(R.id.extended_widget_update_time, View.VISIBLE);
			}

			// The theme is applied on every update, including the error case where every section
			// is hidden.
			setWidgetThemeOptions(updateViews, widgetBackgroundId, widgetOpacityInt, widgetTextId);

			// Create an Intent that refreshes the widget
			intent = new Intent(this, ExtendedWidget.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {curWidgetId});
			intent.setData(Uri.withAppendedPath(Uri.parse("arcus" + "://widget/id/"), String.valueOf(curWidgetId)));
			PendingIntent refreshIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Create a second refresh Intent for the refresh button
			intent = new Intent(this, ExtendedWidget.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {curWidgetId});
			// A different scheme from the intent above keeps the refresh button's PendingIntent
			// separate from the update-time one for the same widget.
			intent.setData(Uri.withAppendedPath(Uri.parse("arcus" + "3://widget/id/"), String.valueOf(curWidgetId)));
			PendingIntent refreshAllIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Create an Intent that launches the widget settings activity
			Intent settingsActivityIntent = new Intent(context, ExtendedWidgetSettingsActivity.class);
			// Appending Math.random() gives each update a new, distinct PendingIntent. Its extras
			// carry the widget's current settings to ExtendedWidgetSettingsActivity.
			Uri uri = Uri.withAppendedPath(Uri.parse("arcus" + "1" + "://widget/id/"), String.valueOf(curWidgetId) + String.valueOf(Math.random()));
			settingsActivityIntent.putExtra("existingWidgetId", curWidgetId);
			settingsActivityIntent.putExtra("existingWidgetBackgroundId", widgetBackgroundId);
			settingsActivityIntent.putExtra("existingWidgetOpacityInt", widgetOpacityInt);
			settingsActivityIntent.putExtra("existingWidgetTextId", widgetTextId);
			settingsActivityIntent.putExtra("existingWidgetDataRows", widgetDataRows);
			settingsActivityIntent.setData(uri);
			settingsActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent settingsIntent = PendingIntent.getActivity(context, 0, settingsActivityIntent, PendingIntent.FLAG_IMMUTABLE);

			// Create an Intent that launches the main activity
			intent = new Intent(context, LaunchActivity.class);
			uri = Uri.withAppendedPath(Uri.parse("arcus" + "2" + "://widget/id/"), String.valueOf(curWidgetId) + String.valueOf(Math.random()));
			intent.setData(uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The random data gives each update its own PendingIntent to LaunchActivity.
			PendingIntent mainIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			ArcusApplication app = (ArcusApplication) context.getApplicationContext();

			// PendingIntents for the widget views
			updateViews.setOnClickPendingIntent(R.id.extended_widget_current_location, settingsIntent);
			// In the error case, the location view becomes the message and links to settings. The
			// suffix ". Check Location Services" is dropped only when a GPS or network provider is
			// enabled and the fine-location permission is granted.
			if (mErrorExists == true) {
				LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				String status = ". Check Location Services";
				if ((locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) || locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
						&& app.getPermissionAccessFineLocation() == PackageManager.PERMISSION_GRANTED) {
					status = "";
				}
				String currentLocation = "Unable to get data.<br/><br/>Click here to view widget settings" + status;
				updateViews.setTextViewText(R.id.extended_widget_current_location, Html.fromHtml(currentLocation));
				updateViews.setViewVisibility(R.id.extended_widget_current_location, View.VISIBLE);
				updateViews.setOnClickPendingIntent(R.id.extended_widget_current_location, settingsIntent);
			}
			// Each content area opens the main app. Table cells are registered individually as
			// well as their tables.
			updateViews.setOnClickPendingIntent(R.id.extended_widget_alerts, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_summary_row, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_currently_row, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_forecast_row, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next60_precip_graph, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next48_temp_graph, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next48_wind_graph, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next48_precip_graph, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next48_combined_graph, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next6hour_table, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next6_hour_0, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next6_hour_1, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next6_hour_2, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next6_hour_3, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next6_hour_4, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next6_hour_5, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next7_table, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next7_day_0, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next7_day_0, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next7_day_1, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next7_day_2, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next7_day_3, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next7_day_4, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next7_day_5, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next7_day_6, mainIntent);
			updateViews.setOnClickPendingIntent(R.id.extended_widget_next7_day_7, mainIntent);

			// Refresh taps are wired only when Functions.hasBoughtData returns true. Otherwise the
			// refresh button is hidden, and the update time stays visible but does nothing when
			// tapped.
			if (Functions.hasBoughtData(context)) {
				updateViews.setOnClickPendingIntent(R.id.extended_widget_update_time, refreshIntent);
				updateViews.setOnClickPendingIntent(R.id.extended_widget_refresh, refreshAllIntent);
			} else {
				updateViews.setViewVisibility(R.id.extended_widget_refresh, View.GONE);
			}

			// This is the same object passed in as views, now holding every change made above.
			return updateViews;
		}//end updateUI
	}
}
