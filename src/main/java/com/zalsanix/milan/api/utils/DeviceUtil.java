package com.zalsanix.milan.api.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Identifies this device to the API: a random id made on first use and kept in private
 * preferences, so it stays the same for the install.
 */
public class DeviceUtil {

	private static final String DEVICE_KEY = "lib_device_key";
	private static final String DEVICE_UUID = "lib_device_uuid";

	public static synchronized String getUUID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(DEVICE_KEY, Context.MODE_PRIVATE);
		String uuid = preferences.getString(DEVICE_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			preferences.edit().putString(DEVICE_UUID, uuid).commit();
		}
		return uuid;
	}
}
