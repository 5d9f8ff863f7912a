/*
 * Persists a search radius as an int in its own private SharedPreferences file; restoreRadius
 * returns 50 until a value has been saved.
 */
package com.zalsanix.milan.api.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class RadiusSettingsPersistor {

	private static final String MILAN_LIB_RADIUS_KEY = "MILAN_LIB_RADIUS_KEY";
	private static final String MILAN_LIB_RADIUS = "MILAN_LIB_RADIUS";
	private static final int DEFAULT_RADIUS = 50;


	public static boolean saveRadius(Context context, int radius) {
		SharedPreferences.Editor editor = context.getSharedPreferences(MILAN_LIB_RADIUS_KEY,Context.MODE_PRIVATE).edit();
		// The value is written with putInt, so it must be read with getInt; reading this key as
		// another type throws ClassCastException.
		editor.putInt(MILAN_LIB_RADIUS,radius);
		return editor.commit();
	} 

	public static int restoreRadius(Context context) {
		return obtainSharedPreferences(context).getInt(MILAN_LIB_RADIUS,DEFAULT_RADIUS);
	} 


	
	private static SharedPreferences obtainSharedPreferences(Context context) {
		return context.getSharedPreferences(MILAN_LIB_RADIUS_KEY,Context.MODE_PRIVATE);
	}

	

}
