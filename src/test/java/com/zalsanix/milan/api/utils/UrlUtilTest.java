/*
 * Checks that each UrlUtil compose method builds a URL under the API base with the query values
 * the server routes on. The device gets a fix first, then a fixed place and a radius of 20 are set
 * on LocationLoader. check() requires every URL to carry the fixed lat/lng and the device
 * user_lat/user_lng as well as the listed values. At the end the loader is dropped, to show that
 * map directions start from the fixed place when the device has no fix.
 */
package com.zalsanix.milan.api.utils;

import static com.zalsanix.bargainbees.AppDriver.*;
import static com.zalsanix.milan.api.utils.UrlUtil.*;
import static org.junit.Assert.*;

import android.net.Uri;

import com.zalsanix.milan.api.location.LocationLoader;
import com.zalsanix.milan.api.pojo.Offer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilTest {

	/** The url goes to the path on the API server with the given query values; lat/lng from the fixed place, user_lat/lng from the device. */
	private static void check(String url, String path, String... values) {
		Uri uri = Uri.parse(url);
		// The path must be followed directly by "?", so a URL with an extra path segment or no
		// query fails.
		assertTrue(url, url.startsWith(getApiUrl(app()) + path + "?"));
		// The listed pairs are joined with the four location pairs and split again, so each
		// key=value is matched against the parsed query. A bare key such as "locale" expects
		// getQueryParameter to return null.
		for (String value : (String.join("&", values) + "&lat=52.0907&lng=5.1214&user_lat=" + LAT + "&user_lng=" + LNG).split("&")) {
			String[] pair = value.split("=");
			assertEquals(url, pair.length > 1 ? pair[1] : null, uri.getQueryParameter(pair[0]));
		}
	}

	@Test
	public void urlsCarryWhatTheServerRoutesOn() throws Exception {
		LocationLoader loader = LocationLoader.getInstance(app());
		fix(LAT, LNG);
		// Waits for the device fix, because every check reads user_lat/user_lng from it.
		until("the fix", 5, () -> loader.getRealLocation() != null);
		loader.setFixedLocation("Utrecht");
		loader.setFixedLat(52.0907);
		loader.setFixedLng(5.1214);
		loader.setRadius(20);
		Offer offer = new Offer();
		offer.setId(1002);
		offer.setCategory_id(1);

		check(composeCategoriesUrl(app(), "7", "en"), "/api/brand/categories.xml", "cid=7", "radius=20", "locale=en");
		check(composeLocationUrl(app(), "7", 1, 2, true), "/locations.xml", "cat=1", "page=2", "radius=20", "includedetails=true");
		// The detail form without a category argument sends cat=0, the price as given and the
		// campaign id.
		check(composeLocationUrl(app(), 101, "7", 0.25f), "/locations/101.xml", "cat=0", "price=0.25", "cid=7");
		check(composeLocationUrl(app(), 101, "7", 4, 0.25f), "/locations/101.xml", "cat=4", "price=0.25");
		check(composeOffersUrl(app(), "7", "en"), "/api/brand/offers.xml", "radius=20", "includedetails=true", "locale=en");
		// A null locale must leave the locale parameter out, which the bare "locale" entry checks.
		check(composeTimeLimitedDealsUrl(app(), "7", null), "/api/campaign/offers/time_limited.xml", "radius=20", "locale");
		check(composeLocalBuzzUrl(app(), "Island", "7", false), "/api/brand/locations/local_buzz.xml", "keyword=Island", "radius=20");
		check(composeOfferUrl(app(), offer, "7"), "/offers/1002.xml", "cat=1", "cid=7", "nodetails=true");
		check(composeBannerUrl(app(), "7", 4, "top"), "/banner.xml", "cat=4", "target=top");
		assertEquals(getApiUrl(app()) + "/offer_shares.xml?locale=en", composeOfferShareRegistrationUrl(app(), "en"));
		// With a device fix, directions run from the device to the given point.
		assertEquals("http://maps.google.com/maps?saddr=" + LAT + "," + LNG + "&daddr=52.0907,5.1214",
				composeMapDirectionsUrl(app(), 52.0907f, 5.1214f).toString());
		// with no device fix yet, directions start from the fixed place
		LocationLoader.destroyInstance();
		// destroyInstance discards the loader and its fix, so the new instance knows only the
		// fixed place, and the start and end of the route swap sources.
		LocationLoader unfixed = LocationLoader.getInstance(app());
		unfixed.setFixedLocation("Utrecht");
		unfixed.setFixedLat(52.0907);
		unfixed.setFixedLng(5.1214);
		assertEquals("http://maps.google.com/maps?saddr=52.0907,5.1214&daddr=" + LAT + "," + LNG,
				composeMapDirectionsUrl(app(), (float) LAT, (float) LNG).toString());
	}
}
