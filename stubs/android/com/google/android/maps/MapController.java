// Plain stand-in for the map renderer's MapController (com.google.android.maps): keeps the center,
// zoom and span it is told.
package com.google.android.maps;

/**
 * Moves and zooms a MapView.
 */
public class MapController {

	private GeoPoint center;
	private int zoom;
	private int latSpanE6;
	private int lngSpanE6;

	public void setZoom(int zoomLevel) {
		zoom = zoomLevel;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	/**
	 * Zooms so that the given span, in microdegrees, fits the map.
	 */
	public void zoomToSpan(int latSpanE6, int lngSpanE6) {
		this.latSpanE6 = latSpanE6;
		this.lngSpanE6 = lngSpanE6;
	}
}
