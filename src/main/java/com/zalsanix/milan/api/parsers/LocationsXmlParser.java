/*
 * Parses a <locations> feed into a list of Loc objects, one per <location> child, each carrying
 * its offers. One mutable Loc and one mutable Offer collect element text. Closing an <offer>
 * stamps it with the requested category id and the current location's name, then clones it into
 * the Loc's list. Closing a <location> clones the Loc into the result and resets part of it. The
 * category id passed to parse is kept in a field so the offer callback can read it, and parse
 * exceptions propagate to the caller.
 */
package com.zalsanix.milan.api.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.api.pojo.Offer;

import java.util.ArrayList;

public class LocationsXmlParser extends BaseFeedParser {

	static private final String STATE = "state";
	static private final String CITY = "city";
	static private final String ID = "id";
	static private final String NAME = "name";
	static private final String DESCRIPTION = "description";
	static private final String FORMATTED_PHONE_NUMBER = "formatted_phone_number";
	static private final String LAT = "lat";
	static private final String LNG = "lng";
	static private final String URL = "url";
	static private final String ADDRESS1 = "address1";
	static private final String ADDRESS2 = "address2";
	static private final String COUNTRY = "country";
	static private final String ZIP = "zip";
	static private final String CLICK_PRICE = "click_price";
	static private final String DISTANCE = "distance";
	static private final String ICON = "icon";
	static private final String PHOTO = "photo";
	static private final String PAYMENT_TYPES = "payment_types";
	static private final String HOURS_OF_OPERATION = "hours_of_operation";
	static private final String GROUP = "group";
	static private final String OFFERS = "offers";
	static private final String OFFER = "offer";
	static private final String HEADLINE = "headline";
	static private final String SUBHEADING = "subheading";
	static private final String DETAILS = "details";
	static private final String OFFERCODE = "offercode";
	static private final String ACTIVE_START_DATE = "active_start_date";
	static private final String ACTIVE_END_DATE = "active_end_date";
	static private final String IMAGEURL = "imageurl";
	static private final String UPDATED_AT = "updated_at";
	static private final String LOCATION = "location";
	static private final String LOCATIONS = "locations";

	/**
	 * Set at the start of every parse call and read only by the offer end handler, which copies it
	 * into each offer.
	 */
	private int currentCategoryId;

	public LocationsXmlParser(String feedUrl, Context context, String login_name, String login_password) {
		super(feedUrl, context, login_name, login_password);
	}

	/**
	 * Returns the cloned locations in document order; an empty <locations> root yields an empty
	 * list.
	 */
	public ArrayList<Loc> parse(int category_id) throws Exception{
		
		currentCategoryId = category_id;

		// Shared across all locations. Fields other than offers, description and address1 are not
		// reset, so a location missing <formatted_phone_number> keeps the previous location's
		// value.
		final Loc currentLoc = new Loc();
		RootElement root = new RootElement(LOCATIONS);

		// Never reset between locations, so offer fields persist from the last offer of one
		// location into the first offer of the next, unless overwritten or among the three cleared
		// fields.
		final Offer currentOffer = new Offer();

		currentLoc.setOffers(new ArrayList<Offer>());

		final ArrayList<Loc> locations = new ArrayList<Loc>();

		Element location = root.getChild(LOCATION);

		location.setEndElementListener(new EndElementListener() {
			public void end() {
				locations.add(currentLoc.clone());
				// A fresh list is installed after cloning so the next location's offers start
				// empty instead of piling onto the same list object.
				currentLoc.setOffers(new ArrayList<Offer>());
				// Example: location 1 has a description and location 2 has none, so location 2 is
				// stored with a null description rather than location 1's text.
				currentLoc.setDescription(null);
				currentLoc.setAddress1(null);
			}
		});

		// Registered on <location>, not the root, so only children of each <location> element
		// match.
		location.getChild(ID).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setId(body);
			}
		});

		location.getChild(NAME).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setName(body);
			}
		});

		location.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setDescription(body);
			}
		});

		location.getChild(FORMATTED_PHONE_NUMBER).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setFormatted_phone_number(body);
			}
		});

		location.getChild(LAT).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setLat(body);
			}
		});

		location.getChild(LNG).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setLng(body);
			}
		});

		location.getChild(URL).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setUrl(body);
			}
		});

		location.getChild(ADDRESS1).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setAddress1(body);
			}
		});

		location.getChild(ADDRESS2).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setAddress2(body);
			}
		});

		location.getChild(CITY).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setCity(body);
			}
		});

		location.getChild(STATE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setState(body);
			}
		});

		location.getChild(COUNTRY).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setCountry(body);
			}
		});

		location.getChild(ZIP).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setZip(body);
			}
		});

		location.getChild(CLICK_PRICE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setClick_price(body);
			}
		});

		location.getChild(DISTANCE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setDistance(body);
			}
		});

		location.getChild(ICON).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setIcon(body);
			}
		});

		location.getChild(PHOTO).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setPhoto(body);
			}
		});

		location.getChild(PAYMENT_TYPES).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setPayment_types(body);
			}
		});

		location.getChild(HOURS_OF_OPERATION).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setHours_of_operation(body);
			}
		});

		location.getChild(GROUP).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setGroup(body);
			}
		});

		// Offers match only at <locations>/<location>/<offers>/<offer>.
		Element offers = location.getChild(OFFERS);

		Element offer = offers.getChild(OFFER);

		offer.setEndElementListener(new EndElementListener(){
			public void end() {
				// The category id comes from the parse argument, not from the feed, so every offer
				// in one call gets the same value.
				currentOffer.setCategory_id(currentCategoryId);
				// Reads the name stored so far: if <offers> comes before <name> inside a
				// <location>, the offer is stamped with the previous location's name.
				currentOffer.setLocation_name(currentLoc.getName());
				// Cloned after the two stamps above so the stored copy carries them.
				currentLoc.getOffers().add(currentOffer.clone());
				// Only subheading, details and imageurl are cleared; offercode, the dates and the
				// rest carry over to a later offer that omits them.
				currentOffer.setSubheading(null);
				currentOffer.setDetails(null);
				currentOffer.setImageurl(null);
			}
		});

		offer.getChild(ID).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentOffer.setId(body);
			}
		});


		offer.getChild(HEADLINE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentOffer.setHeadline(body);
			}
		});


		offer.getChild(DETAILS).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentOffer.setDetails(body);
			}
		});


		offer.getChild(SUBHEADING).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentOffer.setSubheading(body);
			}
		});

		offer.getChild(OFFERCODE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentOffer.setOffercode(body);
			}
		});

		offer.getChild(ACTIVE_START_DATE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentOffer.setActive_start_date(body);
			}
		});

		offer.getChild(ACTIVE_END_DATE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentOffer.setActive_end_date(body);
			}
		});

		offer.getChild(IMAGEURL).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentOffer.setImageurl(body);
			}
		});

		offer.getChild(UPDATED_AT).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentOffer.setUpdated_at(body);
			}
		});


		// Handlers fire in document order as elements close. Each <offer>'s children are therefore
		// stored before its end handler clones it, and each offer is added before its <location>
		// closes.
		try {
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			// Errors are rethrown as they are, and the partly built list is discarded rather than
			// returned.
			throw e;  
		}
		return locations;
	}


}
