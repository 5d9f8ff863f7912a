/*
 * Opens offer row 1 from location 101 and checks four things: the headline and coupon code, that a
 * like or dislike disables the other rating button, that each screen posts one rating, and that
 * each of the three share menu items starts its own activity and posts one offer share. Ratings
 * and shares are read back from the server's recorded posts, in the order they were made.
 */
package com.zalsanix.milan.ui.activity.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.activity.location.LocationShowActivity;
import com.zalsanix.milan.ui.activity.location.LocationShowActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.MarketplaceServer;

@RunWith(RobolectricTestRunner.class)
public class OfferShowActivityTest {

	@Test
	public void showsTheOfferRatesItOnceAndRegistersEachShare() throws Exception {
		LocationShowActivity show = LocationShowActivityTest.show(101);
		MarketplaceServer server = AppDriver.server();
		((ListView) show.findViewById(R.id.locshow_offerlistview)).performItemClick(null, 1, 1);
		OfferShowActivity offer = AppDriver.follow(show);
		assertEquals("Free Apple Pie", ((TextView) offer.findViewById(R.id.offershow_headline)).getText().toString());
		assertEquals("PIE", ((TextView) offer.findViewById(R.id.offershow_couponcode)).getText().toString());
		offer.findViewById(R.id.offershow_button_like).performClick();
		assertFalse(offer.findViewById(R.id.offershow_button_dislike).isEnabled());
		// Reopening with the same intent gives a fresh screen with both buttons enabled, so the
		// second rating is a dislike. That makes two posts, 5.0 and then -5.0.
		OfferShowActivity again = AppDriver.open(offer.getIntent());
		again.findViewById(R.id.offershow_button_dislike).performClick();
		assertFalse(again.findViewById(R.id.offershow_button_like).isEnabled());
		List<String> seen = new ArrayList<String>();
		for (Map<String, String> rating : server.posts("/ratings.xml")) {
			seen.add(rating.get("offer_id") + " " + rating.get("value"));
		}
		assertEquals("[1002 5.0, 1002 -5.0]", seen.toString());
		seen.clear();
		for (int way : new int[] { R.id.facebook, R.id.twitter, R.id.email }) {
			shadowOf(offer).clickMenuItem(way);
			Intent next = shadowOf(offer).getNextStartedActivity();
			// Each share target carries the text under its own key: the email subject,
			// content.to.tweet for the tweet screen, and facebook.attachment.
			seen.add(next.getComponent() + " " + next.getExtras().get(way == R.id.email ? Intent.EXTRA_SUBJECT
					: way == R.id.twitter ? "content.to.tweet" : "facebook.attachment"));
		}
		// The attachment is JSON whose name is the headline and whose link ends in the offer id
		// with cid and locale parameters.
		assertTrue(seen.get(0), seen.get(0).matches(".*FacebookShareActivity.*\"name\":\"Free Apple Pie\".*/1002\\?cid=1&locale=en.*"));
		assertTrue(seen.get(1), seen.get(1).matches(".*TwitterAuthActivity.* Check out this deal on Bargain Bees: http://\\S+/offers/1002 Free Apple Pie"));
		// The email intent names no component, so its component prints as null.
		assertEquals("null Free Apple Pie", seen.get(2));
		seen.clear();
		for (Map<String, String> share : server.posts("/offer_shares.xml")) {
			seen.add(share.get("offer_id") + " " + share.get("share_type"));
		}
		// Share records arrive in menu order, one per item tapped.
		assertEquals("[1002 Facebook, 1002 Twitter, 1002 Email]", seen.toString());
	}
}
