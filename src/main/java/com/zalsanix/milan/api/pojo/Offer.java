/*
 * Models one offer record filled in from feed text. The String setters parse integers, floats and
 * dates into typed fields and rethrow parse failures as RuntimeException. Identity rests on the
 * text shown to users: equals, hashCode and compareTo all go through toString, which joins
 * headline and subheading. Offers are cloneable, so a parser can reuse one as a scratch object,
 * and they pass between Android components as a Parcelable, with writeToParcel and the private
 * Parcel constructor keeping the same field order.
 */
package com.zalsanix.milan.api.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Offer implements Comparable<Offer>,Cloneable,Parcelable,Serializable {
	private static final long serialVersionUID = 1772425049654511913L;

	/**
	 * FORMATTER reads full timestamps for updated_at, and OFFER_DATE_FORMAT reads date-only values
	 * for the active start and end dates. Both use the default locale and time zone.
	 */
	static SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static SimpleDateFormat OFFER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Android looks up this static CREATOR to rebuild offers from a Parcel; newArray lets it
	 * allocate typed arrays.
	 */
	public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>(){
		public Offer createFromParcel(Parcel in) {
			return new Offer(in);
		}

		public Offer[] newArray(int size) {
			return new Offer[size];
		}

	};
	private int id;
	private String headline;
	private String details;
	private String subheading;
	private String offercode;
	private String time_left;
	private String tz_value;
	private String timed;
	private Date active_start_date;
	private Date active_end_date;
	private String imageurl;
	private Date updated_at;
	private int location_id;
	private String location_name;
	private float location_lat;
	private float location_lng;
	private float location_click_price;
	private int category_id;

	public Offer() {
		super();
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setId(String Id) {
		try {
			// Integer.parseInt rejects null and any surrounding spaces, so " 7" throws; the
			// NumberFormatException is wrapped unchecked.
			this.id = Integer.parseInt(Id);
		} catch (NumberFormatException e) {
			throw new RuntimeException(e);
		}
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getSubheading() {
		return subheading;
	}

	public void setSubheading(String subheading) {
		this.subheading = subheading;
	}

	public String getOffercode() {
		return offercode;
	}

	public void setOffercode(String offercode) {
		this.offercode = offercode;
	}

	public Date getActive_start_date() {
		return active_start_date;
	}

	public void setActive_start_date(Date activeStartDate) {
		active_start_date = activeStartDate;
	}

	public void setActive_start_date(String activeStartDate) {
		try {
			// DateFormat.parse reads from the start of the text and ignores anything after the
			// pattern, so a full timestamp passed here keeps only its date.
			this.active_start_date = Offer.OFFER_DATE_FORMAT.parse(activeStartDate);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Date getActive_end_date() {
		return active_end_date;
	}

	public void setActive_end_date(Date activeEndDate) {
		active_end_date = activeEndDate;
	}

	public void setActive_end_date(String activeEndDate) {
		try {
			this.active_end_date = Offer.OFFER_DATE_FORMAT.parse(activeEndDate);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	public String getTime_left() {
		return time_left;
	}


	public void setTime_left(String timeLeft) {
		time_left = timeLeft;
	}


	public String getTz_value() {
		return tz_value;
	}


	public void setTz_value(String tzValue) {
		tz_value = tzValue;
	}


	public String getTimed() {
		return timed;
	}


	public void setTimed(String timed) {
		this.timed = timed;
	}


	public String getImageurl() {
		return imageurl;
	}


	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}


	public Date getUpdated_at() {
		return updated_at;
	}


	public void setUpdated_at(Date updatedAt) {
		updated_at = updatedAt;
	}


	public void setUpdated_at(String updatedAt) {
		try {
			// Text without the HH:mm:ss part fails to parse and is rethrown unchecked.
			this.updated_at = Offer.FORMATTER.parse(updatedAt);
		} catch (Exception e) {
			throw new RuntimeException(e);		}
	}


	public int getLocation_id() {
		return location_id;
	}


	public void setLocation_id(int locationId) {
		location_id = locationId;
	}


	public void setLocation_id(String locationId) {
		try {
			this.location_id = Integer.parseInt(locationId);
		} catch (NumberFormatException e) {
			throw new RuntimeException(e);
		}
	}


	public String getLocation_name() {
		return location_name;
	}


	public void setLocation_name(String locationName) {
		location_name = locationName;
	}


	public float getLocation_lat() {
		return location_lat;
	}


	public void setLocation_lat(float locationLat) {
		location_lat = locationLat;
	}

	public void setLocation_lat(String locationLat) {
		try {
			// Float.parseFloat trims whitespace, unlike the integer setters, so " 45.5 " is
			// accepted. A float keeps roughly seven significant digits, so long coordinates lose
			// precision.
			this.location_lat = Float.parseFloat(locationLat);
		} catch (NumberFormatException e) {
			throw new RuntimeException(e);
		}
	}


	public float getLocation_lng() {
		return location_lng;
	}


	public void setLocation_lng(float locationLng) {
		location_lng = locationLng;
	}


	public void setLocation_lng(String locationLng) {
		try {
			this.location_lng = Float.parseFloat(locationLng);
		} catch (NumberFormatException e) {
			throw new RuntimeException(e);
		}
	}

	public float getLocation_click_price() {
		return location_click_price;
	}


	public void setLocation_click_price(float locationClickPrice) {
		location_click_price = locationClickPrice;
	}


	public void setLocation_click_price(String locationClickPrice) {
		try {
			this.location_click_price = Float.parseFloat(locationClickPrice);
		} catch (NumberFormatException e) {
			throw new RuntimeException(e);
		}
	}


	public int getCategory_id() {
		return category_id;
	}


	public void setCategory_id(int categoryId) {
		category_id = categoryId;
	}


	public void setCategory_id(String categoryId) {
		try {
			this.category_id = Integer.parseInt(categoryId);
		} catch (NumberFormatException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		// Gives the headline, a newline, then the subheading only if it is set: headline "Pizza"
		// with no subheading yields "Pizza\n", and a null headline yields "null\n".
		String str = headline+"\n";
		if (subheading != null) {
			str += subheading;
		}
		return str;
	}

	@Override
	public int hashCode() {
		// Hashing the same text that equals compares keeps the two consistent, so offers with the
		// same headline and subheading count as equal even when their ids differ.
		return this.toString().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Offer && toString().equals(obj.toString());
	}

	public int compareTo(Offer another) {
		// Comparing the other's text with this one reverses the order, so a sort gives descending
		// order by headline and subheading. A null argument returns 1.
		return another == null ? 1 : another.toString().compareTo(
				this.toString());
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Offer clone() {
		Offer obj = null;
		try {
			// Object.clone copies fields shallowly, so Strings and Dates are shared with the
			// source. Because Offer implements Cloneable, the catch is never reached and the
			// result is never null.
			obj = (Offer)super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return obj;
	}


	public int describeContents() {
		return 0;
	}


	/**
	 * Dates are written as milliseconds, 0 standing for null.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in Offer(Parcel) exactly; adding a field means
		// inserting it at the same position in both.
		dest.writeInt(id);
		dest.writeString(headline);
		dest.writeString(details);
		dest.writeString(subheading);
		dest.writeString(offercode);
		dest.writeString(time_left);
		dest.writeString(tz_value);
		dest.writeString(timed);
		// A Date whose time is exactly 0 can't be told apart from null, so it reads back as null.
		if (active_start_date != null) {
			dest.writeLong(active_start_date.getTime());
		} else {
			dest.writeLong(0);
		}
		if (active_end_date != null) {
			dest.writeLong(active_end_date.getTime());
		} else {
			dest.writeLong(0);
		}
		dest.writeString(imageurl);
		if (updated_at != null) {
			dest.writeLong(updated_at.getTime());
		} else {
			dest.writeLong(0);
		}
		dest.writeInt(location_id);
		dest.writeString(location_name);
		dest.writeFloat(location_lat);
		dest.writeFloat(location_lng);
		dest.writeFloat(location_click_price);
		dest.writeInt(category_id);
	}

	/**
	 * Private, so offers are rebuilt from a parcel only through CREATOR. Fields are read in the
	 * order writeToParcel wrote them.
	 */
	private Offer(Parcel in) {
		id = in.readInt();
		headline = in.readString();
		details = in.readString();
		subheading = in.readString();
		offercode = in.readString();
		time_left = in.readString();
		tz_value = in.readString();
		timed = in.readString();
		long active_start_dateLong = in.readLong();
		if (active_start_dateLong == 0) {
			active_start_date = null;
		} else {
			this.active_start_date = new Date(active_start_dateLong);
		}
		long active_end_dateLong = in.readLong();
		if (active_end_dateLong == 0) {
			active_end_date = null;
		} else {
			this.active_end_date = new Date(active_end_dateLong);
		}
		imageurl = in.readString();
		long updatedAtLong = in.readLong();
		if (updatedAtLong ==0) {
			updated_at = null;
		} else {
			this.updated_at = new Date(updatedAtLong);
		}
		location_id = in.readInt();
		location_name = in.readString();
		location_lat = in.readFloat();
		location_lng = in.readFloat();
		location_click_price = in.readFloat();
		category_id = in.readInt();
	}


}
