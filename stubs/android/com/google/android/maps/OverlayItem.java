// Plain stand-in for the map renderer's OverlayItem (com.google.android.maps).
package com.google.android.maps;

/**
 * One item of an ItemizedOverlay: a point with a title and a snippet.
 */
public class OverlayItem {

	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}
}
