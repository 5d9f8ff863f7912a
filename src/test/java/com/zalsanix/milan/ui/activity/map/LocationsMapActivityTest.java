/*
 * Checks three things about LocationsMapActivity: that it pins the locations of the offers it is
 * given, that opening it again without offers still shows those pins, and that a failed location
 * lookup restarts it with the same extras. pins counts the items of the second map overlay.
 */
package com.zalsanix.milan.ui.activity.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.api.managers.OfferListManager;
import com.zalsanix.milan.api.pojo.Offer;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.overlay.LocItemizedOverlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationsMapActivityTest {

	static int pins(Activity map) {
		List<Overlay> overlays = ((MapView) map.findViewById(R.id.map_view)).getOverlays();
		// With fewer than two overlays it reports zero pins, so the assertions need no null
		// checks.
		return overlays.size() < 2 ? 0 : ((LocItemizedOverlay) overlays.get(1)).size();
	}

	@Test
	public void mapPinsTheOffersLocationsItLoadsThenTheCachedOnes() {
		AppDriver.home();
		Intent intent = new Intent(AppDriver.app(), LocationsMapActivity.class).putExtra("MapTitle", "Top Ranked Deals");
		Activity map = AppDriver.open(intent);
		// With no offers extra and nothing loaded yet, the title shows the no-points text instead
		// of MapTitle.
		assertEquals("No Points to Map...", ((TextView) map.findViewById(R.id.titleBarTitle)).getText().toString());
		// the two nearest deals' locations, the first holding two of the three offers
		ArrayList<Offer> offers = new ArrayList<Offer>(OfferListManager.getInstance().getOfferList().subList(0, 3));
		final Activity loading = AppDriver.open(new Intent(intent).putParcelableArrayListExtra("com.zalsanix.milan.m_offers", offers));
		// Three offers give two pins, because two of them share a location.
		AppDriver.until("the pins", 20, () -> pins(loading) == 2);
		// Opened with only the title, the map still shows 2 pins, taken from the locations already
		// loaded.
		assertEquals(2, pins(AppDriver.open(intent)));

		// an offer whose place the server doesn't know: the map starts over with the same offers and title
		Offer missing = new Offer();
		missing.setLocation_id(999);
		offers = new ArrayList<Offer>(Arrays.asList(missing));
		final Activity failing = AppDriver.open(new Intent(intent).putParcelableArrayListExtra("com.zalsanix.milan.m_offers", offers));
		// The failed lookup finishes the activity. The restart intent must match the class, the
		// title and the offers list's string form.
		AppDriver.until("the restart", 20, () -> failing.isFinishing());
		Intent restart = shadowOf(failing).getNextStartedActivity();
		assertEquals(LocationsMapActivity.class.getName() + " Top Ranked Deals " + offers,
				restart.getComponent().getClassName() + " " + restart.getStringExtra("MapTitle") + " " + restart.getParcelableArrayListExtra("com.zalsanix.milan.m_offers"));
	}
}
