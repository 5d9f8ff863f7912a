/*
 * Drives LocationsListActivity and provides helpers that other list tests import, such as post and
 * text. A category loads ten rows per page into a container inside a scroll view, and scrolling to
 * the bottom fetches the next page. Pages are cached under a key such as "0~1" with their page
 * number, so reopening shows the cached rows and refresh starts again from page one. Local Buzz
 * shows an info panel and posts a click; a screen that cannot build its URL or finds no places
 * closes with a toast.
 */
package com.zalsanix.milan.ui.activity.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.api.managers.LocationsListsCacheManager;
import com.zalsanix.milan.api.pojo.Category;
import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.api.taskrunners.MilanTaskRunnerManager;
import com.zalsanix.milan.ui.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.MarketplaceServer;

@RunWith(RobolectricTestRunner.class)
public class LocationsListActivityTest {

	/**
	 * Taps home row i at position i + 1 to skip the header, then returns the activity that the tap
	 * started.
	 */
	static LocationsListActivity open(CategoryListActivity home, int i) {
		home.getListView().performItemClick(null, i + 1, i);
		return AppDriver.follow(home);
	}

	static ViewGroup rows(Activity a, final int n) {
		final ViewGroup rows = a.findViewById(R.id.lyList);
		// Requires both the exact row count and no locations load still running, so a count that
		// happens to match partway through a load is not accepted.
		AppDriver.until(n + " rows", 20, () -> rows.getChildCount() == n && !MilanTaskRunnerManager.getInstance(AppDriver.app()).isLoadingLocationsList());
		return rows;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Sends each action as its own MotionEvent at (0,0), in the order given.
	 */
	static void touch(View v, int... actions) {
		for (int action : actions) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		}
	}

	static void scrollToBottom(Activity a) {
		View list = a.findViewById(R.id.svList);
		// Scrolls so the bottom of the row container meets the bottom of the view. For example, a
		// container bottom of 1200 in a view 800 high scrolls to y = 400. A move event follows the
		// jump.
		list.scrollTo(0, a.findViewById(R.id.lyList).getBottom() - list.getHeight());
		touch(list, MotionEvent.ACTION_MOVE);
	}

	public static Map<String, String> post(final MarketplaceServer server, final String path) {
		// Waits until exactly one post has reached the path, then returns its form values. If a
		// second post arrives first, the wait never succeeds.
		AppDriver.until(path, 20, () -> server.posts(path).size() == 1);
		return server.posts(path).get(0);
	}

	@Test
	public void listScreensLoadTheBannerOfTheirCategory() {
		CategoryListActivity home = AppDriver.home();
		banner(home, "Buzz around town");
		banner(open(home, 3), "Food week");
	}

