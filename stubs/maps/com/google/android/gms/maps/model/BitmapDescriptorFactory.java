/*
 * Stand-in for the Google Maps BitmapDescriptorFactory (not served by Maven Central).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
