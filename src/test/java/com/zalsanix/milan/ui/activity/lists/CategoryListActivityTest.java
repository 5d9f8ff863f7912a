/*
 * Drives the home screen, CategoryListActivity, against the test server. It lists the root
 * categories, rebuilds its adapter on refresh, and opens sub-categories in place, with back
 * returning to the root instead of closing. The special rows start offer screens and each posts
 * one offers-viewed record. Further tests cover the no-network dialog and the options menu,
 * including link items that disappear when their strings read REMOVE.
 */
package com.zalsanix.milan.ui.activity.lists;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.ui.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.MarketplaceServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

	/** The list's rows, the header left out; a tap on the row at the given index. */
	private static String rows(CategoryListActivity home, int tap) {
		ListView list = home.getListView();
		if (tap >= 0) {
			// Position tap + 1 skips the header row, so tap 0 is the first category. A negative
			// tap only reads the rows.
			list.performItemClick(null, tap + 1, list.getAdapter().getItemId(tap + 1));
		}
		// The result starts with the title bar text, so a sub-category list names its parent where
		// the root shows "Categories".
		String rows = ((TextView) home.findViewById(R.id.titleBarTitle)).getText() + ":";
		for (int i = 0; i < home.getListAdapter().getCount(); i++) {
			rows += " " + home.getListAdapter().getItem(i);
		}
		return rows;
	}

	/**
	 * Describes the next started activity. An intent with no component, as the email send action
	 * has, gives its action and first EMAIL address; any other intent gives the simple class name
	 * and its url extra, shown as "null" when absent. Each call takes one started activity from
	 * the shadow.
	 */
	private static String opened(ShadowActivity home) {
		Intent next = home.getNextStartedActivity();
		return next.getComponent() == null ? next.getAction() + " " + next.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]
				: next.getComponent().getClassName().replaceAll(".*\\.", "") + " " + next.getStringExtra("url");
	}

	@Test
	public void homeListsCategoriesRefreshesOpensSubCategoriesAndRecordsOffersViewed() {
		final CategoryListActivity home = AppDriver.home();
		String root = "Categories: Time Limited Offers Top Ranked Deals Local Buzz Food & Drink Shopping Health & Beauty Culture Automotive";
		assertEquals(root, rows(home, -1));
		// The refresh must install a new adapter. The wait compares objects rather than rows,
		// because the rows come back the same.
		final Object before = home.getListAdapter();
		home.findViewById(R.id.header_button_refresh).performClick();
		AppDriver.until("the categories again", 30, () -> home.getListAdapter() != before);
		assertEquals(root, rows(home, -1));

		// Index 4 is Shopping, counting Time Limited Offers, Top Ranked Deals, Local Buzz and Food
		// & Drink first; its children replace the list and its name becomes the title.
		assertEquals("Shopping: Fashion Books & Music Markets", rows(home, 4));
		// Back from a sub-list returns to the root and must not finish the activity.
		home.onBackPressed();
		assertEquals(root, rows(home, -1));
		assertFalse(home.isFinishing());

		MarketplaceServer server = AppDriver.server();
		// Taps Top Ranked Deals and then Time Limited Offers; each opens an offer screen and posts
		// an offers-viewed record.
		rows(home, 1);
		rows(home, 0);
		ShadowActivity shadow = shadowOf(home);
		assertEquals("LimitedTimeOfferListActivity null", opened(shadow));
		assertEquals("OfferListActivity null", opened(shadow));
		String path = "/api/brand/offer_views/bulk_create.xml";
		AppDriver.until("two offers-viewed posts", 20, () -> server.posts(path).size() == 2);
		List<Map<String, String>> posts = server.posts(path);
		for (int i = 0; i < 2; i++) {
			assertEquals(home.getString(R.string.configurable_campaign_id), posts.get(i).get("campaign_id"));
			// Posts arrive in tap order: Top Ranked Deals reports category -1, then Time Limited
			// Offers -2.
			assertEquals(String.valueOf(-1 - i), posts.get(i).get("category_id"));
			assertFalse(posts.get(i).get("offer_ids").isEmpty());
		}
	}

	@Test
	public void offlineHomeShowsTheNoNetworkDialog() {
		ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the active network as disconnected Wi-Fi before the screen opens, so its start-up
		// check finds no connection.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, false));
		AppDriver.open(new Intent(AppDriver.app(), CategoryListActivity.class));
		assertEquals(AppDriver.app().getString(R.string.warning_title_no_network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		AppDriver.tap(BUTTON_NEGATIVE);
	}

	@Test
	public void mainMenuOpensItsScreensAndRemoveHidesLinks() {
		CategoryListActivity home = AppDriver.home();
		ShadowActivity shadow = shadowOf(home);
		// Each item starts one screen. Reading it right after its own click keeps each intent
		// paired with the item that started it.
		int[] items = { R.id.search_radius, R.id.milan_on_facebook, R.id.milan_on_twitter, R.id.feedback_and_support,
				R.id.about_milan_marketplace, R.id.milan_notifications };
		String got = "";
		for (int item : items) {
			shadow.clickMenuItem(item);
			got += opened(shadow) + "\n";
		}
		assertEquals("RadiusSelectActivity null\nWebSiteViewerActivity https://www.facebook.com/bargainbees\n"
				+ "WebSiteViewerActivity https://twitter.com/bargainbees\nandroid.intent.action.SEND support@bargainbees.com\n"
				+ "AboutActivity null\nMilanNotificationsActivity null\n", got);

		// a build whose link strings read "REMOVE"
		Resources res = home.getResources();
		// Replaces the activity's Resources through its mResources field so that only the two
		// page-link strings read REMOVE; every other id still goes to the real resources.
		ReflectionHelpers.setField(home, "mResources", new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.facebook_page_link || id == R.string.twitter_page_link ? "REMOVE" : super.getString(id);
			}
		});
		Menu menu = new RoboMenu(home);
		// Rebuilding the menu with those strings leaves out the two link items, so 4 of the 6
		// remain.
		home.onCreateOptionsMenu(menu);
		assertEquals(4, menu.size());
		assertNull(menu.findItem(R.id.milan_on_facebook));
		assertNull(menu.findItem(R.id.milan_on_twitter));
	}
}
