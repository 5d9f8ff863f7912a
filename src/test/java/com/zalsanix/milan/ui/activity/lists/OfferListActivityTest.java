/*
 * Drives the top-deals list from the home category screen against the MarketplaceServer from
 * AppDriver.server(). open clicks a home row and waits for the MilanOfferLocationTask instance to
 * finish before it returns the started list. tap opens a row's location screen. When asked, it
 * first evicts that location from OfferLocationCacheManager so the screen has to request it, then
 * reads the request URL back from the UrlUtil log. The test checks, in order: the bulk offer-view
 * post, the row contents, both ways a location opens, the offer-click post, refresh, and the map
 * launch.
 */
package com.zalsanix.milan.ui.activity.lists;

import static com.zalsanix.milan.ui.activity.lists.LocationsListActivityTest.post;
import static com.zalsanix.milan.ui.activity.lists.LocationsListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.api.managers.OfferListManager;
import com.zalsanix.milan.api.managers.OfferLocationCacheManager;
import com.zalsanix.milan.api.pojo.Offer;
import com.zalsanix.milan.api.taskrunners.MilanOfferLocationTask;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.activity.location.LocationShowActivity;
import com.zalsanix.milan.ui.activity.map.LocationsMapActivity;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.MarketplaceServer;

@RunWith(RobolectricTestRunner.class)
public class OfferListActivityTest {

	/** Opens the home row, waiting for the offers' locations that the home screen starts loading. */
	static <T extends ListActivity> T open(CategoryListActivity home, int i) {
		// The list is clicked at position i + 1 with id i, so a caller passes the home row index
		// without counting the list's first position.
		home.getListView().performItemClick(null, i + 1, i);
		// getInstance returns the task the home screen started loading. Waiting for FINISHED keeps
		// the list assertions and the cached tap from racing that load.
		final MilanOfferLocationTask task = MilanOfferLocationTask.getInstance(AppDriver.app(), null);
		AppDriver.until("the offers' locations", 30, () -> task.getStatus() == AsyncTask.Status.FINISHED);
		return AppDriver.follow(home);
	}

	/** Taps the row; the location opens from the cache, or loaded, for the offer's category and click price, when it isn't cached. */
	static LocationShowActivity tap(ListActivity list, int i, boolean cached) {
		Offer offer = (Offer) list.getListAdapter().getItem(i);
		if (!cached) {
			// Evicting the location forces the location screen to request it. Category 7 then has
			// to appear in that request as cat=7.
			OfferLocationCacheManager.getInstance().removeLocation(offer.getLocation_id());
			offer.setCategory_id(7); // the offers' feed carries no category
		}
		list.getListView().performItemClick(null, i, i);
		LocationShowActivity loc = AppDriver.follow(list);
		if (!cached) {
			String url = "";
			// Keeps the last UrlUtil message that names this offer's location XML. If no message
			// matches, url stays as it was, the assertion below fails, and the message shows what
			// was found.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UrlUtil")) {
				url = item.msg.contains("/locations/" + offer.getLocation_id() + ".xml") ? item.msg : url;
			}
			// The URL has to carry both the category and the offer's click price as query
			// parameters.
			assertTrue(url, url.contains(".xml?cat=7&") && url.contains("&price=" + offer.getLocation_click_price() + "&"));
		}
		assertEquals(offer.getLocation_name(), text(loc.getWindow().getDecorView(), R.id.locshow_name));
		return loc;
	}

	@Test
	public void topDealsListWithDistanceOpenRefreshAndMap() {
		CategoryListActivity home = AppDriver.home();
		MarketplaceServer server = AppDriver.server();
		final OfferListActivity deals = open(home, 1);
		// Opening the list posts one bulk view record, with campaign 1 and category -1.
		Map<String, String> viewed = post(server, "/api/brand/offer_views/bulk_create.xml");
		assertEquals("1 -1", viewed.get("campaign_id") + " " + viewed.get("category_id"));
		final ListAdapter offers = deals.getListAdapter();
		assertEquals(10, offers.getCount());
		assertEquals(View.GONE, deals.findViewById(R.id.header_button_map).getVisibility());
		// The ids in the posted offer_ids follow the list order: the tenth id equals the id of
		// adapter item 9.
		assertEquals(viewed.get("offer_ids").split(",")[9], "" + ((Offer) offers.getItem(9)).getId());
		View row = offers.getView(0, null, deals.getListView());
		assertEquals("Kids Eat Free", text(row, R.id.toptext));
		assertEquals("Dam Pannenkoekenhuis", text(row, R.id.bottomtext));
		assertEquals("0.07 mi", text(row, R.id.distance));

		// Row 2's location is cached by the load open waited for, so only row 0 exercises the
		// request path.
		tap(deals, 2, true);
		LocationShowActivity loc = tap(deals, 0, false);
		((ListView) loc.findViewById(R.id.locshow_offerlistview)).performItemClick(null, 0, 0);
		Map<String, String> click = post(server, "/api/brand/offer_clicks.xml");
		assertEquals("1004 1", click.get("offer_id") + " " + click.get("campaign_id"));

		// The manager's list is cut to one offer, so ten rows after refresh prove the list was
		// fetched again rather than redrawn.
		OfferListManager.getInstance().setOfferList(new ArrayList<Offer>(OfferListManager.getInstance().getOfferList().subList(0, 1)));
		deals.findViewById(R.id.header_button_refresh).performClick();
		// Compares the adapter by identity, because refresh installs a new adapter object.
		AppDriver.until("the refreshed list", 20, () -> deals.getListAdapter() != offers);
		assertEquals(10, deals.getListAdapter().getCount());

		// The header map button is hidden (checked above), so the map is reached through mapBttn
		// and receives all ten offers.
		deals.findViewById(R.id.mapBttn).performClick();
		Intent map = shadowOf(deals).getNextStartedActivity();
		assertEquals(LocationsMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(10, map.getParcelableArrayListExtra("com.zalsanix.milan.m_offers").size());
	}
}
