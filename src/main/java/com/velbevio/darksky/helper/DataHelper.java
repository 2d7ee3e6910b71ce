/*
 * Turns a stored weather API response into display strings, chart arrays and per-day or per-hour
 * map rows, and builds and posts the status-bar notification and schedules the repeating
 * background request. buildDashclockText and buildNotificationText parse the response through
 * ForecastIOResponse and return string lists whose index order callers rely on. updateNotification
 * reads the saved response through getSavedApiData, runs buildNotificationText and passes chosen
 * indexes into createNotification. getDailyDataList and getHourlyDataList return one map of
 * Spanned values per data point under fixed keys, and the get*Values methods return time-shifted
 * numeric arrays. makeForecastRequest, updateNotification and stopRequestTimer all build the same
 * RequestService PendingIntent, so a new schedule replaces or cancels the previous alarm.
 */
package com.velbevio.darksky.helper;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.text.Spanned;

import com.velbevio.darksky.Functions;
import com.velbevio.darksky.R;
import com.velbevio.darksky.activity.LaunchActivity;
import com.velbevio.darksky.activity.MainActivity;
import com.velbevio.darksky.database.ArcusDataSource;
import com.velbevio.darksky.mapper.AddressDisplayMapper;
import com.velbevio.darksky.mapper.ClimaconMapper;
import com.velbevio.darksky.mapper.UnitDisplayMapper;
import com.velbevio.darksky.service.RequestService;
import com.velbevio.darksky.widget.ExtendedWidget;
import com.velbevio.forecastio.ForecastIODataPoint;
import com.velbevio.forecastio.ForecastIOResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * The annotation silences the lint warning for SimpleDateFormat built without an explicit locale,
 * which every formatter here does, so day names and AM/PM follow the device locale.
 */
@SuppressLint("SimpleDateFormat")
public class DataHelper {
	/**
	 * Builds a compact multi-line summary from a raw response and returns seven strings in this
	 * order: temperature display, temperature with summary, next-hour summary, integer
	 * temperature, the combined option text, icon name and status. Each entry of options is a
	 * token such as "current", "temperature" or "next7", and the tokens pick which lines go into
	 * the combined text and in what order.
	 */
	public ArrayList<String> buildDashclockText(Context context, String apiData, String[] options) {
		
		ArrayList<String> values = new ArrayList<String>();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String displayUnits = sp.getString("pref_unitType", "us");
		UnitDisplayMapper displayMapper = new UnitDisplayMapper(displayUnits);
		
		// These are the values returned on the failure branches: status names the failure, the
		// display fields stay "--", the icon is "default" and the temperature is 0.
		String status = "No data";
		String temperature_display = "--";
		String temperature_range_display = "--";
		String temperature_feels_display = "--";
		String minutely_summary_display = "--";
		String current_temperature = "--";
		String current_icon = "default";
		int temperature = 0;
		String dashclock_data = "--";
		
		// The two markers are compared by reference with the literals, so only a caller passing
		// those same literal strings takes these branches, and any other text is parsed as a
		// response.
		if (apiData == null) {
			status = "Invalid response";
		} else if (apiData == "Location") {
			status = "Unable to get your location,\nplease check your location settings";
		} else if (apiData == "Connection") {
			status = "No data connection available.";
		} else {
			ForecastIOResponse response = new ForecastIOResponse(apiData);			

			if (response != null) {
				String timezone = response.getValue("timezone");
				String weatherAlerts = "";
				String current_humidity = "";
				String current_wind_speed = "";
				String hourly_summary = "";
				String daily_summary = "";
				String sunrise = "";
				String sunset = "";
				String temperature_min = "";
				String temperature_max = "";
				String temperature_min_time = "";
				String temperature_max_time = "";
				String tomorrow = "";
				int ui_temperature = 0;
				int ui_temperature_feels = 0;
							
				String current_summary = response.getValue("currently-summary");
								
				//Current conditions
				if (current_summary != null ) {
					// Current conditions are read only when the response has a current summary;
					// otherwise temperature, wind and humidity keep their defaults.
					current_icon = response.getValue("currently-icon");
					String wind = response.getValue("currently-windSpeed");
					int wind_int = 0;
					String wind_bearing = "";
					int wind_bearing_int = 0;
					int humidity_int = 0;
	
					//Temperature
					current_temperature = response.getValue("currently-temperature");
					String current_temperature_feels = response.getValue("currently-apparentTemperature");
	
					if (current_temperature != null) {
						// Rounds to the nearest degree, for example 71.6 gives 72. The feels-like
						// value and the returned temperature start from this number, so they still
						// hold a real reading when no apparent temperature is given.
						ui_temperature = (int)(double)Math.round(Double.parseDouble(current_temperature));
						ui_temperature_feels = ui_temperature;
						temperature = ui_temperature;
					}
										
					//Wind speed
					if (wind != null) {
						// The speed is rounded before the zero test below, so 0.4 becomes "0" and
						// gets no compass direction.
						wind_int = (int)(double)Math.round(Double.parseDouble(wind));
						wind = String.valueOf(wind_int);
	
						if (wind.equals(new String("0"))) {
							wind_bearing = "";
						} else {
							//bearing / direction
							wind_bearing_int = (int)Math.round(Double.parseDouble(response.getValue("currently-windBearing")));
							// The bearing is turned into a compass point with a leading space. For
							// example, a bearing of 200 at a speed of 12 gives " SSW 12" followed
							// by the unit suffix from the mapper.
							wind_bearing = " " + getWindDirection(wind_bearing_int);
						}						
						current_wind_speed = wind_bearing + " " + wind + "" + displayMapper.wind_speed;
					}
					
					//Humidity
					String current_humidity_dec = response.getValue("currently-humidity");
					if (current_humidity_dec != null) {
						// The API gives humidity as a fraction, so 0.654 becomes 65 and is shown
						// as "65%".
						humidity_int = (int)(double)Math.round((Double.parseDouble(current_humidity_dec) * 100));
						current_humidity = String.valueOf(humidity_int) + "%";
						
						//Use the feels like temperature?
						Boolean use_feels_like = sp.getBoolean("pref_useFeelsLikeTemp", true);
						// The feels-like value, when given, is parsed only inside the humidity
						// branch. With the preference on, which is the default, it replaces the
						// displayed temperature.
						if (current_temperature_feels != null) ui_temperature_feels = Math.round(Float.parseFloat(current_temperature_feels));
						if (use_feels_like && current_temperature_feels != null) {
							temperature = ui_temperature_feels;
						} 
					}
					
				}
				
				//Weather alerts
				String alerts = response.getValue("alerts-description");
				if (alerts != null) {
					// Keeps at most the first 30 characters of the alert text, so a short alert is
					// used whole.
					weatherAlerts = alerts.substring(0, Math.min(30, alerts.length()));
				}
				
				//Forecast
				if (response.getValue("minutely-summary") != null) {
					minutely_summary_display = response.getValue("minutely-summary");
				} else {
					// With no minutely summary the current summary is used instead, and that is
					// null when the response has no current conditions.
					minutely_summary_display = current_summary;
				}
				
				if (response.getValue("hourly-summary") != null) {
					hourly_summary = response.getValue("hourly-summary");
				}
				
				// The daily rows come from getDailyDataList. Row 0 is taken as today and row 1 as
				// tomorrow, so this block needs at least two daily points.
				ForecastIODataPoint currentlyDailyDataPoint[] = response.getDataPoints("daily");
				if (currentlyDailyDataPoint != null) {
					DataHelper dh = new DataHelper();
					List<Map<String, Spanned>> dailyDataList = dh.getDailyDataList(context, currentlyDailyDataPoint, response.getValue("timezone"));
					Map<String, Spanned> dailyData = dailyDataList.get(0);
					
					sunrise = dailyData.get("daysunrise").toString();
					sunset = dailyData.get("daysunset").toString();
					
					// These hold millisecond timestamps as text, or an empty string when
					// getDailyDataList had no time, and that empty string is checked before
					// parsing below.
					String highTempTimeMillis = dailyData.get("daytempmintime").toString();
					String lowTempTimeMillis = dailyData.get("daytempmaxtime").toString();
						
					temperature_min = dailyData.get("daytempmin").toString() + "\u00b0" + displayMapper.temperature;
					temperature_max = dailyData.get("daytempmax").toString() + "\u00b0" + displayMapper.temperature;
	
					//Time format
					String tf = "h:mma";
					// Only the stored value "24" switches to "HH:mm"; any other number keeps
					// "h:mma", which renders as for example "3:05PM".
					int hour24 = Integer.parseInt(sp.getString("pref_timeFormat", "12"));
					if (hour24 == 24) {
						tf = "HH:mm";
					} 
					DateFormat tsdf = new SimpleDateFormat(tf);
					// Times are formatted in the forecast location's zone taken from the response,
					// not in the device zone.
					tsdf.setTimeZone(TimeZone.getTimeZone(timezone));
					
					if (!highTempTimeMillis.equals(new String(""))) {
						temperature_min_time = tsdf.format(new Date(Long.parseLong(highTempTimeMillis)));
					}
					
					if (!lowTempTimeMillis.equals(new String(""))) {
						temperature_max_time = tsdf.format(new Date(Long.parseLong(lowTempTimeMillis)));
					}
					
					// Tomorrow's line is the summary of the second daily row.
					tomorrow = dailyDataList.get(1).get("daysummary").toString();
					
					if (response.getValue("daily-summary") != null) {
						daily_summary = response.getValue("daily-summary");
					} else { daily_summary = ""; }
				}
					
				if (current_temperature != "--") {
					// Shows the feels-like value when the preference picked it, else the rounded
					// actual value, followed by a degree sign and the unit suffix.
					temperature_display = temperature + "\u00b0" + displayMapper.temperature;
					temperature_range_display = temperature + "\u00b0" + displayMapper.temperature + " - " + current_summary;
					// Always shows the actual value first and then the apparent one; for example,
					// 70 and 68 give "70° Feels: 68°" with the unit suffix after each number.
					temperature_feels_display = ui_temperature + "\u00b0" + displayMapper.temperature + " Feels: " + ui_temperature_feels + "\u00b0" + displayMapper.temperature;
				}
								
				//Build weather string
				dashclock_data = "";
				// A newline is added before every matched option whose position is above zero. For
				// example, {"current","temperature"} gives "Now: …\nTemp: …", and unknown tokens
				// add nothing.
				for (int i = 0; i < options.length; i++) {
					if (options[i].equals(new String("current"))) {
						if (i > 0) {
							dashclock_data = dashclock_data + "\n";
						}
						dashclock_data = dashclock_data + "Now: " + current_summary;
					}
					if (options[i].equals(new String("alerts"))) {
						if (i > 0) {
							dashclock_data = dashclock_data + "\n";
						}
						dashclock_data = dashclock_data + weatherAlerts;
					}
					if (options[i].equals(new String("temperature"))) {
						if (i > 0) {
							dashclock_data = dashclock_data + "\n";
						}
						dashclock_data = dashclock_data + "Temp: " + temperature_feels_display;
					}
					if (options[i].equals(new String("temperatureminmax"))) {
						if (i > 0) {
							dashclock_data = dashclock_data + "\n";
						}
						
						// Builds one line such as "Max: 80° 3:00PM Min: 60° 5:00AM", with the unit
						// suffix after each degree sign, from the daily max and min and their
						// formatted times.
						String high = "Max: " + temperature_max;
						
						high += " " + temperature_max_time;
						high += (" ");
						
						String low = "Min: " + temperature_min;
						low += " " + temperature_min_time;
						
						dashclock_data = dashclock_data + high + low;
					}
					if (options[i].equals(new String("sunrisesunset"))) {
						if (i > 0) {
							dashclock_data = dashclock_data + "\n";
						}
						dashclock_data = dashclock_data + "Sunrise: " + sunrise + " Sunset: " + sunset;
					}
					if (options[i].equals(new String("windhumidity"))) {
						if (i > 0) {
							dashclock_data = dashclock_data + "\n";
						}
						dashclock_data = dashclock_data + "Wind: " + current_wind_speed + " Humidity: " + current_humidity;
					}
					if (options[i].equals(new String("next60"))) {
						if (i > 0) {
							dashclock_data = dashclock_data + "\n";
						}
						dashclock_data = dashclock_data + "Next 60: " + minutely_summary_display;
					}
					if (options[i].equals(new String("next48"))) {
						if (i > 0) {
							dashclock_data = dashclock_data + "\n";
						}
						dashclock_data = dashclock_data + "Next 24: " + hourly_summary;
					}
					if (options[i].equals(new String("tomorrow"))) {
						if (i > 0) {
							dashclock_data = dashclock_data + "\n";
						}
						dashclock_data = dashclock_data + "Tomorrow: " + tomorrow;
					}
					if (options[i].equals(new String("next7"))) {
						if (i > 0) {
							dashclock_data = dashclock_data + "\n";
						}
						dashclock_data = dashclock_data + "Next 7: " + daily_summary;
					}
				}
			}
		}
						
		// Callers read this list by position, so the order of these adds is part of the method's
		// contract.
		values.add(temperature_display);
		values.add(temperature_range_display);		
		values.add(minutely_summary_display);
		values.add(String.valueOf(temperature));
		values.add(dashclock_data);
		values.add(current_icon);
		values.add(status);
		
		return values;
	}
	
