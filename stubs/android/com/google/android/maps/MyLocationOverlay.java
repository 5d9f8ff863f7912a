// Plain stand-in for the map renderer's MyLocationOverlay (com.google.android.maps): keeps whether
// it is on, and draws nothing.
package com.google.android.maps;

import android.content.Context;

/**
 * Marks the device's location on a MapView.
 */
public class MyLocationOverlay extends Overlay {

	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public void enableMyLocation() {
		enabled = true;
	}

	public void disableMyLocation() {
		enabled = false;
	}
}
