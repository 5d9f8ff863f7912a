// Plain stand-in for the sign-in service's client (com.facebook.android): a plain dialog stands for
// the service's login and post pages.
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.UUID;

/**
 * The app's session with the service: its access token and expiry, the login and the dialogs.
 */
public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;

	/** How long a login lasts, in milliseconds. */
	private final static long SESSION_LENGTH = 60 * 60 * 1000;

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/**
	 * When the token expires, in milliseconds; 0 for never.
	 */
	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Asks the user to log in; a login gives the session a token for an hour.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		builder(activity, "Log in to Facebook?", listener).setPositiveButton("Log in", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				accessToken = UUID.randomUUID().toString();
				accessExpires = System.currentTimeMillis() + SESSION_LENGTH;
				Bundle values = new Bundle();
				values.putString("access_token", accessToken);
				values.putString("expires_in", String.valueOf(SESSION_LENGTH / 1000));
				listener.onComplete(values);
			}
		}).show();
	}

	/**
	 * Shows the action's dialog with its parameters; a post answers with its post_id.
	 */
	public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
		StringBuilder message = new StringBuilder(action);
		for (String key : parameters.keySet()) {
			message.append('\n').append(key).append(": ").append(parameters.getString(key));
		}
		builder(context, message.toString(), listener).setPositiveButton("Post", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Bundle values = new Bundle();
				values.putString("post_id", appId + "_" + System.currentTimeMillis());
				listener.onComplete(values);
			}
		}).show();
	}

	private static AlertDialog.Builder builder(Context context, String message, final DialogListener listener) {
		return new AlertDialog.Builder(context).setTitle("Facebook").setMessage(message).setCancelable(false)
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				});
	}
}
