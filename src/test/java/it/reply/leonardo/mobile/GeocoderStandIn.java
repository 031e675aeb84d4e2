/*
 * Stand-in for the device's geocoding service. Robolectric's Geocoder never answers the lookup
 * that the blocking getFromLocationName makes, which then gives up after 20 seconds; this one
 * answers it, and the lookup of a place's address, at once with the addresses a test puts in
 * results.
 */
package it.reply.leonardo.mobile;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderStandIn {

	/**
	 * Static and shared by all tests, and never cleared in this class. A test that fills it must
	 * empty it afterwards, or later lookups return its addresses.
	 */
	public static final List<Address> results = new ArrayList<Address>();

	@Implementation
	protected void getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
			double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude,
			Geocoder.GeocodeListener listener) {
		// Each answer is a fresh copy, so a listener that changes the list leaves results
		// untouched. The bounding box and maxResults are not looked at.
		listener.onGeocode(new ArrayList<Address>(results));
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<Address>(results);
	}
}
