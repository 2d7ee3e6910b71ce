/*
 * Stand-in for the Fabric kit loader of the crash-reporting service, which is not served here:
 * it starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static Fabric with(Context context, Object... kits) {
		return new Fabric();
	}
}
