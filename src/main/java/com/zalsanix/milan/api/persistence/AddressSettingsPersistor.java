/*
 * Stores one address string in a private SharedPreferences file and reads it back. Saving and
 * restoring use the same file and key, so a restore returns the last committed value.
 */
package com.zalsanix.milan.api.persistence;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AddressSettingsPersistor {

    private static final String MILAN_LIB_ADDRESS_KEY = "MILAN_LIB_ADDRESS_KEY";
    private static final String MILAN_LIB_ADDRESS = "MILAN_LIB_ADDRESS";

    public static boolean saveAddress(Activity activity, String address) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(
                MILAN_LIB_ADDRESS_KEY, Context.MODE_PRIVATE).edit();
        editor.putString(MILAN_LIB_ADDRESS, address);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static String restoreAddress(Activity activity) {
        // Returns an empty string when nothing has been saved.
        return obtainSharedPreferences(activity).getString(MILAN_LIB_ADDRESS,
                "");
    }

    private static SharedPreferences obtainSharedPreferences(Activity activity) {
        return activity.getSharedPreferences(MILAN_LIB_ADDRESS_KEY,
                Context.MODE_PRIVATE);
    }
}
