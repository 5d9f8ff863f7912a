/*
 * Runs each feed parser against the local marketplace server's feeds and checks what comes back:
 * the category tree, a page of locations with their offers, a single location, the time-limited
 * offers and the banner. Every request carries the same login and the same position and radius.
 */
package com.zalsanix.milan.api.parsers;

import static com.zalsanix.bargainbees.AppDriver.*;
import static org.junit.Assert.*;

import com.zalsanix.milan.api.pojo.Category;
import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.api.pojo.Offer;
import com.zalsanix.milan.api.utils.UrlUtil;
import com.zalsanix.milan.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class FeedParsersTest {

	/**
	 * Login name and password come from the app's resources and are passed to every parser.
	 */
	private static final String NAME = app().getString(R.string.configurable_login_name), PASSWORD = app().getString(R.string.configurable_login_password);

	/** The stand-in's feed at the path, around Dam Square within 50 miles. */
	private static String feed(String path) {
		// The path must already contain a query string, because the position is appended with "&".
		// For example, "/banner.xml?cat=1" gets "&lat=52.3731&lng=4.8922&radius=50" added.
		return UrlUtil.getApiUrl(app()) + path + "&lat=" + LAT + "&lng=" + LNG + "&radius=50";
	}

	@Test
	public void parsersReadTheServersFeeds() throws Exception {
		// Starts the server, or clears it if already running, before any feed is requested.
		server();
		TreeMap<Integer, Category> categories = new CategoriesXmlParser(feed("/api/brand/categories.xml?cid=1"), app(), NAME, PASSWORD).parse();
		// TreeMap values come in key order, so this string also checks that the categories are
		// keyed in this order.
		assertEquals("[Food & Drink, Shopping, Health & Beauty, Culture, Automotive]", categories.values().toString());
		assertEquals("[Fashion, Books & Music, Markets]", categories.get(2).getChildren().toString());
		assertEquals(0, categories.get(1).getChildren().size());

		// parse(1) reads page 1, which holds ten locations.
		ArrayList<Loc> page = new LocationsXmlParser(feed("/locations.xml?cat=1&page=1"), app(), NAME, PASSWORD).parse(1);
		assertEquals(10, page.size());
		assertEquals("Dam Pannenkoekenhuis", page.get(0).getName());
		// Each offer's string form is its headline and its detail line joined by a newline.
		assertEquals("[Kids Eat Free\nOne child per adult, Happy Hour Poffertjes\nHalf price]", page.get(0).getOffers().toString());
		// the second offer has no image, and keeps none of the first one's
		assertEquals("/images/offer-food.png null", page.get(0).getOffers().get(0).getImageurl() + " " + page.get(0).getOffers().get(1).getImageurl());
		for (Loc loc : page) {
			// Exactly one location, the one with this name, has no offers.
			assertEquals(loc.getName().equals("Vondelpark Theehuis"), loc.getOffers().isEmpty());
			for (Offer offer : loc.getOffers()) {
				// Every offer carries its location's name and the category requested by cat=1.
				assertEquals(loc.getName(), offer.getLocation_name());
				assertEquals(1, offer.getCategory_id());
			}
		}

		Loc loc = new LocationXmlParser(feed("/locations/101.xml?cat=1"), app(), NAME, PASSWORD).parse();
		assertEquals("Grachtenhuis Eetcafe", loc.getName());
		assertTrue(loc.getHours_of_operation().startsWith("Mon-Fri"));
		assertEquals(2, loc.getOffers().size());
		// The timed flag is kept as the string "true", not as a boolean.
		assertEquals("true", loc.getOffers().get(1).getTimed());
		assertNotNull(loc.getOffers().get(0).getDetails());

		ArrayList<Offer> timed = new OffersXmlParser(feed("/api/campaign/offers/time_limited.xml?cat=1"), app(), NAME, PASSWORD).parse();
		assertFalse(timed.isEmpty());
		for (Offer offer : timed) {
			// Each offer's end date comes after its start date, and its update date also comes
			// after its start.
			assertTrue(offer.getActive_end_date().after(offer.getActive_start_date()));
			assertTrue(offer.getUpdated_at().after(offer.getActive_start_date()));
			// Time left reads as two number and word pairs, for example "2 days 5 hours".
			assertTrue(offer.getTime_left(), offer.getTime_left().matches("\\d+ \\w+ \\d+ \\w+"));
			assertEquals("true", offer.getTimed());
		}

		// The banner's HTML text holds the food week line.
		assertTrue(new BannerXmlParser(feed("/banner.xml?cat=1"), app(), NAME, PASSWORD).parse().getHtmltext().contains(">Food week: two courses"));
	}
}
