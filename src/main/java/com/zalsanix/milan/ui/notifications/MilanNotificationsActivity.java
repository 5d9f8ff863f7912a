/*
 * Screen with one toggle for push notifications: onCreate reads the stored flag into the toggle,
 * and each flip registers or unregisters with the push service, then writes the new flag back. The
 * flag is saved from the toggle's state right away, whatever the outcome of the registration
 * request.
 */
package com.zalsanix.milan.ui.notifications;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.c2dm.C2DMessaging;
import com.zalsanix.milan.ui.R;

/**
 * Turns push notifications on and off. The choice is kept in the same preference that
 * SplashScreenActivity reads and writes.
 */
public class MilanNotificationsActivity extends Activity {

	private final static String TAG = "MilanNotificationsActivity";

	/**
	 * The preference file and key are shared with SplashScreenActivity, so renaming either here
	 * splits the two screens' view of the setting.
	 */
	private static final String NOTIFICATIONS_KEY = "notifications_token";
	private static final String NOTIFICATIONS_FLAG = "notifications_flag";

	private boolean isNotificationsOn = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.milan_lib_ui_notifications);

		TextView info = (TextView) findViewById(R.id.tvNotification_info);
		info.setText(getString(R.string.notification_message_1) + " " + getString(R.string.app_name) + " "
				+ getString(R.string.notification_message_2));

		// Restored before setChecked, and setChecked runs before the listener is attached, so
		// showing the stored state never triggers register or unregister.
		restoreNotificationsPreference();
		ToggleButton toggle = (ToggleButton) findViewById(R.id.tbNotificationButton);
		toggle.setChecked(isNotificationsOn);
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isNotificationsOn = isChecked;
				if (isChecked) {
					register();
				} else {
					unregister();
				}
				saveNotificationsPreference();
			}
		});
	}

	/** Registers with the push service unless a registration id is already held. */
	private void register() {
		Log.d(TAG, "Starting registration");
		// An empty registration id means none is held, so turning the toggle on while already
		// registered sends nothing.
		if (C2DMessaging.getRegistrationId(this).length() == 0) {
			C2DMessaging.register(this, getString(R.string.c2dm_reg_email));
		}
	}

	/** Unregisters only when a registration id is held. */
	private void unregister() {
		Log.d(TAG, "Starting unregister");
		if (C2DMessaging.getRegistrationId(this).length() != 0) {
			C2DMessaging.unregister(this);
		}
	}

	private boolean saveNotificationsPreference() {
		// Mode 0 is MODE_PRIVATE; commit writes at once and returns whether the write succeeded.
		SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(NOTIFICATIONS_KEY, 0);
		SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
		prefsEditor.putBoolean(NOTIFICATIONS_FLAG, isNotificationsOn);
		return prefsEditor.commit();
	}

	private void restoreNotificationsPreference() {
		SharedPreferences settings = getApplicationContext().getSharedPreferences(NOTIFICATIONS_KEY, 0);
		// Defaults to false, so on first start the toggle shows off.
		isNotificationsOn = settings.getBoolean(NOTIFICATIONS_FLAG, false);
	}
}
