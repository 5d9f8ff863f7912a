package com.zalsanix.milan.api.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utility object to restore and save Twitter oAuth tokens
 */
public class TwitterKeysUtil
{
    /*
     * Share Preferences used by activity
     */
    private static final String TWITTER_O_AUTH_KEYS = "twitter_lib_o_auth_keys";

    /**
     * Both keys live in the preferences file named above. Save and restore must use the same file
     * name, or restores return null.
     */
    private static final String O_AUTH_TOKEN = "lib_o_auth_token";
    private static final String O_AUTH_TOKEN_SECRET = "lib_o_auth_token_secret";

    /**
     * Saves oAuth keys
     *
     * @param context          for shared preferences
     * @param oAuthToken       oAuth token
     * @param oAuthTokenSecret oAuth secret
     * @return true if success
     */
    public static boolean saveOAuthKeys(Activity context, String oAuthToken, String oAuthTokenSecret)
    {
        SharedPreferences.Editor editor =
                context
                        .getSharedPreferences(TWITTER_O_AUTH_KEYS, Context.MODE_PRIVATE)
                        .edit();
        editor.putString(O_AUTH_TOKEN, oAuthToken);
        editor.putString(O_AUTH_TOKEN_SECRET, oAuthTokenSecret);
        // commit writes synchronously and returns false if writing to storage failed.
        return editor.commit();
    }

    /**
     * @param context for shared preferences
     * @return oAuth token or null
     */
    public static String restoreOAuthToken(Activity context)
    {
        // Returns null when nothing has been saved yet.
        return obtainSharedPreferences(context).getString(O_AUTH_TOKEN, null);
    }

    /**
     * @param context for shared preferences
     * @return oAuth secret or null
     */
    public static String restoreOAuthSecret(Activity context)
    {
        return obtainSharedPreferences(context).getString(O_AUTH_TOKEN_SECRET, null);
    }

    private static SharedPreferences obtainSharedPreferences(Activity context)
    {
        return context.getSharedPreferences(TWITTER_O_AUTH_KEYS, Context.MODE_PRIVATE);
    }
}
