package com.zalsanix.milan.api.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Util methods for saving/restoring facebook credentials to system memory
 * 
 * 
 */
public class FacebookTokenUtil {

    // Constants
    private static final String FACEBOOK_KEY = "lib_facebook_key";				//SharedPreference file key
    private static final String FACEBOOK_ACCESS_TOKEN = "lib_facebook_access_token";	//token key
    private static final String FACEBOOK_EXPIRATION = "lib_facebook_expiration";		//expiratoin key
    
    /**
     * Method saves passed credentials to the memory.
     * 
     * @param token
     * @param expiration
     * @param context
     * @return true - if saving was successfull, false otherwise
     */
    public static boolean saveFacebookCredentials(final String token,
            final long expiration,final Activity context) {
     
        // Token and expiration go into one commit, so they are stored together. commit writes
        // synchronously and returns the result, which becomes this method's return value.
        SharedPreferences.Editor editor = context.getSharedPreferences(FACEBOOK_KEY, Context.MODE_PRIVATE).edit();
        editor.putString(FACEBOOK_ACCESS_TOKEN, token);
        editor.putLong(FACEBOOK_EXPIRATION, expiration);
        return editor.commit();
    }
    
    /**
     * Method restores assigned facebook token string from the system memory.
     * 
     * @param context
     * @return
     */
    public static String restoreFacebookToken(final Activity context) {
        SharedPreferences preferences = context.getSharedPreferences(FACEBOOK_KEY, Context.MODE_PRIVATE);
        
        // Returns null when no token has been saved.
        return preferences.getString(FACEBOOK_ACCESS_TOKEN, null);
    }
    
    /**
     * Method restores assigned facebook expiration date value from the system memory
     * 
     * @param context
     * @return
     */
    public static long restoreFacebookExpiration(final Activity context) {
        SharedPreferences preferences = context.getSharedPreferences(FACEBOOK_KEY, Context.MODE_PRIVATE);
        
        // Returns 0 when nothing has been saved, so a missing value cannot be told apart from a
        // stored 0.
        return preferences.getLong(FACEBOOK_EXPIRATION, 0);
    }    
}
