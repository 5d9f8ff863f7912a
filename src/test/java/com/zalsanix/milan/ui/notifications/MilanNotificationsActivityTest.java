/*
 * Opens the notifications screen from the home activity's menu and checks its toggle, which starts
 * out on. One click unregisters push messages and clears the notifications_flag preference, and a
 * second click turns both back on.
 */
package com.zalsanix.milan.ui.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ToggleButton;

import com.google.android.c2dm.C2DMessaging;
import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.activity.lists.CategoryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MilanNotificationsActivityTest {

	/**
	 * Gives whether the registration id is empty, then the flag, so "false true" means registered
	 * and on.
	 */
	private static String state(MilanNotificationsActivity screen) {
		return C2DMessaging.getRegistrationId(screen).isEmpty() + " "
				+ screen.getSharedPreferences("notifications_token", 0).getBoolean("notifications_flag", false);
	}

	@Test
	public void menuOpensTheToggleThatTurnsPushOffAndOn() {
		CategoryListActivity home = AppDriver.home();
		shadowOf(home).clickMenuItem(R.id.milan_notifications);
		MilanNotificationsActivity screen = AppDriver.follow(home);
		ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.tbNotificationButton);
		assertTrue(toggle.isChecked());
		String registered = C2DMessaging.getRegistrationId(screen);
		assertEquals("false true", state(screen));
		toggle.performClick();
		assertEquals("true false", state(screen));
		toggle.performClick();
		assertEquals("false true", state(screen));
		// Turning it back on registers anew, so the id must differ from the first one.
		assertNotEquals(registered, C2DMessaging.getRegistrationId(screen));
	}
}
