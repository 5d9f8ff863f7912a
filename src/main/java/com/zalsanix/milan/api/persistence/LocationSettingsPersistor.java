/*
 * Keeps a latitude and a longitude in a private SharedPreferences file. Each is stored as the
 * decimal string from String.valueOf and parsed back with Double.valueOf. Coordinates can be saved
 * together or one at a time, and each save commits synchronously and returns the result.
 */
package com.zalsanix.milan.api.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationSettingsPersistor {

    private static final String MILAN_LIB_LOCATION_KEY = "MILAN_LIB_LOCATION_KEY";
    private static final String MILAN_LIB_LATITUDE = "MILAN_LIB_LATITUDE";
    private static final String MILAN_LIB_LONGITUDE = "MILAN_LIB_LONGITUDE";

    public static boolean saveLatitudeAndLongitude(Context context,
            double latitude, double longitude) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                MILAN_LIB_LOCATION_KEY, Context.MODE_PRIVATE).edit();
        // SharedPreferences has no double type; Java's double-to-string conversion round-trips
        // exactly, so 45.4642 is stored as "45.4642" and restores to the same double.
        String latitudeStr = String.valueOf(latitude);
        String longitudeStr = String.valueOf(longitude);

        editor.putString(MILAN_LIB_LATITUDE, latitudeStr);
        editor.putString(MILAN_LIB_LONGITUDE, longitudeStr);
        // Both keys go into one commit, so they are written together or not at all.
        return editor.commit();
    }

    /**
     * Only the latitude key changes here; any stored longitude is left as it was.
     */
    public static boolean saveLatitude(Context context, double latitude) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                MILAN_LIB_LOCATION_KEY, Context.MODE_PRIVATE).edit();
        String latitudeStr = String.valueOf(latitude);


        editor.putString(MILAN_LIB_LATITUDE, latitudeStr);

        return editor.commit();
    }

    public static boolean saveLongitude(Context context, double longitude) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                MILAN_LIB_LOCATION_KEY, Context.MODE_PRIVATE).edit();
        String longitudeStr = String.valueOf(longitude);
        editor.putString(MILAN_LIB_LONGITUDE, longitudeStr);
        return editor.commit();
    }

    /**
     * Nothing saved gives -999, including when only the other coordinate was saved.
     */
    public static double restoreLatitude(Context context) {
        return Double.valueOf(
                obtainSharedPreferences(context).getString(MILAN_LIB_LATITUDE,
                        "-999")).doubleValue();
    }

    public static double restoreLongitude(Context context) {
        // Mirrors restoreLatitude, returning -999 when no longitude has been saved.
        return Double.valueOf(
                obtainSharedPreferences(context).getString(MILAN_LIB_LONGITUDE,
                        "-999")).doubleValue();
    }

    private static SharedPreferences obtainSharedPreferences(Context context) {
        return context.getSharedPreferences(MILAN_LIB_LOCATION_KEY,
                Context.MODE_PRIVATE);
    }
}
