/*
 * Stand-in for the Google Analytics v2 SDK, which no registry serves. It records nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

	private static final EasyTracker sInstance = new EasyTracker();

	public static EasyTracker getInstance() {
		return sInstance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
