/*
 * Opens the map with the local buzz locations that the home screen loaded and taps the second pin
 * three times, once per dialog button. Positive opens that location's details, negative starts
 * nothing, and neutral starts a directions link from the device's fix to the pin.
 */
package com.zalsanix.milan.ui.overlay;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.maps.MapView;
import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.api.managers.LocationsListManager;
import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.activity.map.LocationsMapActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocItemizedOverlayTest {

	@Test
	public void mapPinsTheGivenLocationsAndATappedPinOffersDetailsBackOrDirections() {
		// Home is opened first so LocationsListManager already holds the list passed to the map.
		AppDriver.home();
		ArrayList<Loc> buzz = LocationsListManager.getInstance().getLocationList();
		Activity map = AppDriver.open(new Intent(AppDriver.app(), LocationsMapActivity.class).putParcelableArrayListExtra("com.zalsanix.milan.m_locs", buzz));
		// The pin overlay is the map's second overlay, at index 1.
		LocItemizedOverlay pins = (LocItemizedOverlay) ((MapView) map.findViewById(R.id.map_view)).getOverlays().get(1);
		assertEquals(3, pins.size());
		Loc loc = buzz.get(1);

		pins.onTap(1);
		assertEquals(loc.getName(), shadowOf(AppDriver.tap(BUTTON_POSITIVE)).getTitle());
		Loc shown = shadowOf(map).getNextStartedActivity().getParcelableExtra("com.zalsanix.milan.api.pojos.Loc");
		assertEquals(loc.getId(), shown.getId());
		pins.onTap(1);
		AppDriver.tap(BUTTON_NEGATIVE);
		assertNull(shadowOf(map).getNextStartedActivity());
		pins.onTap(1);
		AppDriver.tap(BUTTON_NEUTRAL);
		// The start point is the device's fix, the end the pin's lat and lng as the Loc prints
		// them.
		assertEquals("http://maps.google.com/maps?saddr=52.3731,4.8922&daddr=" + loc.getLat() + "," + loc.getLng(),
				shadowOf(map).getNextStartedActivity().getDataString());
	}
}