	/**
	 * Draws one weather-font glyph in white onto a 50 by 50 bitmap. icon_id is expected to be a
	 * character from the Climacons font, such as one returned by
	 * ClimaconMapper.getClimaconUnicodeChar.
	 */
	public Bitmap buildIconBitmap(Context context, String icon_id) {
		Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		
		Paint mIconPaint = new Paint();
		Typeface mWeatherFont = Typeface.createFromAsset(context.getAssets(), "fonts/Climacons.ttf");
		
		mIconPaint.setAntiAlias(true);
		mIconPaint.setSubpixelText(true);
		mIconPaint.setTypeface(mWeatherFont);
		mIconPaint.setColor(Color.WHITE);
		mIconPaint.setTextSize(45);
		mIconPaint.setTextAlign(Paint.Align.CENTER);
		// With center alignment, x 20 is the horizontal middle of the glyph, and y 40 is its
		// baseline.
		canvas.drawText(icon_id, 20, 40, mIconPaint);
		
		return bitmap;
	}
	
	/**
	 * Parses a raw response into twelve strings: collapsed temperature, collapsed title, next-hour
	 * summary, integer temperature, full expanded text, icon name, status, current-conditions
	 * block, "Next 24" line, "Next 7" line, and two shorter expanded variants. updateNotification
	 * reads these by index.
	 */
	public ArrayList<String> buildNotificationText(Context context, String apiData) {
		
		ArrayList<String> values = new ArrayList<String>();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String displayUnits = sp.getString("pref_unitType", "us");
		UnitDisplayMapper displayMapper = new UnitDisplayMapper(displayUnits);
		
		String status = "--";
		String notificationTemp = "--";
		String notificationText = "--";
		String notificationTextLong = "--";
		String minutely_summary = "--";
		
		String current_temperature = "--";
		
		int temp = 0;
		
		String longNotificationText = "--";
		String longNotificationTextMedium1 = "--";
		String longNotificationTextMedium2 = "--";
		String current_icon = "";
		String currentConditionsText = "";
		String next24Formatted = "";
		String next7Formatted = "";
		
		// The markers are compared by reference, as in buildDashclockText, and each one only sets
		// the status and leaves every text at "--".
		if (apiData == null) {
			status = "Invalid response";
		} else if (apiData == "Location") {
			status = "Unable to get your location,\nplease check your location settings";
		} else if (apiData == "Connection") {
			status = "No data connection available.";
		} else {
			ForecastIOResponse response = new ForecastIOResponse(apiData);			
			if (response != null) {
				int ui_temperature = 0;
				int ui_temperature_feels = 0;				
				String string_wind = "";
				double wind_dec = 0;
				String string_humidity = "";
				String weatherAlerts = "";
				String current_summary = response.getValue("currently-summary");
				current_icon = response.getValue("currently-icon");

				if (current_summary != null) {							
					//Current temperature
					if (response.getValue("currently-temperature") != null) {
						current_temperature = response.getValue("currently-temperature");
					}

					//Feels like temperature
					String current_temperature_feels = current_temperature;
					// The feels-like text starts as the actual temperature text, so without an
					// apparent temperature the two shown values are equal.
					if (response.getValue("currently-apparentTemperature") != null) {
						current_temperature_feels = response.getValue("currently-apparentTemperature");
					}
								
					// When no current temperature was given the text is still "--", parsing
					// throws, and temp and ui_temperature stay 0.
					try {
						ui_temperature = (int)(double)Math.round(Double.parseDouble(current_temperature));
						temp = ui_temperature;
					} catch (NumberFormatException ex) {
						
					}

					//Wind speed
					if (response.getValue("currently-windSpeed") != null) {
						wind_dec = Double.parseDouble(response.getValue("currently-windSpeed"));
					}
					// Here the speed is truncated rather than rounded, so 0.9 becomes "0" and the
					// bearing is left out.
					int wind_int = (int)wind_dec;

					String wind = String.valueOf(wind_int);
					
					String wind_bearing;
					if (wind.equals(new String("0"))) {
						wind_bearing = "";
					} else {
						//bearing / direction
						wind_bearing = " " + getWindDirection(Math.round(Double.parseDouble(response.getValue("currently-windBearing"))));
					}
					// Begins with a newline so that it starts its own line when appended, for
					// example "\nWind:  NE 7" followed by the unit suffix.
					string_wind = "\nWind: " + wind_bearing + " " + wind + "" + displayMapper.wind_speed;
					
					//Humidity
					double humidity_dec = Double.parseDouble(response.getValue("currently-humidity"));
					// A fraction such as 0.48 becomes 48 and is shown as ", Humidity: 48%".
					int humidity_int = (int)(double)Math.round(humidity_dec * 100);
					string_humidity = ", Humidity: " + String.valueOf(humidity_int) + "%";
										
					Boolean use_feels_like = sp.getBoolean("pref_useFeelsLikeTemp", true);
					// With the preference on, which is the default, the feels-like value replaces
					// temp, which the collapsed title and the index 3 entry both use.
					ui_temperature_feels = Math.round(Float.parseFloat(current_temperature_feels));
					if (use_feels_like) {
						temp = ui_temperature_feels;
					} 
				}
				
				//Weather alerts
				String alerts = response.getValue("alerts-description");
				if (alerts != null) {
					// Limits the alert to its first 30 characters, the same as in
					// buildDashclockText.
					weatherAlerts = alerts.substring(0, Math.min(30, alerts.length()));
				}
				
				//Forecast
				if (response.getValue("minutely-summary") != null) {
					minutely_summary = response.getValue("minutely-summary");
				} else {
					minutely_summary = current_summary;
				}
				
				if (response.getValue("hourly-summary") != null) {
					// createNotification strips this "Next 24: " prefix again when it builds the
					// wearable page.
					next24Formatted = "Next 24: " + response.getValue("hourly-summary");
				}
				
				if (response.getValue("daily-summary") != null) {
					// The "Next 7: " prefix is also stripped for the wearable page.
					next7Formatted = "Next 7: " + response.getValue("daily-summary");
				}
			            
				//Notification text when collapsed
				if (current_temperature != "--") {
					// Collapsed text such as "68° Partly Cloudy", with the unit suffix after the
					// degree sign. notificationTextLong starts with the shortened alert and is
					// empty in front of "\nTemp:" when there is no alert.
					notificationTemp = temp + "\u00b0" + displayMapper.temperature;
					notificationText = temp + "\u00b0" + displayMapper.temperature + " " + current_summary;
					notificationTextLong = weatherAlerts + "\nTemp: " + ui_temperature + "\u00b0" + displayMapper.temperature + " Feels: " + ui_temperature_feels + "\u00b0" + displayMapper.temperature;
				}
			      
				//Notification text when expanded
				currentConditionsText = notificationTextLong + string_wind + string_humidity;
				// Three expanded variants: the full one holds the next-hour summary, the current
				// block and the 24-hour and 7-day lines. Medium1 leaves out the forecast lines,
				// and medium2 leaves out the current block. createNotification chooses among them
				// using the detail preference.
				longNotificationText = minutely_summary + "\n" + notificationTextLong + string_wind + string_humidity + "\n" + next24Formatted + "\n" + next7Formatted + "";
				longNotificationTextMedium1 = minutely_summary + "\n" + notificationTextLong + string_wind + string_humidity;
				longNotificationTextMedium2 = minutely_summary + "\n" + next24Formatted + "\n" + next7Formatted + "";
			}
		}

		// Index order used by updateNotification: 1 is the title, 2 is the next-hour summary, 3 is
		// the temperature, 4 is the full text, 5 is the icon, 7 to 9 are the wearable page texts,
		// and 10 and 11 are the medium variants.
		values.add(notificationTemp);
		values.add(notificationText);
		values.add(minutely_summary);
		values.add(String.valueOf(temp));
		values.add(longNotificationText);
		values.add(current_icon);
		values.add(status);
		values.add(currentConditionsText);
		values.add(next24Formatted);
		values.add(next7Formatted);
		values.add(longNotificationTextMedium1);
		values.add(longNotificationTextMedium2);
		
		return values;
	}
	
