package com.velbevio.darksky;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoding service, which the host provides: it answers a name with the place a
 * test gives (none by default), or fails as an unreachable service does. It has no reverse answer.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

	public static List<Address> places = new ArrayList<Address>();
	public static boolean unavailable;

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
		if (unavailable) {
			throw new IOException("Service not Available");
		}
		return places;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		return new ArrayList<Address>();
	}

	public static void reset() {
		places = new ArrayList<Address>();
		unavailable = false;
	}

	public static Address place(double lat, double lon) {
		Address address = new Address(java.util.Locale.US);
		address.setLatitude(lat);
		address.setLongitude(lon);
		return address;
	}
}
