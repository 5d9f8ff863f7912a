/*
 * Checks the tracking posts that TrackUtil sends to the test server. With a fixed place set, a
 * phone-call post carries the fixed place as lat/lng and the device position as user_lat/user_lng,
 * together with the target number, ids and the device UUID. Clicks without a usable price are
 * posted with default rates.
 */
package com.zalsanix.milan.api.utils;

import static com.zalsanix.milan.ui.activity.lists.LocationsListActivityTest.post;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.api.location.LocationLoader;
import com.zalsanix.milan.api.managers.LocationsListManager;
import com.zalsanix.milan.api.pojo.Category;
import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.api.pojo.Offer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MarketplaceServer;

@RunWith(RobolectricTestRunner.class)
public class TrackUtilTest {

	@Test
	public void phoneCallsAtAFixedLocationAndUnpricedClicksArePosted() {
		AppDriver.home();
		MarketplaceServer server = AppDriver.server();
		Application app = AppDriver.app();
		String api = UrlUtil.getApiUrl(app);
		Loc loc = LocationsListManager.getInstance().getLocationList().get(0);
		LocationLoader fixed = LocationLoader.getInstance(app); // an address set on the radius screen
		fixed.setFixedLocation("Utrecht");
		fixed.setFixedLat(52.0907);
		fixed.setFixedLng(5.1214);
		TrackUtil track = new TrackUtil();
		track.trackPhoneNumberClick(api, "bargainbees", "honeycomb", loc, "-3", "1", app);
		Map<String, String> call = post(server, "/api/brand/phone_calls.xml");
		// Expected values in order: target number, location 107, category -3, campaign 1, the
		// fixed lat/lng, then the device's user_lat/user_lng.
		assertEquals("(020) 624 1107 107 -3 1 52.0907 5.1214 52.3731 4.8922", call.get("target_number") + " " + call.get("location_id") + " "
				+ call.get("category_id") + " " + call.get("campaign_id") + " " + call.get("lat") + " " + call.get("lng") + " "
				+ call.get("user_lat") + " " + call.get("user_lng"));
		assertEquals(DeviceUtil.getUUID(app), call.get("udid"));

		// A click price of "0" counts as unpriced: the location click is posted at 0.15, and the
		// offer, which has no price at all, at 0.05.
		loc.setClick_price("0");
		track.trackLocationClick(api, "bargainbees", "honeycomb", loc, new Category(), "1", app);
		track.trackOfferClick(api, "bargainbees", "honeycomb", new Offer(), "1", app);
		assertEquals("0.15", post(server, "/api/brand/location_clicks.xml").get("rate"));
		assertEquals("0.05", post(server, "/api/brand/offer_clicks.xml").get("rate"));
	}
}