	/**
	 * Draws one weather glyph in the given colour onto an 80 by 60 bitmap. It uses full ARGB_8888
	 * colour because the colour comes from the caller, and the text is left-aligned at x 5.
	 */
	public Bitmap buildWidgetWeatherIcon(Context context, String icon_id, int color) {
		Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		Paint mIconPaint = new Paint();
		Typeface mWeatherFont = Typeface.createFromAsset(context.getAssets(), "fonts/Climacons.ttf");
		
		mIconPaint.setAntiAlias(true);
		mIconPaint.setSubpixelText(true);
		mIconPaint.setTypeface(mWeatherFont);
		
		mIconPaint.setStyle(Paint.Style.FILL);
		mIconPaint.setColor(color);
		mIconPaint.setTextSize(100);
		// The baseline sits at y 80 with a 100-pixel font, so the glyph is placed against the
		// lower part of the 60-pixel-high bitmap.
		canvas.drawText(icon_id, 5, 80, mIconPaint);
		
		return bitmap;
	}
	
	/**
	 * Removes notification ids 1 and 2, the summary and wearable notifications that
	 * createNotification posts.
	 */
	public void cancelNotification(Context context) {
		NotificationManager mNotificationManager =
		        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(1);
		mNotificationManager.cancel(2);
	}
	
