/*
 * Checks that the location loader registers only for enabled providers, reports which ones it
 * listens to, ignores readings once it has stopped listening, and receives a reading again after
 * re-enabling.
 */
package com.zalsanix.milan.api.location;

import static com.zalsanix.bargainbees.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationLoaderTest {

	@Test
	public void listensToTheEnabledProvidersOnly() {
		ShadowLocationManager manager = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
		LocationLoader loader = LocationLoader.getInstance(app());
		manager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With both providers off, neither call can register and both return false.
		assertFalse(loader.enableLocationManager(true));
		assertFalse(loader.enableNetworkLocationProvider());

		manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(loader.enableLocationManager(true));
		assertTrue(loader.isGPSListening());
		// The network provider is still off, so only GPS is listening.
		assertFalse(loader.isNetworkListening());
		manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		assertTrue(loader.enableNetworkLocationProvider());

		// Passing false stops both listeners, and the call then returns false.
		assertFalse(loader.enableLocationManager(false));
		assertFalse(loader.isGPSListening() || loader.isNetworkListening());
		fix(LAT, LNG);
		// Runs the main looper so that any queued delivery would have arrived before the null
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("no fix once listening stopped", loader.getRealLocation());
		loader.enableLocationManager(true);
		fix(LAT, LNG);
		// Polled, because delivery of the new reading goes through the main looper.
		until("the fix", 5, () -> loader.getCurrentLocation() != null);
	}
}
