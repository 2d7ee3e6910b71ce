package com.velbevio.darksky;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.velbevio.darksky.activity.ListLocationActivity;
import com.velbevio.darksky.activity.MainActivity;
import com.velbevio.darksky.activity.PurchaseActivity;

import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens, the widget and the services: purchase checks, connectivity,
 * themes, drawer navigation, dialogs and bitmap work.
 */
public class Functions {

	static final String PRO_KEY_PACKAGE = "com.velbevio.darksky.pro";

	// the screens in the order of R.array.menu_array
	static final Class<?>[] MENU_SCREENS = {MainActivity.class, ListLocationActivity.class, PurchaseActivity.class};

	public Functions() {
	}

	/**
	 * A screen without AppCompat gets the theme's legacy name (without "Material"): that theme has
	 * the platform action bar, which such screens reach through getActionBar().
	 */
	public static void changeTheme(Context context, String themeName) {
		if (context instanceof Activity && !(context instanceof AppCompatActivity)) {
			themeName = themeName.replace("Material", "");
		}
		int theme = context.getResources().getIdentifier(themeName, "style", context.getPackageName());
		context.setTheme(theme != 0 ? theme : R.style.ArcusLightThemeMaterial);
	}

	/**
	 * Opens the screen of a drawer entry. position is the tapped entry in the caller's drawer and
	 * currentPosition the position of the caller's own entry in that same drawer; the difference
	 * between currentPosition and the caller's index in R.array.menu_array is that drawer's offset
	 * (0 for the list drawer, 1 for the material drawer, whose header comes first). A caller that
	 * is no menu screen passes 51 and has the list drawer. A tap on the caller's own entry opens
	 * nothing.
	 */
	public static void goToMenuItem(Activity activity, int position, int currentPosition) {
		if (position == currentPosition) {
			return;
		}
		int own = 0;
		while (own < MENU_SCREENS.length && !MENU_SCREENS[own].isInstance(activity)) {
			own++;
		}
		int target = own < MENU_SCREENS.length ? position - (currentPosition - own) : position;
		if (target < 0 || target >= MENU_SCREENS.length) {
			return;
		}
		Intent intent = new Intent(activity, MENU_SCREENS[target]);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/** Ads are not part of this build: there is no ad view to show or hide. */
	public static void setAdView(Activity activity) {
	}

	/** Writes when the shown data was downloaded ("yyyy/MM/dd HH:mm:ss") into the footer. */
	public static void setFooter(Activity activity, String downloadDatetime, boolean show) throws ParseException {
		Date downloaded = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).parse(downloadDatetime);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String pattern = "24".equals(prefs.getString("pref_timeFormat", "12")) ? "MMM d, HH:mm" : "MMM d, h:mm a";
		TextView footer = (TextView) activity.findViewById(R.id.footer);
		if (footer != null) {
			footer.setText("Updated " + new SimpleDateFormat(pattern, Locale.getDefault()).format(downloaded));
			footer.setVisibility(show ? TextView.VISIBLE : TextView.GONE);
		}
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static AlertDialog.Builder getChangelogDialog(Activity activity) {
		return new AlertDialog.Builder(activity)
				.setTitle("Changelog")
				.setMessage("Version " + versionName(activity) + "\n\n"
						+ "- Hourly graphs for temperature, precipitation and wind\n"
						+ "- Home-screen widget with selectable rows\n"
						+ "- Forecast notification and DashClock extension")
				.setPositiveButton(android.R.string.ok, null);
	}

	public static String buildEmailText(Context context) {
		return "\n\n-----\n" + context.getString(R.string.app_name) + " " + versionName(context)
				+ "\nAndroid " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"
				+ "\nDevice " + Build.MANUFACTURER + " " + Build.MODEL + "\n";
	}

	public static String buildReportEmailText(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return "What was wrong with the forecast?\n" + buildEmailText(context)
				+ "Units " + prefs.getString("pref_unitType", "us")
				+ "\nLanguage " + prefs.getString("pref_language", "en")
				+ "\nLocation id " + prefs.getInt("pref_defaultLocationId", 0) + "\n";
	}

	public static boolean hasProKey(Context context) {
		try {
			context.getPackageManager().getPackageInfo(PRO_KEY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean hasAdsProduct(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("arcus_bought_ads", false);
	}

	public static boolean hasDataProduct(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("arcus_bought_data", false);
	}

	public static boolean hasFullProduct(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("arcus_bought_full", false);
	}

	/** More locations and no ads: that purchase, everything, or the pro key. */
	public static boolean hasBoughtAds(Context context) {
		return hasAdsProduct(context) || hasFullProduct(context) || hasProKey(context);
	}

	/** The data interval and refreshes: that purchase, everything, or the pro key. */
	public static boolean hasBoughtData(Context context) {
		return hasDataProduct(context) || hasFullProduct(context) || hasProKey(context);
	}

	/**
	 * Colours a chart's line for the chosen theme: white on the dark theme, the primary colour on
	 * the light one, each over a grey fill.
	 */
	public static void setChartTheme(Context context, GraphicalView chartView, XYMultipleSeriesRenderer renderer,
			XYSeriesRenderer seriesRenderer, boolean isWidget, int widgetNum) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.getString("pref_theme_material", "ArcusLightThemeMaterial").equals("ArcusDarkThemeMaterial")) {
			seriesRenderer.setColor(Color.WHITE);
			seriesRenderer.setFillBelowLineColor(Color.DKGRAY);
		} else {
			seriesRenderer.setColor(context.getResources().getColor(R.color.materialblue));
			seriesRenderer.setFillBelowLineColor(Color.LTGRAY);
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/** The colour negative of the bitmap; alpha is kept. */
	public static Bitmap invertBitmap(Bitmap src) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
				-1, 0, 0, 0, 255,
				0, -1, 0, 0, 255,
				0, 0, -1, 0, 255,
				0, 0, 0, 1, 0})));
		new Canvas(out).drawBitmap(src, 0, 0, paint);
		return out;
	}

	public static Drawable invertDrawable(Drawable drawable) {
		return new BitmapDrawable(invertBitmap(drawableToBitmap(drawable)));
	}

	private static String versionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