	/**
	 * As called from updateNotification: notificationText is the collapsed title,
	 * notificationTextLong is the next-hour summary, notificationTextLongestMedium1 starts as the
	 * full expanded text, notificationTitle4Row is the place name, and notificationText5Row and
	 * notificationTextLongest are the two medium variants. notificationTime uses the "yyyy/MM/dd
	 * HH:mm:ss" format that getSavedApiData produces.
	 */
	public void createNotification(Context context, int location_id, String notificationTemp, String notificationText, String notificationTextLong, 
			String notificationTextLongestMedium1, String notificationTime, String simpleCurrently, String icon_id,
			String notificationText1Row, String notificationText2Row, String notificationText3Row, String notificationTitle4Row, 
			String notificationText5Row, String notificationTextLongest) {
		
		//Remove html from notification title
        String notificationTitle = simpleCurrently.replace("<br/>", ", ");
        
        // Only notify when a temperature is available
		if (!notificationTemp.equals(new String("--"))) {

			// notificationTemp must be numeric text at this point; the integer string from
			// buildNotificationText parses directly.
			int notificationTempInt = (int)Math.round(Double.parseDouble(notificationTemp));
			
			//Map temperature to a small icon level
			if (notificationTempInt > 120 && notificationTempInt < 400) { notificationTempInt = 999; }
			// The number becomes the level of a level-list small icon. For example, 72 stays 72,
			// 150 becomes 999, -5 becomes 405 and 0 becomes 1000, so negative and zero readings
			// get their own levels.
			if (notificationTempInt < 0) { notificationTempInt = Math.abs(notificationTempInt) + 400; }
			if (notificationTempInt == 0) { notificationTempInt = 1000; }
			
			// The condition icon name is mapped to a drawable resource id, which is used both for
			// the large icon and for the optional weather small icon.
			int icon_resource = new ClimaconMapper().getClimaconImage(icon_id);
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);						
			Boolean notificationIcon = sp.getBoolean("pref_notificationIcon", true);
			String notificationIconType = sp.getString("pref_notificationIconType", "temp");
			Boolean notificationOngoing = sp.getBoolean("pref_notificationOngoing", true);					
			Boolean notificationPrecipitation = sp.getBoolean("pref_notificationPrecipitation", false);
			Boolean notificationVibrate = sp.getBoolean("pref_notificationVibrate", false);
			String notificationColor = sp.getString("pref_notificationColor", "white");
			String notificationDetail = sp.getString("pref_notificationDetail", "high");
			String notificationPriority = sp.getString("pref_notificationPriority", "default");
			Boolean notificationLockscreen = sp.getBoolean("pref_notificationLockscreen", true);
			String notificationRingtone = sp.getString("pref_notificationRingtone", "");
			boolean showFinalNotification = true;
			boolean shouldAlert = false;
			boolean showExpanded = true;
			int priority = 0;
			Bitmap largeIcon = null;
			Bitmap defaultAppIcon = null;
			Bitmap climaconIconLeft = null;
			long[] vibrate = {0, 500};
						
			// Appends the place name as the last line of the chosen expanded text. "high" and
			// unknown values keep the full text, the medium levels swap in a shorter variant, and
			// "low" turns off the big-text style entirely.
			switch (notificationDetail) {
				case "high":
					notificationTextLongestMedium1 = notificationTextLongestMedium1 + "\n" + notificationTitle4Row;
					break;
				case "medium1":
					notificationTextLongestMedium1 = notificationText5Row + "\n" + notificationTitle4Row;
					break;
				case "medium2":
					notificationTextLongestMedium1 = notificationTextLongest + "\n" + notificationTitle4Row;
					break;		
				case "low":
					showExpanded = false;
					break;
				default:	
					notificationTextLongestMedium1 = notificationTextLongestMedium1 + "\n" + notificationTitle4Row;
					break;
			}
			
			//Notification time
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date dt;
			Long notificationTimeLong;
			// An empty or unparsable timestamp falls back to now, so the notification always has a
			// valid "when" time.
			if (notificationTime.equals(new String(""))) {
				dt = new Date();
				notificationTimeLong = dt.getTime();
			} else {
				try {
					dt = sdf.parse(notificationTime);
				} catch (ParseException e) {
					dt = new Date();
				}
				notificationTimeLong = dt.getTime();
			}
			
			//Priority
			if (notificationPriority.equals(new String("high"))) {
				priority = 1;
			} else if (notificationPriority.equals(new String("low"))) {
				priority = -1;
			} else {
				priority = 0;
			}
			
			// Turning the icon preference off forces the minimum priority, at which the system may
			// leave the status-bar icon out.
			if (!notificationIcon) { 
				priority = -2;
			}
			
			//Icon color
		    int small_icon_resource = R.drawable.temperature_level_list_white;
			// Only the stored value "blue" picks the coloured level list; every other value uses
			// the white one.
			if (notificationColor.equals(new String("blue"))) {
				small_icon_resource = R.drawable.temperature_level_list;
			}
									
			// The app icon is kept as a fallback large icon in case inversion yields null.
			defaultAppIcon = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.arcus)).getBitmap();
			climaconIconLeft =  ((BitmapDrawable)context.getResources().getDrawable(icon_resource)).getBitmap();

			//Invert icon
			largeIcon = climaconIconLeft;
			// Below API 21 the condition bitmap is colour-inverted before it is used as the large
			// icon.
			if (Build.VERSION.SDK_INT < 21) {
				largeIcon = Functions.invertBitmap(climaconIconLeft);
			}
			
			if (largeIcon == null) { largeIcon = defaultAppIcon; }
			
			// setSmallIcon with a level selects the temperature drawable from the level list built
			// above.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		    .setSmallIcon(small_icon_resource, notificationTempInt)
		    .setLargeIcon(largeIcon)
		    .setContentTitle(notificationText)
		    .setContentText(notificationTextLong)
		    .setPriority(priority)
		    .setOngoing(notificationOngoing)
		    .setWhen(notificationTimeLong)
		    .setVisibility(Notification.VISIBILITY_PUBLIC);
			
			
			//Use conditions for small icon on lollipop
			if (notificationIconType.equals(new String("weather")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// On API 21 and up, the "weather" icon type replaces the temperature level icon
				// with the condition icon.
				mBuilder.setSmallIcon(icon_resource);
			} 

			Intent resultIntent = new Intent(context, LaunchActivity.class);
			
			Intent intent = new Intent(context, RequestService.class);
            // Setting a distinct data URI keeps this refresh intent apart from the "request" alarm
            // intent, because PendingIntent matching compares data but not extras;
            // stopRequestTimer therefore cannot cancel it.
            intent.setData(Uri.parse("notificationrefresh"));
            intent.putExtra("source", "notificationrefresh");
            intent.putExtra("forceCurrent", false);
            intent.putExtra("getAltLocation", true);
            
            PendingIntent pendingIntent = 
                    PendingIntent.getService(context, 0, intent, 0);

			//Add action if user has data purchase
            if (Functions.hasBoughtData(context)) {
            	// The Refresh action starts RequestService with a "notificationrefresh" source,
            	// and it is only added when the user has the data purchase.
            	mBuilder.addAction(R.drawable.holo_light_navigation_refresh,
    			        "Refresh", pendingIntent); 
            }
            
			// Placing MainActivity's parent stack under LaunchActivity gives a proper back stack
			// when the notification is tapped. FLAG_CANCEL_CURRENT replaces any earlier
			// PendingIntent with this request code.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(MainActivity.class);
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent =
			        stackBuilder.getPendingIntent(
			            0,
			            PendingIntent.FLAG_CANCEL_CURRENT
			        );
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManagerCompat nm = NotificationManagerCompat.from(context);
						
			//Test for a weather string
			if((notificationText.toLowerCase().matches("(.*)(rain|snow|sleet|drizzl|sprinkl|flurr|precipitation|danger)(.*)")) || (notificationTextLong.toLowerCase().matches("(.*)(rain|snow|sleet|drizzl|sprinkl|flurr|precipitation|danger)(.*)"))) {
				// The test matches a keyword anywhere in the lowercased title or text, so "Light
				// Rain" or "Drizzling" set shouldAlert, while "Overcast" does not.
				shouldAlert = true;		
			} else {
				shouldAlert = false;
			}					
			
			//Check to see if vibration interval elapsed
			boolean vibrateIntervalElapsed;
			// The last vibration time is kept per location under "vibrateTime" plus the id, with 0
			// when it has never been set.
			long vibrateTime = sp.getLong("vibrateTime" + String.valueOf(location_id), 0);
			long now = System.currentTimeMillis();
			long threshold = 2 * 60 * 1000;
			long timeElapsed = now - vibrateTime;
			// The threshold is 2 × 60 × 1000 = 120000 ms. A time of 0 always counts as elapsed,
			// and alerts 90 seconds apart do not vibrate a second time.
			if (timeElapsed > threshold) {
				vibrateIntervalElapsed = true;
			} else {
				vibrateIntervalElapsed = false;
			}
			
			// This overrides the PUBLIC visibility set on the builder whenever the lockscreen
			// preference is off.
			if (!notificationLockscreen) { 
				mBuilder.setVisibility(Notification.VISIBILITY_SECRET);
			} else {
				mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
			}
			
        	//If set, hide notification if not rain / snow / sleet etc.
			if (notificationPrecipitation) {
				
				// In precipitation-only mode a matching forecast vibrates (when enabled and the
				// interval has elapsed) and plays the ringtone on every match, and the stored
				// vibration time is not changed here.
				if (shouldAlert) {
					if (notificationVibrate && vibrateIntervalElapsed) {
						mBuilder.setVibrate(vibrate);
					}

					if (!notificationRingtone.equals(new String(""))) {
						mBuilder.setSound(Uri.parse(notificationRingtone));
					}
				} 
				else {
					// A forecast without precipitation removes both posted notifications, and
					// nothing new is built.
					showFinalNotification = false;			
					nm.cancel(1);
					nm.cancel(2);
				}
				
			} else {
				//Vibrate at most every 2 minutes for rain, snow etc.
				if (shouldAlert) {
					if (notificationVibrate && vibrateIntervalElapsed) {
						// The stored time is updated only when a vibration is actually set, which
						// starts the 2-minute interval again.
						sp.edit().putLong("vibrateTime" + location_id , System.currentTimeMillis()).commit();
						mBuilder.setVibrate(vibrate);					
					}
					
					// In this mode the ringtone also obeys the 2-minute interval.
					if (!notificationRingtone.equals(new String("")) && vibrateIntervalElapsed) {				
						mBuilder.setSound(Uri.parse(notificationRingtone));
					}
				} 
			}
				
			//build main notification
			if (showFinalNotification) {
				mBuilder.build();
								
				//build "medium" detail notification
				if (showExpanded) {
					// The big-text style carries the expanded text chosen by the detail switch and
					// shows the title with "<br/>" replaced by ", ".
					mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationTextLongestMedium1).setBigContentTitle(notificationTitle));
				}
				// This notification is the group summary for "arcusWear" and is posted as id 1.
				// The wearable notification below joins the same group.
				mBuilder.setGroup("arcusWear");
				mBuilder.setGroupSummary(true);
				
				Notification mediumNotification = mBuilder.build();
				
				//Build wear notification
				small_icon_resource = R.drawable.temperature_level_list_white;
				if (notificationColor.equals(new String("blue"))) {
					small_icon_resource = R.drawable.temperature_level_list;
				}
				
				// A fresh builder, so the summary's style and group-summary flag do not carry over
				// to the wearable notification.
				mBuilder = new NotificationCompat.Builder(context)
			    .setSmallIcon(small_icon_resource, notificationTempInt)
			    .setLargeIcon(largeIcon)
			    .setContentTitle(notificationText)
			    .setContentText(notificationTextLong)
			    .setPriority(priority)
			    .setOngoing(notificationOngoing)
			    .setWhen(notificationTimeLong);
				
				if (!notificationLockscreen) { 
					mBuilder.setVisibility(Notification.VISIBILITY_SECRET);
				} else {
					mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
				}
				mBuilder.setContentIntent(resultPendingIntent);
				
				Notification notification = mBuilder.build();
				// The extender is created from the built notification so that any wearable options
				// already present are kept, and the hint shows only the background on the
				// wearable.
				NotificationCompat.WearableExtender extender =
			    	    new NotificationCompat.WearableExtender(notification)
			    	    	.setHintShowBackgroundOnly(true);	
				
				//Build notification pages
				Notification notificationPage1 = new NotificationCompat.Builder(context)
			        .setContentTitle("Current conditions")
			        .setContentText(notificationText1Row)
			        .build();
				
				// The "Next 24: " and "Next 7: " prefixes and line breaks are removed because each
				// page already has its own title.
				Notification notificationPage2 = new NotificationCompat.Builder(context)
			        .setContentTitle("Next 24 Hours")
			        .setContentText(notificationText2Row.replace("Next 24: ", "").replace("\n", ""))
			        .build();
				
				Notification notificationPage3 = new NotificationCompat.Builder(context)
				    .setContentTitle("Next 7 Days")
				    .setContentText(notificationText3Row.replace("Next 7: ", "").replace("\n", ""))
				    .build();
				
				// The pages appear on the wearable in this order, after the main card.
				extender.addPage(notificationPage1);
				extender.addPage(notificationPage2);
				extender.addPage(notificationPage3);
				
				//Add action if user has data purchase
	            if (Functions.hasBoughtData(context)) {
	            	mBuilder.addAction(R.drawable.holo_light_navigation_refresh,
	    			        "Refresh", pendingIntent); 
	            }
				
				if (showExpanded) {
					mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationTextLongestMedium1).setBigContentTitle(notificationTitle));
				}
				
				mBuilder.setGroup("arcusWear");
				// The Refresh action and big-text style are added before extend, so the final
				// build holds all of them.
				mBuilder.extend(extender);
				
				//build wear notification
				Notification wearNotification = mBuilder.build();
				// The wearable notification goes out as id 2 before the summary as id 1, and both
				// ids match those cancelled in cancelNotification.
				nm.notify(2, wearNotification);
				
				//build "medium" detail notification
				nm.notify(1, mediumNotification);
			}
		}
	}
	
	public int getCelsiusTemperature(int temp) {
		// Uses integer arithmetic, which truncates toward zero. For example, 50 gives 10, 33 gives
		// 0, and 0 gives -160/9 = -17.
		return (int)((temp - 32) * 5 / 9);
	}
	
	/**
	 * Builds one map per daily point under fixed keys, with every value a Spanned from
	 * Html.fromHtml. Times are formatted in timezoneId. The min and max temperature keys are left
	 * out when the value is missing, and the min and max time keys hold millisecond text or "".
	 */
	public List<Map<String, Spanned>> getDailyDataList(Context context, ForecastIODataPoint[] dailyDataPoint, String timezoneId) {	
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String displayUnits = sp.getString("pref_unitType", "us");
		UnitDisplayMapper displayMapper = new UnitDisplayMapper(displayUnits);
		ClimaconMapper cm = new ClimaconMapper();
		
		// Create a list that holds each section
        List<Map<String, Spanned>> dailyInfoList = new ArrayList<Map<String, Spanned>>();
		
		// For each object add relevant json to the item array
		for (ForecastIODataPoint dp : dailyDataPoint) {
		    // Create text strings
		    double date = dp.getValueAsDouble("time") *1000;

		    Double tempMin = dp.getValueAsDouble("temperatureMin");
		    Double tempMax = dp.getValueAsDouble("temperatureMax");
		    
		    long temperatureMinTime = 0;
		    long temperatureMaxTime = 0;
		    try {
		    	// If reading a time throws NullPointerException, that time and any not yet read
		    	// keep 0, which is stored as "" below.
		    	temperatureMinTime = dp.getValueAsLong("temperatureMinTime") * 1000;
		    	temperatureMaxTime = dp.getValueAsLong("temperatureMaxTime") * 1000;
		    } catch (NullPointerException ex) {
		    	
		    }
		    
		    String summary = dp.getValue("summary");
		    
		    String icon = "";
		    icon = dp.getValue("icon");
		    
		    // The icon name is mapped to a font glyph for display, while the raw name is stored
		    // separately under "dayiconstring".
		    String mIcon = cm.getClimaconUnicodeChar(icon);	    
		    Date dayDate = new Date((long)date);

		    // "E " gives the short day name followed by a space, for example "Mon ", and "EEEE "
		    // gives the full name, such as "Monday ".
		    DateFormat formattedDate = new SimpleDateFormat("E ");
		    formattedDate.setTimeZone(TimeZone.getTimeZone(timezoneId));
		    String days = formattedDate.format(dayDate);
		    
		    DateFormat formattedDatelong = new SimpleDateFormat("EEEE ");
		    formattedDatelong.setTimeZone(TimeZone.getTimeZone(timezoneId));
		    String daysLong = formattedDatelong.format(dayDate);
		    
		    // &deg; is an HTML entity that Html.fromHtml turns into the degree sign. An example
		    // result is "Mon  : 75/58 °F".
		    String mTemp = days + " : " + (tempMax != null ? (int)Math.round(tempMax) : "") + "/" + (tempMin != null ? (int)Math.round(tempMin) : "") + " &deg;" + displayMapper.temperature;

		    // The time-format preference is re-read for each day, and only "24" gives the 24-hour
		    // pattern.
		    String timeFormat = "h:mma";
			int hour24 = Integer.parseInt(sp.getString("pref_timeFormat", "12"));
			if (hour24 == 24) {
				timeFormat = "HH:mm";
			}
			
		    DateFormat tsdf = new SimpleDateFormat(timeFormat);
		    tsdf.setTimeZone(TimeZone.getTimeZone(timezoneId));
		    
		    String mSunrise = "";
		    String mSunset = "";
		    		    
		    // Sunrise and sunset stay empty strings when absent, so the map always holds both
		    // keys.
		    if (dp.getValueAsDouble("sunriseTime") != null) {
		    	Double millis = dp.getValueAsDouble("sunriseTime") * 1000;
		    	Date sunrise = new Date(millis.longValue());
		    	mSunrise = tsdf.format(sunrise);
		    }
		    
		    if (dp.getValueAsDouble("sunsetTime") != null) {
		    	Double millis = dp.getValueAsDouble("sunsetTime") * 1000;
		    	Date sunset = new Date(millis.longValue());
		    	mSunset = tsdf.format(sunset);
		    }
		    		    
		    // Rain is the default type. A snow type, matched with endsWith, also records the
		    // accumulation, which defaults to "0" when missing.
		    String precipType = "rain";
		    double precipProb = 0;
		    String precipAccum = "";

		    if (dp.getValue("precipProbability") != null ) {
		    	precipProb = Double.parseDouble(dp.getValue("precipProbability"));
		    	if (dp.getValue("precipType") != null) {
		    		precipType = dp.getValue("precipType");
		    	} else {
		    		precipType = "rain";
		    	}
		    	if (precipType.endsWith(new String("snow"))) {
		    		precipAccum = dp.getValue("precipAccumulation") != null ? dp.getValue("precipAccumulation") : "0";
		    	}
		    }
		    // The probability fraction becomes a truncated percentage, for example 0.456 gives 45.
		    Integer precipProbInt = (int)(100 * precipProb);
		    
		    Spanned temperatureDataFormatted = Html.fromHtml(mTemp);
			Spanned iconFormatted = Html.fromHtml(mIcon);
			Spanned iconStringFormatted = Html.fromHtml(icon);
			Spanned summaryFormatted = Html.fromHtml(summary);
												
			//Build map
			Map<String, Spanned> item = new HashMap<String, Spanned>();
			// "days" and "dayformatteddate" both hold the same short day text.
			item.put("daydata", temperatureDataFormatted);
			item.put("dayicon", iconFormatted);
			item.put("dayiconstring", iconStringFormatted);
			item.put("daysummary", summaryFormatted);
			item.put("days", Html.fromHtml(days));
			item.put("daysunrise", Html.fromHtml(mSunrise));
			item.put("daysunset", Html.fromHtml(mSunset));
			item.put("dayformatteddate", Html.fromHtml(days));
			item.put("dayformatteddatelong", Html.fromHtml(daysLong));
			item.put("dayprecipprobint", Html.fromHtml(String.valueOf(precipProbInt)));
			item.put("daypreciptype", Html.fromHtml(precipType));
			item.put("dayprecipaccum", Html.fromHtml(precipAccum));
			
			// These keys are only present when the temperature exists, so readers must handle a
			// missing key.
			if (tempMin != null) {
				item.put("daytempmin", Html.fromHtml(String.valueOf((int)Math.round(tempMin))));
			}
			if (tempMax != null) {
				item.put("daytempmax", Html.fromHtml(String.valueOf((int)Math.round(tempMax))));
			}
			
			// 0 means the time is unknown and is stored as an empty string, which
			// buildDashclockText checks before parsing.
			if (temperatureMinTime != 0) {
				item.put("daytempmintime", Html.fromHtml(String.valueOf(temperatureMinTime)));
			} else {
				item.put("daytempmintime", Html.fromHtml(""));
			}
			
			if (temperatureMaxTime != 0) {
				item.put("daytempmaxtime", Html.fromHtml(String.valueOf(temperatureMaxTime)));
			} else {
				item.put("daytempmaxtime", Html.fromHtml(""));
			}
			
			//Add map
			dailyInfoList.add(item);
		}
		
		return dailyInfoList;
	}
	
	/**
	 * Returns the heat index or the wind chill when their unit-dependent thresholds are met, and
	 * otherwise the truncated temperature. hum must be a percentage from 0 to 100, because both
	 * the 40 threshold and the regression in getHeatIndex use percent.
	 */
	public int getFeelsLike(Context context, double temp, double hum, double wind) {
		double heatIdxTempMin = getHeatIndexTempMin(context);
		double heatIdxHumMin = getHeatIndexHumMin(context);
		double windChilTempMax = getWindChillTempMax(context);
		double windChilSpdMin = getWindChillSpeedMin(context);
		
		// Truncates rather than rounds, so 71.9 gives 71 when neither index applies.
		int feelsLike = (int)temp;
		
		// For example, in US units 85 degrees at 60 percent uses the heat index, while 85 degrees
		// at 40 percent does not, since the humidity must be strictly above 40.
		if (temp >= heatIdxTempMin && hum > heatIdxHumMin) {
			feelsLike = getHeatIndex(context, temp, hum);
		} 

		//Wind chill takes precedence over heat index
		if (temp <= windChilTempMax && wind > windChilSpdMin ) {
			feelsLike = getWindChill(context, temp, wind);
		}
		
		return feelsLike;
		
	}
	
	/**
	 * Applies the heat-index regression, which is defined in Fahrenheit with percent humidity.
	 * Non-US units are converted from Celsius, computed, then converted back, and the result is
	 * rounded to an int.
	 */
	public int getHeatIndex(Context context, double temp, double hum) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String units = sp.getString("pref_unitType", "us");
		
		double T = temp;
		double R = hum;
		double hIndex = 0;
		
		if (units.equals(new String("us"))) {
			// Worked example: T 90 and R 50 evaluate to about 94.6, which rounds to 95.
			hIndex = -42.379 + 2.04901523*T + 10.14333127*R - 
					.22475541*T*R - .00683783*Math.pow(T,2) - .05481717*Math.pow(R,2) +
					.00122874*Math.pow(T,2)*R + .00085282*T*Math.pow(R,2) - .00000199*Math.pow(T*R,2);
		} else {
			
			// Celsius to Fahrenheit, for example 32 °C gives 89.6 °F. The line below converts the
			// result back with 5/9 after subtracting 32.
			double T_F = (1.8 * T) + 32.0;
			double hIndex_temp = -42.379 + 2.04901523*T_F + 10.14333127*R - 
					  .22475541*T_F*R - .00683783*Math.pow(T_F,2) - .05481717*Math.pow(R,2) +
					  .00122874*Math.pow(T_F,2)*R + .00085282*T_F*Math.pow(R,2) - .00000199*Math.pow(T_F*R,2);
			
			hIndex = (0.5555555555555556 * (hIndex_temp - 32.0));
			
		}
		
		hIndex = Math.round(hIndex);
		
		return (int)hIndex;
	}
	
	/**
	 * A fixed humidity floor of 40 percent, the same for every unit setting.
	 */
	public double getHeatIndexHumMin(Context context) {
		double TempMinHeat = 40;
		
		return TempMinHeat;		
	}
	
	
	/**
	 * The heat index applies from 80 in US units and from 27 otherwise, both in the displayed
	 * temperature unit.
	 */
	public double getHeatIndexTempMin(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String units = sp.getString("pref_unitType", "us");
		double TempMinHeat = 0;
		
		if (units.equals(new String("us"))) {
			TempMinHeat = 80;
		} else {
			TempMinHeat = 27;
		}
		
		return TempMinHeat;		
	}
	
	/**
	 * Builds up to numberOfHours maps from hourly points starting at index 1. A request larger
	 * than length minus 1 just yields fewer maps. The maps use fixed "hour…" keys, with times in
	 * timezoneId and units from the preference.
	 */
	public List<Map<String, Spanned>> getHourlyDataList(Context context, ForecastIODataPoint[] hourlyDataPoint, String timezoneId, int numberOfHours) {	
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String displayUnits = sp.getString("pref_unitType", "us");
		UnitDisplayMapper displayMapper = new UnitDisplayMapper(displayUnits);
		ClimaconMapper cm = new ClimaconMapper();
		// Glyphs that every row uses, looked up once: the umbrella for rain and the wind symbol.
		String rainIcon = cm.getClimaconUnicodeChar("umbrella");
		String windIcon = cm.getClimaconUnicodeChar("wind");
		
		// create a list that holds each section
        List<Map<String, Spanned>> hourlyInfoList = new ArrayList<Map<String, Spanned>>();
		
		// for each object add relevant json to the item array
		int start = 0;

		int length = hourlyDataPoint.length;
		// Create text strings; the first data point is skipped
		for (int i=start;i< numberOfHours;i++) {
			
			ForecastIODataPoint hp = null;
			try {
				// Index i+1 skips the first point. Reading past the end leaves hp null, so that
				// hour is skipped instead of failing.
				hp = hourlyDataPoint[i+1];
			} catch (ArrayIndexOutOfBoundsException ex) {
				
			}
			
			if (hp != null) {				  
			  double date = hp.getValueAsDouble("time") *1000;
			  
			  //Temperature
			  String temperature = "";
			  double temperatureD = 0;
			  // A missing temperature leaves the text empty and temperatureD at 0, so "hourtemp"
			  // then shows 0 degrees.
			  try {
				  temperatureD = hp.getValueAsDouble("temperature");
				  temperature = String.valueOf((int)Math.round(temperatureD)) + "&deg;" + displayMapper.temperature;
			  } catch (NullPointerException ex) {
				  
			  }
			  
			  //Dew point
			  double dewPoint = hp.getValueAsDouble("dewPoint");
			  
			  String icon = "";
			  icon = hp.getValue("icon");
			  String mIcon = cm.getClimaconUnicodeChar(icon);
			  
			  String summary = "";
			  summary = hp.getValue("summary") != null ? hp.getValue("summary") : ( "");
			  
			  //Wind
			  String wind = hp.getValue("windSpeed");
			  int wind_int = 0;
			  String wind_units = "";
			  String wind_bearing = "";
			  // The bearing and the unit suffix are shown only when both speed and bearing exist.
			  // Otherwise the wind text is just the truncated speed.
			  if (wind != null) {
				  wind_int = (int) Double.parseDouble(wind);
				  String wind_bearing_value = hp.getValue("windBearing");
				  if (wind_bearing_value != null) {
					  wind_bearing = getWindDirection(Double.parseDouble(wind_bearing_value));
					  wind_units = displayMapper.wind_speed;
				  }
			  }
			 
			  //Humidity
			  String humidity = hp.getValue("humidity");
			  // The fraction becomes a rounded percent, for example 0.65 gives "65%".
			  humidity = String.valueOf((Math.round(Double.parseDouble(humidity) * 100))) + "%";
			  
			  //Pressure
			  String pressure = hp.getValue("pressure");
			  // In US units millibars become inches of mercury with two decimals, for example
			  // 1013.25 gives 29.92. Other units keep the raw value text.
			  if (displayUnits.equals(new String("us"))) {
				  double pressureMbars = getInchesMercuryFromMillibar(Double.parseDouble(pressure));
				  pressureMbars = new BigDecimal(pressureMbars).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
				  pressure = String.valueOf(pressureMbars);
			  }
			  
			  //Precipitation
			  String precipType = "rain";
			  // The type defaults to rain and its glyph is looked up again once a type is known.
			  String mPrecipIcon = cm.getClimaconUnicodeChar(precipType);
			  double precipProbD = 0;
			  if (hp.getValue("precipProbability") != null ) {
				  precipProbD = Double.parseDouble(hp.getValue("precipProbability"));
				  if (hp.getValue("precipType") != null) {
					  precipType = hp.getValue("precipType");
				  } else {
					  precipType = "rain"; 
				  }
				  mPrecipIcon = cm.getClimaconUnicodeChar(precipType);
			  } 
			  
			  Integer precipProbInt = (int)(100 * precipProbD);
			  // Rain always shows the umbrella glyph, whatever glyph the type lookup returned.
			  if (precipType.equals(new String("rain"))) {
				  mPrecipIcon = rainIcon;
			  } 
			  
			  double precipIntensity = 0;
			  String precipIntensityString = hp.getValue("precipIntensity");
			  if (precipIntensityString != null) {
				  precipIntensity = Double.parseDouble(precipIntensityString);
			  }
			  
			  Date hourDate = new Date((long)date);
			  
			  String df = "ha";
			  
			  // The 12-hour pattern "ha" renders as "3PM", and the 24-hour one as "15:00".
			  int hour24 = Integer.parseInt(sp.getString("pref_timeFormat", "12"));
			  if (hour24 == 24) {
				df = "HH:mm";
			  }	  
			  
			  DateFormat formattedDate2 = new SimpleDateFormat("E " + df);
			  formattedDate2.setTimeZone(TimeZone.getTimeZone(timezoneId));
			  // Combines day and hour, then uppercases, for example "MON 3PM".
			  String days = formattedDate2.format(hourDate).toUpperCase();
			  
			  DateFormat formattedDate3 = new SimpleDateFormat(df);
			  formattedDate3.setTimeZone(TimeZone.getTimeZone(timezoneId));
			  String hours = formattedDate3.format(hourDate);
			  // Pairs the hour with the temperature text, which includes the "&deg;" entity that
			  // Html.fromHtml resolves.
			  String formattedDate = hours + " " + temperature;
			  
			  //Formatted hourly weather
			  String hourSummary = hp.getValue("summary");
			  Spanned weatherDataFormatted = Html.fromHtml(days + " : " + hourSummary);
			  Spanned iconFormatted = Html.fromHtml(mIcon);
			  Spanned iconStringFormatted = Html.fromHtml(icon);
			  Spanned humidityIcon = Html.fromHtml(windIcon);
			  Spanned windString = Html.fromHtml(wind_bearing + " " + String.valueOf(wind_int) + " " + wind_units);
			  // The value stored under "hourwindicon" is the wind glyph, and this row joins it
			  // with the direction and speed.
			  Spanned windIconFormatted = Html.fromHtml(humidityIcon + " " + windString);
			  Spanned precipIconFormatted = Html.fromHtml(mPrecipIcon);
			  Spanned precipIconProbFormatted = Html.fromHtml(String.valueOf(precipProbInt));
			  Spanned precipIconIntensityFormatted = Html.fromHtml(String.valueOf(precipIntensity));
			  Spanned pressureFormatted = Html.fromHtml(pressure + displayMapper.pressure);
			  Spanned mTempFormatted = Html.fromHtml((int)Math.round(temperatureD) + "&deg;" + displayMapper.temperature);
			  Spanned mDateFormatted = Html.fromHtml(days);
			  Spanned mTimeFormatted = Html.fromHtml(formattedDate);
			  Spanned summaryFormatted = Html.fromHtml(summary);
			  Spanned humidityFormatted = Html.fromHtml(humidity);
			  Spanned dewPointFormatted = Html.fromHtml((int)Math.round(dewPoint) + "&deg;" + displayMapper.temperature);
						  
			  //Build map
			  Map<String, Spanned> item = new HashMap<String, Spanned>();
			  item.put("hourdata", weatherDataFormatted);
			  item.put("houricon", iconFormatted);
			  item.put("houriconstring", iconStringFormatted);
			  item.put("hourwindicon", humidityIcon);
			  item.put("hourwind", windString);
			  item.put("hourwinddata", windIconFormatted);
			  item.put("hourprecipicon", precipIconFormatted);
			  item.put("hourprecip", precipIconProbFormatted);
			  item.put("hourprecipintensity", precipIconIntensityFormatted);
			  item.put("hourpressure", pressureFormatted);
			  item.put("hourtemp", mTempFormatted);
			  item.put("hourhumidity", humidityFormatted);
			  item.put("hourformatteddate", mDateFormatted);
			  item.put("hourformatteddate2", mTimeFormatted);
			  item.put("hoursummary", summaryFormatted);
			  item.put("hourdewpoint", dewPointFormatted);
		
			  //Add map
			  hourlyInfoList.add(item);
			}
		}
		
		return hourlyInfoList;
	}
	
	/**
	 * Returns [time, precipitation probability in percent] per hourly point. timezoneOffset is the
	 * location's UTC offset in hours as text, and it must parse as a double.
	 */
	public double[][] getHourlyPrecipitationValues(Context context, ForecastIODataPoint[] hourlyDataPoint, String timezoneOffset) {
		TimeZone timezone = TimeZone.getDefault();
		// The device zone offset is taken at the current instant, so daylight-saving state is the
		// one in effect now, not at each point's time.
		int offset = timezone.getOffset((new Date()).getTime());
		
		int length = hourlyDataPoint.length;
		double[][] hours = new double[length][2];
		
		//timezoneOffset
		double offset_dec = 3600000 * Double.parseDouble(timezoneOffset);
		
		for (int i=0;i< length;i++) {
			ForecastIODataPoint hp = hourlyDataPoint[i];
			// Shifts epoch milliseconds so that, shown in the device zone, the time reads as the
			// location's wall clock. For example, a location at -5 and a device at +1 shift by
			// -21600000 ms, which is -6 hours.
			double time = hp.getValueAsDouble("time") *1000 + offset_dec - offset;
			  
			//Precipitation
			double precipProbD = 0;
			if (hp.getValue("precipProbability") != null ) {
				precipProbD = Double.parseDouble(hp.getValue("precipProbability"));
			} 
			
			hours[i][0] = time;
			// The fraction is scaled to percent with no rounding, so 0.35 gives 35.0.
			hours[i][1] = 100 * precipProbD;
		}
		
		return hours;
	}
	
	/**
	 * Returns [time, precipitation intensity] pairs, one per minutely point; a missing intensity
	 * gives 0.
	 */
	public double[][] getMinutelyPrecipitationValues(Context context, ForecastIODataPoint[] minutelyDataPoint) {
		double[][] minutes = new double[minutelyDataPoint.length][2];
		for (int i = 0; i < minutelyDataPoint.length; i++) {
			ForecastIODataPoint mp = minutelyDataPoint[i];
			// Unlike the hourly helpers, these times stay plain epoch milliseconds with no zone
			// shift.
			minutes[i][0] = mp.getValueAsDouble("time") * 1000;
			if (mp.getValue("precipIntensity") != null) {
				minutes[i][1] = Double.parseDouble(mp.getValue("precipIntensity"));
			}
		}
		return minutes;
	}
	
	/**
	 * Returns [shifted time, temperature] per hourly point, using the same zone shift as
	 * getHourlyPrecipitationValues.
	 */
	public double[][] getHourlyTemperatureValues(Context context, ForecastIODataPoint[] hourlyDataPoint, String timezoneOffset) {
		TimeZone timezone = TimeZone.getDefault();
		int offset = timezone.getOffset((new Date()).getTime());
		int length = hourlyDataPoint.length;
		double[][] hours = new double[length][2];
		
		//timezoneOffset
		double offset_dec = 3600000 * Double.parseDouble(timezoneOffset);
		
		for (int i=0;i< length;i++) {
			ForecastIODataPoint hp = hourlyDataPoint[i];
			double time = hp.getValueAsDouble("time") *1000 + offset_dec - offset;
			double temperature = hp.getValueAsDouble("temperature");
			hours[i][0] = time;
			hours[i][1] = temperature;
		}
		
		return hours;
	}
		
	/**
	 * Returns five columns per hourly point: shifted time, precipitation intensity, probability in
	 * percent, temperature and wind speed. A missing intensity or probability gives 0, and a wind
	 * read that throws NullPointerException leaves 0.
	 */
	public double[][] getHourlyValues(Context context, ForecastIODataPoint[] hourlyDataPoint, String timezoneOffset) {
		TimeZone timezone = TimeZone.getDefault();
		int offset = timezone.getOffset((new Date()).getTime());
		int length = hourlyDataPoint.length;
		double[][] hours = new double[length][5];
		
		//timezoneOffset
		double offset_dec = 3600000 * Double.parseDouble(timezoneOffset);
		
		for (int i=0;i< length;i++) {
			ForecastIODataPoint hp = hourlyDataPoint[i];
			double time = hp.getValueAsDouble("time") *1000 + offset_dec - offset;
			  
			//Precipitation
			double precipProbD = 0;
			if (hp.getValue("precipProbability") != null ) {
				precipProbD = Double.parseDouble(hp.getValue("precipProbability"));
			}
		  		  
			double precipIntensity = 0;
			String precipIntensityString = hp.getValue("precipIntensity");
			if (precipIntensityString != null) {
				precipIntensity = Double.parseDouble(precipIntensityString);
			}
			 
			double temperature = hp.getValueAsDouble("temperature");
			
			double windSpeed = 0;
			try {
				windSpeed = hp.getValueAsDouble("windSpeed");
			} catch (NullPointerException ex) {
				
			}
			  			
			//build map
			hours[i][0] = time;
			hours[i][1] = precipIntensity;
			hours[i][2] = 100 * precipProbD;
			hours[i][3] = temperature;
			hours[i][4] = windSpeed;
		}
		
		return hours;
	}
	
	public double getInchesMercuryFromMillibar(double millibars) {
		return millibars * 0.0295333727;
	}
	
	/**
	 * Returns four columns per minutely point: shifted time, precipitation intensity, probability
	 * in percent, and a fourth column that is always 0.
	 */
	public double[][] getMinutelyValues(Context context, ForecastIODataPoint[] hourlyDataPoint, String timezoneOffset) {
		TimeZone timezone = TimeZone.getDefault();
		int offset = timezone.getOffset((new Date()).getTime());
		int length = hourlyDataPoint.length;
		double[][] hours = new double[length][4];
		
		//timezoneOffset
		double offset_dec = 3600000 * Double.parseDouble(timezoneOffset);
		
		for (int i=0;i< length;i++) {
			ForecastIODataPoint hp = hourlyDataPoint[i];
			double time = hp.getValueAsDouble("time") *1000 + offset_dec - offset;
			  
			//Precipitation
			double precipProbD = 0;
			if (hp.getValue("precipProbability") != null ) {
				precipProbD = Double.parseDouble(hp.getValue("precipProbability"));
			}
		  		  
			double precipIntensity = 0;
			String precipIntensityString = hp.getValue("precipIntensity");
			if (precipIntensityString != null) {
				precipIntensity = Double.parseDouble(precipIntensityString);
			}
			 
			//build map
			hours[i][0] = time;
			hours[i][1] = precipIntensity;
			hours[i][2] = 100 * precipProbD;
			hours[i][3] = 0;
		}
		
		return hours;
	}
	
	/**
	 * Reads the newest stored response for the location id in "pref_altLocationId", which defaults
	 * to 0. It returns three strings: the response, the download time formatted for display, and
	 * the same time as "yyyy/MM/dd HH:mm:ss". With no row all three are empty, and with an
	 * unparsable time the last two are empty.
	 */
	public String[] getSavedApiData(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String apiData = "";
		Date mDate = null;
		String mTime = "";
		
		// Get latest data from db
		ArcusDataSource ds = new ArcusDataSource(context);
	    try {
	      String timeFormat = "hh:mm a";
	  	  ds.open();
	  	  
	  	  //Forecast for the selected location
	  	  Cursor cur = ds.getForecastByLocationId(Integer.valueOf(sp.getString("pref_altLocationId", "0")));       	  
	      // Only the first row of the cursor is used.
	      int numRows = cur.getCount();
	      if (numRows > 0) {
	    	  cur.moveToFirst();
	    	  
	    	  //last request details
	    	  apiData = cur.getString(cur.getColumnIndex("api_data"));
	    	  String updatedTime = cur.getString(cur.getColumnIndex("download_datetime"));	    	  
	    	  SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    	  try {
	    		  mDate = sdf.parse(updatedTime);
	    		  
	    		  // Time format
	    		  int hour24 = Integer.parseInt(sp.getString("pref_timeFormat", "12"));
	    		  if (hour24 == 24) {
	    			  timeFormat = "HH:mm";
	    		  }
	    		  // The display time uses "hh:mm a" with a leading zero, or "HH:mm", in the
	    		  // device's default zone.
	    		  mTime = new SimpleDateFormat(timeFormat).format(mDate);
	    	  } catch (ParseException ex) {
	    		  
	    	  }
	      }       	  
	      cur.close();
	    } catch (SQLException ex) {
	    	
	    }
		
		String[] returnValues = new String[3];
		returnValues[0] = apiData;
		returnValues[1] = mTime;
		// When the stored time did not parse, index 2 repeats the display time, which is then
		// empty, and createNotification treats that as now.
		if (mDate == null) {
			returnValues[2] = mTime;
		} else {
			SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			returnValues[2] = sdf3.format(mDate);
		}
		
		return returnValues;
	}
	
	/**
	 * Converts each daily sunrise from Unix seconds to milliseconds, truncated to long, keeping
	 * the order of the input.
	 */
	public ArrayList<Long> getSunriseTimes(Context context, ForecastIODataPoint[] dailyDataPoint) {
		ArrayList<Long> sunriseTimes = new ArrayList<Long>();
		
		for (ForecastIODataPoint dp : dailyDataPoint) {
			double time = dp.getValueAsDouble("sunriseTime") *1000;
			sunriseTimes.add((long)time);
		}
		
		return sunriseTimes;
	}
	
	public ArrayList<Long> getSunsetTimes(Context context, ForecastIODataPoint[] dailyDataPoint) {
		ArrayList<Long> sunsetTimes = new ArrayList<Long>();
		
		for (ForecastIODataPoint dp : dailyDataPoint) {
			double time = dp.getValueAsDouble("sunsetTime") *1000;
			sunsetTimes.add((long)time);
		}
		
		return sunsetTimes;
	}
	
	/**
	 * Applies the US wind-chill formula (°F and mph) or the metric one (°C and km/h), rounded. For
	 * example, 30 °F with a 10 mph wind gives about 21.2, which becomes 21.
	 */
	public int getWindChill(Context context, double temp, double wind) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String units = sp.getString("pref_unitType", "us");
		
		double wChill = 0;
		
		if (units.equals(new String("us"))) {
			wChill = 35.74 + 0.6215 * temp - 35.75 * Math.pow(wind,0.16)
					+ 0.4275 * temp * Math.pow(wind,0.16);
		} else {
			wChill = 13.12 + 0.6215 * temp - 11.37 * Math.pow(wind,0.16)
					+ 0.3965 * temp * Math.pow(wind,0.16);			
		}
		
		return (int)Math.round(wChill);
	}
	
	/**
	 * Wind chill applies above 3 in US units and above 4.8 otherwise.
	 */
	public double getWindChillSpeedMin(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String units = sp.getString("pref_unitType", "us");
		double TempMinChill = 0;
		if (units.equals(new String("us"))) {
			TempMinChill = 3;
		} else {
			TempMinChill = 4.8;
		}
		return TempMinChill;
	}
	
	/**
	 * Wind chill applies at or below 50 in US units and at or below 10 otherwise.
	 */
	public double getWindChillTempMax(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String units = sp.getString("pref_unitType", "us");
		double TempMaxChill = 0;
		
		if (units.equals(new String("us"))) {
			TempMaxChill = 50;
		} else {
			TempMaxChill = 10;
		}
		
		return TempMaxChill;		
	}
	
	/**
	 * Splits the circle into 16 sectors of 22.5 degrees, each upper bound inclusive. For example,
	 * 200 gives "SSW" and 355 gives "N", while negative values and anything 360 or above give "".
	 */
	public String getWindDirection(double winddir) {
		String cardinalDirection = "";
		if (winddir >= 0.0f && winddir < 360.0f) {
			if (winddir <= 11.25f) {
				cardinalDirection = "N";
			} else if (winddir <= 33.75f) {
				cardinalDirection = "NNE";
			} else if (winddir <= 56.25f) {
				cardinalDirection = "NE";
			} else if (winddir <= 78.75f) {
				cardinalDirection = "ENE";
			} else if (winddir <= 101.25f) {
				cardinalDirection = "E";
			} else if (winddir <= 123.75f) {
				cardinalDirection = "ESE";
			} else if (winddir <= 146.25f) {
				cardinalDirection = "SE";
			} else if (winddir <= 168.75f) {
				cardinalDirection = "SSE";
			} else if (winddir <= 191.25f) {
				cardinalDirection = "S";
			} else if (winddir <= 213.75f) {
				cardinalDirection = "SSW";
			} else if (winddir <= 236.25f) {
				cardinalDirection = "SW";
			} else if (winddir <= 258.75f) {
				cardinalDirection = "WSW";
			} else if (winddir <= 281.25f) {
				cardinalDirection = "W";
			} else if (winddir <= 303.75f) {
				cardinalDirection = "WNW";
			} else if (winddir <= 326.25f) {
				cardinalDirection = "NW";
			} else if (winddir <= 348.75f) {
				cardinalDirection = "NNW";
			} else if (winddir < 360.0f) {
				cardinalDirection = "N";
			}
		}
		
		return cardinalDirection;
	}
	
	/**
	 * Starts a request at once and then sets a repeating alarm for later requests, after
	 * cancelling any alarm already set.
	 */
	public void makeForecastRequest(Context context, String source) {
		// Passing true cancels the alarm even when extended widgets exist, so the alarm set below
		// replaces it.
		stopRequestTimer(context, true);
		
		//Repeating alarm for updates
        Intent intent = new Intent(context, RequestService.class);
        intent.setData(Uri.parse("request"));
        intent.putExtra("source", source);
        
        intent.putExtra("forceCurrent", false);
        intent.putExtra("getAltLocation", true);
        // The first request runs now; the alarm only covers later ones.
        context.startService(intent);
        
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // Alarms fire at 30 seconds past the chosen minute.
        calendar.set(Calendar.SECOND, 30);
        calendar.set(Calendar.MILLISECOND, 0);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        //Randomized interval unless the user has bought data
        int minInterval = new Random().nextInt(11) + 235;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Without the purchase the interval is a random 235 to 245 minutes. With it, the interval
		// comes from the preference, which defaults to 242 and must parse as an integer.
		if (Functions.hasBoughtData(context)) {
			minInterval = Integer.valueOf(sp.getString("pref_dataInterval", "242"));
		}
		//Keep the first run away from the top of the hour
		int min = (calendar.get(calendar.MINUTE) + minInterval) % 60;
		// Example: at minute 59 with a 240-minute interval, (59 + 240) % 60 = 59, which is moved
		// down by 1 to 10 minutes. A result below 4 is moved up the same way, keeping the first
		// alarm off the hour boundary.
		if (min > 57) {
			min -= new Random().nextInt(10) + 1;
		}
		if (min < 4) {
			min += new Random().nextInt(10) + 1;
		}
		// The whole hours are added separately, for example (50 + 240) / 60 = 4. Calendar rolls
		// the date over when the sum passes midnight.
		calendar.add(Calendar.HOUR_OF_DAY, (calendar.get(Calendar.MINUTE) + minInterval) / 60);
		calendar.set(Calendar.MINUTE, min);
		
		// RTC does not wake the device, and the period in milliseconds is minInterval × 60000, for
		// example 240 gives 14400000.
		alarmManager.setRepeating(AlarmManager.RTC, calendar.getTime().getTime(), minInterval * 60000, pendingIntent);
	}
	
	/**
	 * Cancels the repeating "request" alarm when stopService is true or when no extended widgets
	 * are placed. With widgets present and stopService false, the alarm keeps running.
	 */
	public void stopRequestTimer(Context context, boolean stopService) {
		//Stop notification updates
		Intent intent = new Intent(context, RequestService.class);
        intent.setData(Uri.parse("request"));
                
        // The intent matches the scheduled one by component and data URI, so this PendingIntent
        // identifies the same alarm for cancel.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName extendedWidget = new ComponentName(context, ExtendedWidget.class);

        // Get all ids
        int[] extendedWidgetIds = widgetManager.getAppWidgetIds(extendedWidget);
        
        // AlarmManager.cancel removes any alarm whose intent matches this one.
        if (stopService || extendedWidgetIds.length < 1) {
        	alarmManager.cancel(pendingIntent);
        }
	}
	
	/**
	 * With makeRequest, re-schedules the request alarm and starts a request when notifications are
	 * on or widgets exist. Without it, redraws the notification from the saved response when
	 * notifications are on, without any network call.
	 */
	public void updateNotification(Context context, boolean makeRequest) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Boolean notifications = sp.getBoolean("pref_notifications", false);
			
		if (makeRequest) {
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			ComponentName extendedWidget = new ComponentName(context, ExtendedWidget.class);

			// Get all ids
			int[] extendedWidgetIds = widgetManager.getAppWidgetIds(extendedWidget);
				
		    // With neither notifications nor widgets, nothing is scheduled, and an alarm already
		    // set is not cancelled here.
		    if (notifications || extendedWidgetIds.length >= 1) {
		    	
		    	stopRequestTimer(context, true);
						
				//Reset timer
		        Intent intent = new Intent(context, RequestService.class);
		        intent.setData(Uri.parse("request"));
		        intent.putExtra("source", "notification");
		        intent.putExtra("forceCurrent", false);
		        intent.putExtra("getAltLocation", true);
		        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		        
		        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		        Calendar calendar = Calendar.getInstance();
		        // This path fires at 15 seconds past the minute, while makeForecastRequest uses
		        // 30.
		        calendar.set(Calendar.SECOND, 15);
		        calendar.set(Calendar.MILLISECOND, 0);
		        
		        //Randomized interval unless the user has bought data
		        int minInterval = new Random().nextInt(11) + 235;
		        if (Functions.hasBoughtData(context)) {
		        	minInterval = Integer.valueOf(sp.getString("pref_dataInterval", "242"));
		        }
				//Keep the first run away from the top of the hour
				int min = (calendar.get(calendar.MINUTE) + minInterval) % 60;
				if (min > 57) {
					min -= new Random().nextInt(10) + 1;
				}
				if (min < 4) {
					min += new Random().nextInt(10) + 1;
				}
				calendar.add(Calendar.HOUR_OF_DAY, (calendar.get(Calendar.MINUTE) + minInterval) / 60);
				calendar.set(Calendar.MINUTE, min);
				
				alarmManager.setRepeating(AlarmManager.RTC, calendar.getTime().getTime(), minInterval * 60000, pendingIntent);
				// The service is started after the alarm is set, so the immediate request and the
				// schedule begin together.
				context.startService(intent);
				
			} 
		} else if (notifications) {		
			// Index 0 is the response, and index 2 is the timestamp passed to createNotification
			// as the notification time.
			String[] apiDataTime = getSavedApiData(context);
			String apiData = apiDataTime[0];
			String timeStamp = apiDataTime[2];
			if (!apiData.equals(new String(""))) {
				ArrayList<String> notificationText = buildNotificationText(context, apiData);
				// These indexes follow the order of buildNotificationText. Index 10 (medium1) and
				// index 11 (medium2) reach createNotification as notificationText5Row and
				// notificationTextLongest.
				String simpleCurrently = notificationText.get(1);
				String notificationTextLongest = notificationText.get(2);
				String notificationTemperature = notificationText.get(3);
				String notificationTextLong = notificationText.get(4);
				String icon_id = notificationText.get(5);
				String notificationText1Row = notificationText.get(7);
				String notificationText2Row = notificationText.get(8);
				String notificationText3Row = notificationText.get(9);
				String notificationText5Row = notificationText.get(10);
				String notificationTextLongestMedium1 = notificationText.get(11);
				
				//Reverse geocode
				String mPhysicalAddress = "";
				LocationHelper lh = new LocationHelper(context);
				int location_id = 0;
				try {
	    			Location location = lh.getLocation(context, false, true);
	    			if (location != null) {
	    				AddressDisplayMapper adm = new AddressDisplayMapper(context, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), false);
	    				mPhysicalAddress = adm.display_city_state;
	    				// The location's extras must carry "location_id"; with no location the id
	    				// stays 0 and the database lookup below is skipped.
	    				location_id = location.getExtras().getInt("location_id");
	    			}
	    		} catch (IllegalStateException ex) {
				}
			
				// A non-empty address has "<br/>" replaced by ", " and gets a trailing newline.
				mPhysicalAddress = mPhysicalAddress.equals(new String("")) ? "" : mPhysicalAddress.replace("<br/>", ", ") + "\n";
				
				if (location_id > 0) {
					ArcusDataSource ds = new ArcusDataSource(context);
				    try {
				  	  ds.open();
				  	  Cursor cur = ds.getLocationById(location_id);
				      int numRows = cur.getCount();
				      if (numRows > 0) {
				    	  cur.moveToFirst();
				    	  // A stored location name replaces the geocoded address and has no
				    	  // trailing newline.
				    	  mPhysicalAddress = cur.getString(cur.getColumnIndex("name"));
				      }
				      cur.close();
				    } catch (SQLException ex) {
				    	
				    }
				}
			
	            // Skips notifying when the title or the next-hour summary is still the "--"
	            // default, as happens on the failure branches.
	            if (!simpleCurrently.equals(new String("--")) && !notificationTextLongest.equals(new String("--"))) {
	            	createNotification(context, location_id, notificationTemperature, simpleCurrently, notificationTextLongest, notificationTextLong, timeStamp, simpleCurrently, icon_id, 
	            						notificationText1Row, notificationText2Row, notificationText3Row, mPhysicalAddress,
	            						notificationText5Row, notificationTextLongestMedium1);
	            }			   
	        }
		}
	}
	
	/**
	 * Calls the provider's onUpdate directly with every placed extended widget id, and does
	 * nothing when none are placed.
	 */
	public void updateWidgets(Context context) {
        //Update extended widget
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);	
	    ComponentName extendedWidget = new ComponentName(context, ExtendedWidget.class);
		int[] extendedWidgetIds = appWidgetManager.getAppWidgetIds(extendedWidget);
		    	
    	// Refresh all extended widgets
    	if (extendedWidgetIds.length > 0) {
    		ExtendedWidget extendedWidgetProvider = new ExtendedWidget();
    		extendedWidgetProvider.onUpdate(context, appWidgetManager, extendedWidgetIds);
    	}
	}
}
