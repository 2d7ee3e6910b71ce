/*
 * Runs the first-launch path from end to end, with a location fix taken from the lat and lon
 * system properties, which default to the New York coordinates. It then lays the window out at 480
 * by 800, prints the texts of the tabs and the pager followed by the footer, and draws the window
 * into a PNG file. The order matters: boot comes before the fix and the launch, the permission is
 * answered before services run, and services run before layout, so their results have reached the
 * views before those views are read.
 */
package com.velbevio.darksky;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevio.darksky.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in its host as a new user would on first launch, then prints the texts
 * of the forecast screen and saves its screenshot to target/screenshot.png. Run it with
 * mvn test -Dtest=StartApp -Dlat=40.7142 -Dlon=-74.0064
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.boot();
		Host.fix(Double.parseDouble(System.getProperty("lat", "40.7142")), Double.parseDouble(System.getProperty("lon", "-74.0064")));
		MainActivity activity = Host.<MainActivity>launch().get();
		Host.answerPermission(activity, true);
		Host.runServices();
		View root = activity.getWindow().getDecorView();
		// Without an explicit measure and layout the views have no size, so drawing would put
		// nothing into the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		StringBuilder texts = new StringBuilder();
		collect(activity.findViewById(R.id.tabs), texts);
		collect(activity.findViewById(R.id.pager), texts);
		System.out.println("== Forecast screen\n" + texts + "\n== " + ((TextView) activity.findViewById(R.id.footer)).getText());
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/screenshot.png");
		// The target directory must already exist; if it does not, FileOutputStream throws
		// FileNotFoundException.
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== Screenshot: " + file.getAbsolutePath());
	}

	/**
	 * Unlike Screens.texts, this skips empty texts and needs a non-null view. A null view, such as
	 * a missing id, throws NullPointerException here.
	 */
	static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
