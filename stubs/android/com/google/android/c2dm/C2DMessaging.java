// Plain stand-in for the push service client (com.google.android.c2dm): registering gives a
// registration id at once; no messages are ever pushed.
package com.google.android.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Registers the app for push messages, keeping the registration id and the time of its last
 * change in the app's preferences.
 */
public class C2DMessaging {

	private final static String PREFERENCES = "com.google.android.c2dm";
	private final static String REGISTRATION_ID = "registration_id";
	private final static String LAST_CHANGE = "last_registration_change";

	public static void register(Context context, String senderEmail) {
		save(context, UUID.randomUUID().toString());
	}

	public static void unregister(Context context) {
		save(context, "");
	}

	/**
	 * The registration id, "" while none.
	 */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(REGISTRATION_ID, "");
	}

	/**
	 * When the registration last changed, in milliseconds; 0 while never.
	 */
	public static long getLastRegistrationChange(Context context) {
		return preferences(context).getLong(LAST_CHANGE, 0);
	}

	private static void save(Context context, String registrationId) {
		preferences(context).edit().putString(REGISTRATION_ID, registrationId)
				.putLong(LAST_CHANGE, System.currentTimeMillis()).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
