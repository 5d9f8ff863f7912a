/*
 * Checks parcelling of Offer, Loc and Category, and the ordering and date setters of Offer, under
 * Robolectric. A parcel round trip counts as lossless when the Java serialization bytes of the
 * original and the copy match, so every serialized field must come back through the parcel.
 * Sorting and date parsing are checked with small offers built by hand.
 */
package com.zalsanix.milan.api.pojo;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfferTest {

	/**
	 * Writes the item into a fresh Parcel and rewinds it to position 0 so that the creator reads
	 * from the start, then rebuilds the item. Without the rewind, the read would begin after the
	 * written data.
	 */
	private static <T extends Parcelable> T copy(T item, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return creator.createFromParcel(parcel);
	}

	/**
	 * Java-serializes the item so that two objects can be compared field by field as byte arrays.
	 * The item must be Serializable, or writeObject throws.
	 */
	private static byte[] bytes(Object item) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ObjectOutputStream(out).writeObject(item);
		return out.toByteArray();
	}

	private static Offer offer(String headline, String subheading) {
		Offer offer = new Offer();
		offer.setHeadline(headline);
		offer.setSubheading(subheading);
		return offer;
	}

	@Test
	public void parcelsKeepEveryField() throws Exception {
		Offer offer = offer("Free Apple Pie", "With any coffee");
		offer.setId("1002");
		offer.setDetails("A slice");
		offer.setOffercode("PIE");
		offer.setTime_left("3 hours 2 minutes");
		offer.setTz_value("Europe/Amsterdam");
		offer.setTimed("true");
		offer.setActive_start_date("2024-05-01");
		offer.setActive_end_date("2024-05-31");
		offer.setImageurl("/images/offer-food.png");
		offer.setLocation_id("101");
		offer.setLocation_name("Grachtenhuis Eetcafe");
		offer.setLocation_lat("52.3752");
		offer.setLocation_lng("4.8840");
		offer.setLocation_click_price("0.25");
		offer.setCategory_id("1");
		assertArrayEquals(bytes(offer), bytes(copy(offer, Offer.CREATOR)));
		// A copy taken while updated_at is unset keeps it null. The byte comparison is then
		// repeated after it is set, so the field is checked both empty and filled.
		assertNull(copy(offer, Offer.CREATOR).getUpdated_at());
		offer.setUpdated_at("2024-05-02 10:30:00");
		assertArrayEquals(bytes(offer), bytes(copy(offer, Offer.CREATOR)));

		Loc loc = new Loc();
		loc.setId("101");
		loc.setName("Grachtenhuis Eetcafe");
		loc.setHours_of_operation("Mon-Fri 11:00-23:00");
		// The second offer has a null subheading, so the copied list must carry nulls through as
		// well.
		loc.setOffers(new ArrayList<Offer>(Arrays.asList(offer, offer("Two Dutch Stews for One", null))));
		Loc locCopy = copy(loc, Loc.CREATOR);
		assertEquals("101 Grachtenhuis Eetcafe Mon-Fri 11:00-23:00", locCopy.getId() + " " + locCopy.getName() + " " + locCopy.getHours_of_operation());
		assertArrayEquals(bytes(loc.getOffers()), bytes(locCopy.getOffers()));

		Category shopping = new Category();
		shopping.setId("2");
		shopping.setName("Shopping");
		shopping.setDisplay_order("2");
		shopping.getChildren().add(new Category());
		shopping.getChildren().get(0).setName("Fashion");
		shopping.getChildren().get(0).setParent_id("2");
		Category copied = copy(shopping, Category.CREATOR);
		// A Category prints as its name and its child list prints as [Fashion], so this one string
		// shows that the id, display order, children and the child's parent_id all came through
		// the parcel.
		assertEquals("2 Shopping 2 [Fashion] 2", copied.getId() + " " + copied + " " + copied.getDisplay_order() + " "
				+ copied.getChildren() + " " + copied.getChildren().get(0).getParent_id());
	}

	@Test
	public void offersSortDescendingAndDatesParse() {
		List<Offer> offers = Arrays.asList(offer("B", null), offer("C", "x"), offer("A", "y"));
		Collections.sort(offers);
		// Sorting is by headline, descending (C, B, A). toString joins headline and subheading
		// with a newline and prints a null subheading as empty.
		assertEquals("[C\nx, B\n, A\ny]", offers.toString());
		assertEquals(1, offers.get(0).compareTo(null));

		Offer offer = new Offer();
		offer.setActive_start_date("2024-05-01");
		offer.setActive_end_date("2024-05-31");
		// May 1 to May 31 is 30 days. The delta allows up to one hour either way, which covers a
		// daylight-saving change in the default zone.
		assertEquals(30L * 24 * 3600000, offer.getActive_end_date().getTime() - offer.getActive_start_date().getTime(), 3600000);
		try {
			// updated_at needs a time as well as a date, so a date-only value must throw a
			// RuntimeException.
			offer.setUpdated_at("2024-05-01");
			fail("a date without its time is refused");
		} catch (RuntimeException expected) {
		}
	}
}
