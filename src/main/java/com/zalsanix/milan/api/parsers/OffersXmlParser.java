/*
 * Turns an XML feed of offers into a list of Offer objects, reading the bytes from the stream that
 * BaseFeedParser's getInputStream supplies and using Android's SAX element-listener API. One
 * mutable Offer is filled in by per-tag text listeners as each child element closes. When an offer
 * element ends, a clone of it is added to the result. All listeners must be registered on the root
 * before Xml.parse runs, because parsing fires the callbacks synchronously on the calling thread.
 */
package com.zalsanix.milan.api.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.zalsanix.milan.api.pojo.Offer;

import java.util.ArrayList;

public class OffersXmlParser extends BaseFeedParser {

	// names of the XML tags

	private static final String OFFERS = "offers";
	private static final String OFFER = "offer";
	private static final String ID = "id";
	private static final String HEADLINE = "headline";
	private static final String DETAILS = "details";
	private static final String SUBHEADING = "subheading";
	private static final String OFFERCODE = "offercode";
	private static final String TIME_LEFT = "time_left";
	private static final String TZ_VALUE = "tz_value";
	private static final String TIMED = "timed";
	private static final String ACTIVE_START_DATE = "active_start_date";
	private static final String ACTIVE_END_DATE = "active_end_date";
	private static final String IMAGEURL = "imageurl";
	private static final String UPDATED_AT = "updated_at";
	private static final String LOCATION_ID = "location_id";
	private static final String LOCATION_NAME = "location_name";
	private static final String LAT = "lat";
	private static final String LNG = "lng";
	private static final String CLICK_PRICE = "click_price";

	public OffersXmlParser(String feedUrl, Context context,
			String loginName, String loginPassword) {
		super(feedUrl, context, loginName, loginPassword);
	}

	/**
	 * Only offer elements that sit directly under the offers root, and their direct children, are
	 * matched; other tags are ignored. Offers come back in document order, and any reading or
	 * parsing error ends the call with no list returned.
	 */
	public ArrayList<Offer> parse() throws Exception {
		// This one object is shared by every listener and reused for each offer, so it must be
		// cloned on end; without the clone every list entry would be the same object holding the
		// last offer's values.
		final Offer currentOffer = new Offer();
		final ArrayList<Offer> offers = new ArrayList<Offer>();
		RootElement root = new RootElement(OFFERS);
		Element offer = root.getChild(OFFER);
		offer.setEndElementListener(new EndElementListener() {
			public void end() {
				// The clone is shallow, but the setters replace Date fields with newly parsed
				// objects instead of mutating them, so later offers don't change entries already
				// in the list.
				offers.add(currentOffer.clone());
				// clear optional fields so they don't carry over to the next offer
				currentOffer.setSubheading(null);
				// Every other field keeps the previous offer's value when the next offer omits its
				// tag.
				currentOffer.setDetails(null);
				currentOffer.setImageurl(null);
			}
		});

		// setId(String) parses an integer, so id text of 42 stores 42. Non-numeric text throws a
		// RuntimeException out of the listener, which aborts the whole parse.
		offer.getChild(ID).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentOffer.setId(body);
			}
		});
		offer.getChild(HEADLINE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentOffer.setHeadline(body);
			}
		});
		offer.getChild(DETAILS).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentOffer.setDetails(body);
			}
		});
		offer.getChild(SUBHEADING).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentOffer.setSubheading(body);
			}
		});
		offer.getChild(OFFERCODE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentOffer.setOffercode(body);
			}
		});
		offer.getChild(TIME_LEFT).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentOffer.setTime_left(body);
			}
		});
		offer.getChild(TZ_VALUE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentOffer.setTz_value(body);
			}
		});
		offer.getChild(TIMED).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentOffer.setTimed(body);
			}
		});
		// Start and end dates must fit the yyyy-MM-dd pattern; updated_at below needs the full
		// date-and-time pattern.
		offer.getChild(ACTIVE_START_DATE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentOffer.setActive_start_date(body);
			}
		});
		offer.getChild(ACTIVE_END_DATE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentOffer.setActive_end_date(body);
			}
		});
		offer.getChild(IMAGEURL).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentOffer.setImageurl(body);
			}
		});
		offer.getChild(UPDATED_AT).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentOffer.setUpdated_at(body);
			}
		});
		offer.getChild(LOCATION_ID).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentOffer.setLocation_id(body);
			}
		});
		offer.getChild(LOCATION_NAME).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentOffer.setLocation_name(body);
			}
		});
		// The lat, lng and click_price tags land in the location_lat, location_lng and
		// location_click_price float fields.
		offer.getChild(LAT).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentOffer.setLocation_lat(body);
			}
		});
		offer.getChild(LNG).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentOffer.setLocation_lng(body);
			}
		});
		// No tag maps to category_id, so every parsed offer keeps that field's default of 0.
		offer.getChild(CLICK_PRICE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentOffer.setLocation_click_price(body);
			}
		});



		try {			
			// The stream is decoded as UTF-8 and fed to the root's ContentHandler. The catch
			// rethrows the original exception unchanged.
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8,
			root.getContentHandler());
		}
		catch(Exception e) {
			throw e;		}
		return offers;		
	}
}
