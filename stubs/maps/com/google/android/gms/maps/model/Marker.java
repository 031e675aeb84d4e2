/*
 * Stand-in for the Google Maps Marker (not served by Maven Central): showInfoWindow puts the view
 * of the map's InfoWindowAdapter into the map fragment's view, and a click on it calls the map's
 * OnInfoWindowClickListener.
 */
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final MarkerOptions options;
	private final GoogleMap map;

	public Marker(MarkerOptions options, GoogleMap map) {
		this.options = options;
		this.map = map;
	}

	public void showInfoWindow() {
		ViewGroup frame = (ViewGroup) map.getView();
		View window = null;
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		if (adapter != null) {
			window = adapter.getInfoWindow(this);
			if (window == null) {
				window = adapter.getInfoContents(this);
			}
		}
		if (window == null) {
			TextView text = new TextView(frame.getContext());
			text.setText(options.title);
			window = text;
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (map.getOnInfoWindowClickListener() != null) {
					map.getOnInfoWindowClickListener().onInfoWindowClick(Marker.this);
				}
			}
		});
		frame.removeAllViews();
		frame.addView(window);
	}
}
