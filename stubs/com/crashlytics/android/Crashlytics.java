/*
 * Stand-in for the Crashlytics crash-reporting kit, a service that is not served here: it keeps
 * the log lines in the process log and reports nothing.
 */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

	public static void log(String message) {
		Log.i("Crashlytics", message);
	}

	public static class Builder {
		public Builder core(CrashlyticsCore core) {
			return this;
		}

		public Crashlytics build() {
			return new Crashlytics();
		}
	}
}
