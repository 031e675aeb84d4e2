/*
 * Stand-in for the Google Maps CameraUpdate (not served by Maven Central): a target, or null to
 * keep the current one, and a zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
