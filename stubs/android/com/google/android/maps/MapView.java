// Plain stand-in for the map renderer's MapView (com.google.android.maps): keeps its controller,
// overlays and zoom controls setting, and draws no map.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's view, inflated from a layout.
 */
public class MapView extends View {

	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean builtInZoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * The overlays shown over the map, in drawing order.
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}
}
