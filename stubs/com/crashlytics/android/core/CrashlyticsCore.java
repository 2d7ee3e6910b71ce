/*
 * Stand-in for the Crashlytics core kit, a crash-reporting service that is not served here.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore {

	public static class Builder {
		public Builder disabled(boolean disabled) {
			return this;
		}

		public CrashlyticsCore build() {
			return new CrashlyticsCore();
		}
	}
}
