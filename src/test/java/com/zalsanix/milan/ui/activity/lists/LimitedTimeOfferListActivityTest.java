/*
 * Drives the time-limited offers screen, opened from the first home row. Opening posts one
 * offers-viewed record for campaign 1 and category -2, and shows six offers with name, place,
 * distance and a time-left text. A row whose location the server lacks gives an error toast and
 * starts nothing. Refresh reloads even after the manager's list is emptied, and the map button
 * passes all six offers on.
 */
package com.zalsanix.milan.ui.activity.lists;

import static com.zalsanix.milan.ui.activity.lists.LocationsListActivityTest.post;
import static com.zalsanix.milan.ui.activity.lists.LocationsListActivityTest.text;
import static com.zalsanix.milan.ui.activity.lists.OfferListActivityTest.open;
import static com.zalsanix.milan.ui.activity.lists.OfferListActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;

import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.api.managers.LimitedTimeOfferListManager;
import com.zalsanix.milan.api.pojo.Offer;
import com.zalsanix.milan.ui.R;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.MarketplaceServer;

@RunWith(RobolectricTestRunner.class)
public class LimitedTimeOfferListActivityTest {

	@Test
	public void limitedOffersWithTimeLeftOpenRefreshAndMap() {
		CategoryListActivity home = AppDriver.home();
		MarketplaceServer server = AppDriver.server();
		final LimitedTimeOfferListActivity offers = open(home, 0);
		Map<String, String> viewed = post(server, "/api/brand/offer_views/bulk_create.xml");
		assertEquals("1 -2", viewed.get("campaign_id") + " " + viewed.get("category_id"));
		final ListAdapter list = offers.getListAdapter();
		assertEquals(6, list.getCount());
		View row = list.getView(0, null, offers.getListView());
		assertEquals("Happy Hour Poffertjes", text(row, R.id.toptext));
		assertEquals("Dam Pannenkoekenhuis", text(row, R.id.bottomtext));
		assertEquals("0.07 mi", text(row, R.id.distance));
		// Time left changes with the clock, so only its shape is checked: hours, then minutes,
		// each with an optional plural s.
		assertTrue(text(row, R.id.timeleftvalue).matches("\\d+ hours? \\d+ minutes?"));

		tap(offers, 1, true);
		tap(offers, 0, false);
		((Offer) list.getItem(2)).setLocation_id(999); // a place the server doesn't know: the load fails
		// Position 2 with id 2 is the item changed above; no header offset is added here, unlike
		// the home list.
		offers.getListView().performItemClick(null, 2, 2);
		AppDriver.until("the error toast", 20, () -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
		// A failed location load must not start any activity.
		assertNull(shadowOf(offers).getNextStartedActivity());

		// Emptying the manager's list first shows that refresh fetches again rather than showing
		// the kept list.
		LimitedTimeOfferListManager.getInstance().setLimitedTimeOfferList(new ArrayList<Offer>());
		offers.findViewById(R.id.header_button_refresh).performClick();
		// Waits for a new adapter object, then expects the same six offers back from the server.
		AppDriver.until("the refreshed list", 20, () -> offers.getListAdapter() != list);
		assertEquals(6, offers.getListAdapter().getCount());

		offers.findViewById(R.id.mapBttn).performClick();
		// The map intent carries every offer on the screen in the com.zalsanix.milan.m_offers
		// extra.
		assertEquals(6, shadowOf(offers).getNextStartedActivity().getParcelableArrayListExtra("com.zalsanix.milan.m_offers").size());
	}
}
