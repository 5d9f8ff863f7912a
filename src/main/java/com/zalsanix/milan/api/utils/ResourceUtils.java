package com.zalsanix.milan.api.utils;

import android.util.Log;

/**
 * Looks up resource ids by name in a generated R class, so library code can read the resources of
 * the app that includes it.
 */
public class ResourceUtils {

	private final static String TAG = "ResourceUtils";

	/**
	 * Returns the value of the static int field called name in rClass (for example R$string), or 0
	 * when there is no such field.
	 */
	public static int getResourceByName(Class<?> rClass, String name) {
		try {
			return rClass.getField(name).getInt(null);
		} catch (Exception e) {
			Log.e(TAG, "no resource " + name + " in " + rClass.getName());
			return 0;
		}
	}
}
