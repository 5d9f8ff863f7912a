// Plain stand-in for the map renderer's MapActivity (com.google.android.maps): an Activity, no map.
package com.google.android.maps;

import android.app.Activity;

/**
 * The activity that holds a MapView.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Whether a route is shown on the map.
	 */
	protected abstract boolean isRouteDisplayed();
}
