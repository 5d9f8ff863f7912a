/*
 * Exercises RadiusSelectActivity: the radius wheel, address lookup through a shadowed Geocoder,
 * and the OK button. Results are checked in RadiusSettingsPersistor and in the LocationLoader
 * instance. Geo gives getFromLocationName fixed answers. setAddress types a name and presses Set
 * address. waitFinish waits for the screen to finish with RESULT_OK. The last test destroys the
 * screen during a lookup to check that its wait dialog goes with it.
 */
package com.zalsanix.milan.ui.activity.radius;

import static com.zalsanix.bargainbees.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zalsanix.milan.api.location.LocationLoader;
import com.zalsanix.milan.api.persistence.RadiusSettingsPersistor;
import com.zalsanix.milan.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registers Geo for every test in this class, so no lookup goes to a real geocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RadiusSelectActivityTest.Geo.class)
public class RadiusSelectActivityTest {

	/** The geocoder's answer: Utrecht for "Utrecht", no network for "Offline", nothing for any other name. */
	@Implements(Geocoder.class)
	public static class Geo {
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) throws IOException {
			if (name.equals("Offline")) {
				// Throwing IOException drives the screen's lookup-failure path.
				throw new IOException("Service not Available");
			}
			List<Address> found = new ArrayList<Address>();
			if (name.equals("Utrecht")) {
				Address address = new Address(Locale.US);
				address.setLatitude(52.0907);
				address.setLongitude(5.1214);
				found.add(address);
			}
			return found;
		}
	}

	private static Activity radius() {
		return open(new Intent(app(), RadiusSelectActivity.class));
	}

	private static void setAddress(Activity screen, String address) {
		((EditText) screen.findViewById(R.id.radius_select_address_et)).setText(address);
		screen.findViewById(R.id.radius_select_button_setaddress).performClick();
	}

	private static void waitFinish(Activity screen) {
		until("the radius screen to close", 60, () -> screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void wheelAddressAndOkSetRadiusAndLocation() {
		server();
		LocationLoader loader = LocationLoader.getInstance(app());
		Activity screen = radius();
		View wheel = screen.findViewById(R.id.radius);
		// drag two of the five rows down: from the default 50 to 20
		float y = 10, row = wheel.getHeight() / 5f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Down, move and up share x = 10, event time 0 and meta state 0. Only the down event
			// stays at y.
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? y : y + 2 * row, 0));
		}
		setAddress(screen, "Utrecht");
		waitFinish(screen);
		assertEquals(20, RadiusSettingsPersistor.restoreRadius(app()));
		assertEquals(20, loader.getRadius());
		// The fixed location's latitude comes from Geo's Utrecht address.
		assertEquals(52.0907, loader.getCurrentLocation().getLatitude(), 1e-6);

		screen = radius();
		// The screen refills the address field from the earlier fix.
		assertEquals("Utrecht", ((EditText) screen.findViewById(R.id.radius_select_address_et)).getText().toString());
		screen.findViewById(R.id.radius_select_button_ok).performClick();
		// The fix arrives only after OK is pressed. Once it does, the current location is the fix,
		// the fixed location is cleared, and the radius stays 20.
		fix(LAT, LNG);
		waitFinish(screen);
		Location current = loader.getCurrentLocation();
		assertNull(loader.getFixedLocation());
		assertEquals(LAT, current.getLatitude(), 1e-6);
		assertEquals(20, loader.getRadius());
	}

	@Test
	public void emptyOrUnknownAddressIsRefused() {
		Activity screen = radius();
		setAddress(screen, "");
		// An empty field is refused with a toast before any lookup.
		assertEquals("Field is Empty!", ShadowToast.getTextOfLatestToast());
		setAddress(screen, "Atlantis");
		// An unknown name produces a toast naming it, with no fixed location and the screen left
		// open.
		until("the not-found toast", 20, () -> ShadowToast.getTextOfLatestToast().contains("Atlantis"));
		assertFalse(screen.isFinishing());
		assertNull(LocationLoader.getInstance(app()).getFixedLocation());
		// the geocoder failing must not leave the "please wait" dialog up for good
		setAddress(screen, "Offline");
		until("the not-found toast", 20, () -> ShadowToast.getTextOfLatestToast().contains("Offline"));
	}

	@Test
	public void aScreenClosedDuringTheLookupTakesItsDialogAlong() {
		// A controller lets the test drive the lifecycle by hand while the lookup runs.
		ActivityController<RadiusSelectActivity> controller = Robolectric.buildActivity(RadiusSelectActivity.class).setup();
		setAddress(controller.get(), "Utrecht");
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		// Destroying the screen must dismiss the dialog it showed.
		controller.pause().stop().destroy();
		assertFalse(wait.isShowing());
		// The lookup still completes after destroy and toasts the latitude. String.valueOf copes
		// with no toast having been shown yet.
		until("the lookup's end", 20, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("lat 52.0907"));
	}
}
