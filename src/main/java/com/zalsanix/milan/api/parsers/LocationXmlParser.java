/*
 * Parses a document whose root is a single <location> into one Loc, including the offers nested
 * under <offers><offer>. Each direct child of the root is copied as text into the shared Loc by
 * its own end-text callback. Offer fields go into one reused Offer, which is cloned into the Loc's
 * offer list each time an <offer> closes. The listener tree must be fully built before the single
 * Xml.parse call, which drives every callback in document order, and any parse exception reaches
 * the caller.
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

public class LocationXmlParser extends BaseFeedParser {

	/**
	 * Element names are matched exactly and only at the path where each is registered, so the same
	 * name, such as id, is handled separately under the root and under an offer.
	 */
	static final String STATE = "state";
	static final String CITY = "city";
	static final String ID = "id";
	static final String NAME = "name";
	static final String DESCRIPTION = "description";
	static final String FORMATTED_PHONE_NUMBER = "formatted_phone_number";
	static final String LAT = "lat";
	static final String LNG = "lng";
	static final String URL = "url";
	static final String ADDRESS1 = "address1";
	static final String ADDRESS2 = "address2";
	static final String COUNTRY = "country";
	static final String ZIP = "zip";
	static final String CLICK_PRICE = "click_price";
	static final String DISTANCE = "distance";
	static final String ICON = "icon";
	static final String PHOTO = "photo";
	static final String PAYMENT_TYPES = "payment_types";
	static final String HOURS_OF_OPERATION = "hours_of_operation";
	static final String GROUP = "group";
	static final String OFFERS = "offers";
	static final String OFFER = "offer";
	static final String HEADLINE = "headline";
	static final String SUBHEADING = "subheading";
	static final String DETAILS = "details";
	static final String OFFERCODE = "offercode";
	static final String TIME_LEFT = "time_left";
	static final String TZ_VALUE = "tz_value";
	static final String TIMED = "timed";
	static final String ACTIVE_START_DATE = "active_start_date";
	static final String ACTIVE_END_DATE = "active_end_date";
	static final String IMAGEURL = "imageurl";
	static final String UPDATED_AT = "updated_at";
	static final String LOCATION = "location";
	static final String LOCATIONS = "locations";


	/**
	 * All four arguments go to BaseFeedParser, and parse reads from the inherited getInputStream.
	 */
	public LocationXmlParser(String feedUrl, Context context, String login_name, String login_password) {
		super(feedUrl, context, login_name, login_password);
	}

	public Loc parse() throws Exception{

		// One mutable Loc is the target of every root-level callback and is itself the return
		// value, not a copy.
		final Loc currentLoc = new Loc();
		RootElement root = new RootElement(LOCATION);

		// Reused for every offer, so fields that are not reset after an offer carry into the next
		// one.
		final Offer currentOffer = new Offer();
		
		// The offer handler appends to getOffers(), so a list has to be in place before the first
		// </offer> closes.
		currentLoc.setOffers(new ArrayList<Offer>());

		final ArrayList<Loc> locations = new ArrayList<Loc>();

		root.setEndElementListener(new EndElementListener() {
			public void end() {
				locations.add(currentLoc.clone());
				
			}
		});

		// Only an <id> directly under <location> lands here; an <id> inside an offer goes to the
		// offer's handler instead. A repeated element overwrites, leaving the last text.
		root.getChild(ID).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setId(body);
			}
		});

		root.getChild(NAME).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setName(body);
			}
		});

		root.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setDescription(body);
			}
		});

		root.getChild(FORMATTED_PHONE_NUMBER).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setFormatted_phone_number(body);
			}
		});

		// Coordinates arrive as raw element text, and any conversion is left to Loc's setters.
		root.getChild(LAT).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setLat(body);
			}
		});

		root.getChild(LNG).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setLng(body);
			}
		});

		root.getChild(URL).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setUrl(body);
			}
		});

		root.getChild(ADDRESS1).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setAddress1(body);
			}
		});

		root.getChild(ADDRESS2).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setAddress2(body);
			}
		});

		root.getChild(CITY).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setCity(body);
			}
		});

		root.getChild(STATE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setState(body);
			}
		});

		root.getChild(COUNTRY).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setCountry(body);
			}
		});

		root.getChild(ZIP).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setZip(body);
			}
		});

		root.getChild(CLICK_PRICE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setClick_price(body);
			}
		});

		root.getChild(DISTANCE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setDistance(body);
			}
		});

		root.getChild(ICON).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setIcon(body);
			}
		});

		root.getChild(PHOTO).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setPhoto(body);
			}
		});

		root.getChild(PAYMENT_TYPES).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setPayment_types(body);
			}
		});

		root.getChild(HOURS_OF_OPERATION).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setHours_of_operation(body);
			}
		});

		root.getChild(GROUP).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentLoc.setGroup(body);
			}
		});

		// Offers are recognised only as <offer> directly inside <offers> directly inside
		// <location>; offers anywhere else are ignored.
		Element offers = root.getChild(OFFERS);

		Element offer = offers.getChild(OFFER);
		
		offer.setEndElementListener(new EndElementListener(){
			public void end() {
				// The clone is taken before the resets so the appended entry keeps this offer's
				// subheading, details and imageurl.
				currentLoc.getOffers().add(currentOffer.clone());
				// Only these three fields are cleared. Example: offer 1 has offercode X and
				// details D, and offer 2 has neither, so offer 2 is stored with offercode X and
				// null details.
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



		// time_left, tz_value and timed are read only by this single-location parser;
		// LocationsXmlParser does not register them.
		offer.getChild(TIME_LEFT).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentOffer.setTime_left(body);
			}
		});

		offer.getChild(TZ_VALUE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentOffer.setTz_value(body);
			}
		});

		offer.getChild(TIMED).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentOffer.setTimed(body);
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


		// Callbacks fire as each element closes, so by the time an <offer> closes, its own
		// children have already been stored in currentOffer.
		try {
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			// Errors are rethrown unchanged, so on failure no partly filled Loc is returned.
			throw e;  
		}
		return currentLoc;
	}


}