	static void banner(Activity a, final String text) {
		final WebView view = a.findViewById(R.id.bannerAds);
		// Waits for the banner WebView's first loadDataWithBaseURL call, then expects the view to
		// be visible and its HTML to contain the given text.
		AppDriver.until(text, 20, () -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(true, shadowOf(view).getLastLoadDataWithBaseURL().data.contains(text));
	}

	@Test
	public void categoryPagesAreCachedResumedAndRefreshed() {
		CategoryListActivity home = AppDriver.home();
		MarketplaceServer server = AppDriver.server();
		assertEquals("Food & Drink", home.getListAdapter().getItem(3).toString());
		LocationsListActivity list = open(home, 3);
		// The first page holds 10 rows. The first place shows a deal icon, and the ninth keeps
		// that slot invisible.
		ViewGroup rows = rows(list, 10);
		final View first = rows.getChildAt(0);
		assertEquals("Dam Pannenkoekenhuis", text(first, R.id.toptext));
		assertEquals("0.07 mi", text(first, R.id.distance));
		assertEquals(View.VISIBLE, first.findViewById(R.id.ivDeal).getVisibility());
		assertEquals("Vondelpark Theehuis", text(rows.getChildAt(8), R.id.toptext));
		assertEquals(View.INVISIBLE, rows.getChildAt(8).findViewById(R.id.ivDeal).getVisibility());
		// Waits until the icon image has arrived, judged by the colour of one pixel in its bitmap.
		AppDriver.until("the icon", 20, () -> ((BitmapDrawable) ((ImageView) first.findViewById(R.id.icon)).getDrawable()).getBitmap().getPixel(1, 1) == 0xffe67e22);
		scrollToBottom(list);
		// The second page adds only 2 rows and is the last one, which the "End of list." toast
		// shows; the cache records page 2 for this category.
		rows(list, 12);
		assertEquals("End of list.", ShadowToast.getTextOfLatestToast());
		LocationsListsCacheManager cache = LocationsListsCacheManager.getInstance();
		assertEquals(2, cache.getLocationListPageNumber("0~1"));

		// Reopening shows all 12 cached rows at once and posts a single location-views record
		// listing all 12 ids.
		list = open(home, 3);
		rows = rows(list, 12);
		assertEquals(12, post(server, "/api/brand/location_views/bulk_create.xml").get("location_ids").split(",").length);
		// Scrolling again loads nothing more, and the cache still holds 12.
		scrollToBottom(list);
		rows(list, 12);
		assertEquals(12, cache.getLocationsList("0~1").size());

		// Refresh goes back to page 1 with 10 rows and resets the cached page number.
		list.findViewById(R.id.header_button_refresh).performClick();
		rows(list, 10);
		assertEquals(1, cache.getLocationListPageNumber("0~1"));

		// categories reloaded (as after a new radius) while the list is open: its rows stay and the next page adds to them
		final MilanTaskRunnerManager tasks = MilanTaskRunnerManager.getInstance(AppDriver.app());
		// Reloads the categories with no listener and waits for the reload to end. Scrolling must
		// then still reach 12 rows, so this list's paging survives the reload.
		tasks.startGetCategories(null);
		AppDriver.until("the categories", 30, () -> !tasks.isLoadCategoriesRunning());
		scrollToBottom(list);
		rows(list, 12);
	}

	@Test
	public void localBuzzShowsItsInfoAndOpensTheTouchedLocation() {
		CategoryListActivity home = AppDriver.home();
		MarketplaceServer server = AppDriver.server();
		LocationsListActivity buzz = open(home, 2);
		ViewGroup rows = rows(buzz, 3);
		View info = buzz.findViewById(R.id.svBuzzInfo);
		// Local Buzz has no banner, so the banner view is gone.
		assertEquals(View.GONE, buzz.findViewById(R.id.bannerAds).getVisibility());
		buzz.findViewById(R.id.btnBuzzInfo).performClick();
		assertEquals(View.VISIBLE, info.getVisibility());
		// Back first closes the info panel and leaves the screen open.
		buzz.onBackPressed();
		assertEquals(View.GONE, info.getVisibility());
		assertFalse(buzz.isFinishing());

		// A down followed by an up on the first row counts as a tap. It starts the location screen
		// with the Loc parcelled in the intent and posts a click at rate 0.35.
		touch(rows.getChildAt(0), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		Loc loc = shadowOf(buzz).getNextStartedActivity().getParcelableExtra("com.zalsanix.milan.api.pojos.Loc");
		assertEquals("Java Island Visrestaurant", loc.getName());
		Map<String, String> click = post(server, "/api/brand/location_clicks.xml");
		assertEquals("107 -3 1 0.35", click.get("location_id") + " " + click.get("category_id") + " " + click.get("campaign_id") + " " + click.get("rate"));
	}

	@Test
	public void aFailedOrEmptyFirstPageEndsTheScreen() {
		// Starts the server but gives no fix, so the first open cannot build its URL.
		AppDriver.server();
		Category food = new Category();
		food.setId(1);
		food.setName("Food & Drink");
		Intent intent = new Intent(AppDriver.app(), LocationsListActivity.class).putExtra("com.zalsanix.milan.api.pojo.Category", food);
		ends(intent); // no fix yet: the URL can't be made
		AppDriver.fix(40.7128, -74.0060);
		// After a fix at 40.7128, -74.0060, waits for the categories to finish, so the second open
		// reaches the server and gets an empty first page.
		AppDriver.until("the categories", 30, () -> !MilanTaskRunnerManager.getInstance(AppDriver.app()).isLoadCategoriesRunning());
		ends(intent); // no place near
	}

	static void ends(Intent intent) {
		// Clears earlier toasts so that the check sees only this screen's toast.
		ShadowToast.reset();
		final Activity a = AppDriver.open(intent);
		AppDriver.until("the end", 20, () -> a.isFinishing());
		assertEquals("Sorry, no Locations found.", ShadowToast.getTextOfLatestToast());
	}
}
