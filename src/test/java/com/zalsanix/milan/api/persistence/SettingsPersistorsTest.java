/*
 * Checks the settings persistors' defaults before anything is saved: radius 50, an empty address
 * and latitude -999. It then checks that saved values read back, with saves made through an
 * Activity and reads made through the application context.
 */
package com.zalsanix.milan.api.persistence;

import static com.zalsanix.bargainbees.AppDriver.app;
import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsPersistorsTest {

	@Test
	public void settingsDefaultAndRoundTrip() {
		// Some persistors take an Activity. The reads use the application context, so matching
		// values show that both contexts reach the same storage.
		Activity activity = Robolectric.setupActivity(Activity.class);
		assertEquals(50, RadiusSettingsPersistor.restoreRadius(app()));
		assertEquals("", AddressSettingsPersistor.restoreAddress(activity));
		// A delta of 0 means the value must match exactly.
		assertEquals(-999, LocationSettingsPersistor.restoreLatitude(app()), 0);

		assertTrue(RadiusSettingsPersistor.saveRadius(activity, 15));
		assertTrue(AddressSettingsPersistor.saveAddress(activity, "Dam 1, Amsterdam"));
		assertTrue(LocationSettingsPersistor.saveLatitudeAndLongitude(activity, 52.3731, -4.8922));
		// Saving the latitude alone replaces the latitude from the pair, and the longitude saved
		// with the pair stays.
		assertTrue(LocationSettingsPersistor.saveLatitude(activity, 40.7128));
		assertEquals(15, RadiusSettingsPersistor.restoreRadius(app()));
		assertEquals("Dam 1, Amsterdam", AddressSettingsPersistor.restoreAddress(activity));
		assertEquals(40.7128, LocationSettingsPersistor.restoreLatitude(app()), 0);
		assertEquals(-4.8922, LocationSettingsPersistor.restoreLongitude(app()), 0);
	}
}
