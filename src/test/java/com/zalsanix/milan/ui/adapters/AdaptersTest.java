/*
 * Builds rows straight from three adapters' getView, with a plain Activity and ListView as parent,
 * and compares what the rows show. The offer distance comes from the location fix that AppDriver
 * sets, so the test waits for LocationLoader to hold it before any offer row is built.
 */
package com.zalsanix.milan.ui.adapters;

import static com.zalsanix.bargainbees.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsanix.milan.api.location.LocationLoader;
import com.zalsanix.milan.api.pojo.Category;
import com.zalsanix.milan.api.pojo.Offer;
import com.zalsanix.milan.api.utils.LocationUtil;
import com.zalsanix.milan.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	/**
	 * Null for a hidden or gone view, so a check can tell a field that is not shown from one that
	 * is empty.
	 */
	private static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void rowsBindTheItems() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ListView list = new ListView(activity);
		LocationLoader loader = LocationLoader.getInstance(app());
		fix(LAT, LNG);
		until("the fix", 5, () -> loader.getRealLocation() != null);

		Category buzz = new Category(), plain = new Category();
		// Only the category with id -3 is expected to show its image; the second keeps the default
		// id and must hide it.
		buzz.setId(-3);
		buzz.setName("Local Buzz");
		plain.setName("Automotive");
		CategoryListItemAdapter categories = new CategoryListItemAdapter(activity, 0, Arrays.asList(buzz, plain));
		View row = categories.getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.category_image).getVisibility());
		// Passing the row back as convertView must reuse it, so the second bind also has to hide
		// the image the first one showed.
		assertSame(row, categories.getView(1, row, list));
		assertEquals("Automotive", text(row, R.id.category_text));
		assertEquals(View.GONE, row.findViewById(R.id.category_image).getVisibility());

		// Utrecht is 35.11 km from the fix: unit_small "mi" shows it in miles
		Offer timed = new Offer(), plainOffer = new Offer();
		timed.setHeadline("Free Apple Pie");
		timed.setLocation_name("Grachtenhuis Eetcafe");
		timed.setLocation_lat(52.0907f);
		timed.setLocation_lng(5.1214f);
		timed.setTimed("true");
		timed.setTime_left("3 hours 2 minutes");
		plainOffer.setHeadline("Kids Eat Free");
		plainOffer.setSubheading("One child per adult");
		// 35.11 km divided by 1.609344 km per mile is 21.816, shown as 21.82 mi in the row below.
		assertEquals(35.11, LocationUtil.getDistanceInKilometersToPoint(52.0907f, 5.1214f, activity), 0.01);
		ArrayList<Offer> offers = new ArrayList<Offer>(Arrays.asList(timed, plainOffer));
		row = new OfferAdapter(activity, 0, offers).getView(0, null, list);
		assertEquals("Free Apple Pie|Grachtenhuis Eetcafe|21.82 mi",
				text(row, R.id.toptext) + "|" + text(row, R.id.bottomtext) + "|" + text(row, R.id.distance));

		LimitedTimeOfferAdapter limited = new LimitedTimeOfferAdapter(activity, 0, offers);
		assertEquals("3 hours 2 minutes", text(limited.getView(0, null, list), R.id.timeleftvalue));
		row = limited.getView(1, null, list);
		// Only the first offer was set timed, so the other gets a row without the time-left view
		// at all.
		assertNull(row.findViewById(R.id.timeleftvalue));
		assertEquals("Kids Eat Free|One child per adult", text(row, R.id.toptext) + "|" + text(row, R.id.bottomtext));
		// With the extra argument true, the row keeps the time left but leaves the distance
		// hidden.
		row = new LimitedTimeOfferAdapter(activity, 0, offers, true).getView(0, null, list);
		assertNull(text(row, R.id.distance));
		assertEquals("3 hours 2 minutes", text(row, R.id.timeleftvalue));
	}
}
