/*
 * Opens LocationShowActivity the way the list screens do. The location XML is parsed into a Loc
 * with LocationXmlParser and passed under the LOC extra. The tests then check the shown fields and
 * which activity each control starts. show calls AppDriver.server() before parsing so the URL
 * built from the release root resource gets an answer. click presses a view, asserts the class of
 * the activity started next, and hands the intent back for extra checks. Location 101 has every
 * field. Locations 104 and 110 lack a website, a description, a photo or offers.
 */
package com.zalsanix.milan.ui.activity.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.api.parsers.LocationXmlParser;
import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.api.pojo.Offer;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.activity.feedback.FeedbackActivity;
import com.zalsanix.milan.ui.activity.map.LocationsMapActivity;
import com.zalsanix.milan.ui.activity.offer.OfferShowActivity;
import com.zalsanix.milan.ui.activity.photo.PhotoShareActivity;
import com.zalsanix.milan.ui.activity.web.WebSiteViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationShowActivityTest {

	/**
	 * Extra key used both to open LocationShowActivity and to read the Loc that the photo and
	 * feedback screens receive.
	 */
	public static final String LOC = "com.zalsanix.milan.api.pojos.Loc";

	/** The stand-in's location as MilanOfferLocationTask reads it, opened the way the list screens open it. */
	public static LocationShowActivity show(int id) throws Exception {
		AppDriver.server();
		Application app = AppDriver.app();
		// The parser fetches with the login name and password taken from the configurable string
		// resources.
		Loc loc = new LocationXmlParser(app.getString(R.string.app_root_url_release) + "/locations/" + id + ".xml", app,
				app.getString(R.string.configurable_login_name), app.getString(R.string.configurable_login_password)).parse();
		return AppDriver.open(new Intent(app, LocationShowActivity.class).putExtra(LOC, loc));
	}

	/**
	 * Returns the started intent so callers can also assert on its extras.
	 */
	static Intent click(Activity a, int id, Class<?> to) {
		a.findViewById(id).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(to.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void showsThePlaceItsOffersAndWhatItsButtonsOpen() throws Exception {
		LocationShowActivity show = show(101);
		assertEquals("Amsterdam, Noord-Holland 1016 GV", ((TextView) show.findViewById(R.id.locshow_citystatezip)).getText().toString());
		((ListView) show.findViewById(R.id.locshow_offerlistview)).performItemClick(null, 1, 1);
		Intent offer = shadowOf(show).getNextStartedActivity();
		assertEquals(OfferShowActivity.class.getName(), offer.getComponent().getClassName());
		// Row 1 is the second offer. It reaches OfferShowActivity as a Serializable extra, not a
		// Parcelable.
		assertEquals("Free Apple Pie", ((Offer) offer.getSerializableExtra("com.zalsanix.milan.api.pojos.Offer")).getHeadline());
		assertEquals("http://example.com/grachtenhuis", click(show, R.id.locshow_button_website, WebSiteViewerActivity.class).getStringExtra("url"));
		show.findViewById(R.id.locshow_phonenumber).performClick();
		Intent call = shadowOf(show).getNextStartedActivity();
		// The tel: URI keeps the phone number as displayed, parentheses and spaces included.
		assertEquals(Intent.ACTION_CALL + " tel:(020) 624 1101", call.getAction() + " " + call.getData());
		show.findViewById(R.id.locshow_button_about).performClick();
		// The about dialog puts the hours lines first and the description after them, separated by
		// newlines.
		assertEquals("Hours:\nMon-Fri 11:00-23:00\nSat-Sun 10:00-24:00\nDutch classics by the water, with a terrace on the Prinsengracht.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Intent map = click(show, R.id.locshow_button_mapit, LocationsMapActivity.class);
		// The map receives a one-element list holding this Loc under the m_locs extra.
		assertEquals("Grachtenhuis Eetcafe", ((Loc) map.getParcelableArrayListExtra("com.zalsanix.milan.m_locs").get(0)).getName());
		// The photo and feedback screens get the same Loc under the LOC key, checked here by its
		// id.
		assertEquals(101, ((Loc) click(show, R.id.header_button_photo, PhotoShareActivity.class).getParcelableExtra(LOC)).getId());
		assertEquals(101, ((Loc) click(show, R.id.header_button_feedback, FeedbackActivity.class).getParcelableExtra(LOC)).getId());
	}

	@Test
	public void aPlaceWithoutWebsiteDescriptionPhotoOrOffersLeavesThoseOut() throws Exception {
		LocationShowActivity show = show(104);
		for (int id : new int[] { R.id.locshow_button_website, R.id.locshow_button_about }) {
			// Without a website or description, the two buttons are disabled and drawn in the grey
			// text colour asserted below.
			assertFalse(show.findViewById(id).isEnabled());
			assertEquals(0xffbcbcbc, ((TextView) show.findViewById(id)).getCurrentTextColor());
		}
		// No photo means no image loader is created at all.
		assertNull(show.imageLoader);
		show = show(110);
		// With no offers the list view gets no adapter, not an empty one.
		assertNull(((ListView) show.findViewById(R.id.locshow_offerlistview)).getAdapter());
	}
}
