/*
 * Plain data object for one location: parsers fill it through the String setters, which turn
 * numeric text into int or float and rethrow parse failures as RuntimeException. Android moves it
 * between components by writing every field to a Parcel in a fixed order and reading them back
 * through CREATOR. Its offers go along inside it through the Offer type's own Parcelable code.
 */
package com.zalsanix.milan.api.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Location read from the locations feed, with the offers it holds. Travels between Android
 * components as a Parcelable.
 */
public class Loc implements Cloneable,Parcelable {
	/**
	 * Parcelable requires this CREATOR to rebuild locations from a Parcel.
	 */
	public static final Parcelable.Creator<Loc> CREATOR = new Parcelable.Creator<Loc>(){
		// Reads the fields back through the private constructor, in the order writeToParcel wrote
		// them.
		public Loc createFromParcel(Parcel in) {
			return new Loc(in);
		}

		// Returns an array of the given size whose slots are all null.
		public Loc[] newArray(int size) {
			return new Loc[size];
		}

	};
	/**
	 * Stays 0 until setId is called.
	 */
	private int id;
	private String name;
	private String description;
	private String formatted_phone_number;
	/**
	 * A float keeps about seven significant digits, so a coordinate such as -73.985428 is held as
	 * roughly -73.98543.
	 */
	private float lat;
	private float lng;
	private String url;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String country;
	private String zip;
	private float click_price;
	/**
	 * Kept as the text received; nothing here parses it into a number.
	 */
	private String distance;
	private String icon;
	private String photo;
	private String payment_types;
	private String hours_of_operation;
	private String group;
	/**
	 * Null until setOffers; a null list is parceled and read back as null.
	 */
	private ArrayList<Offer> offers;

	public Loc() {
		super();
	}


	public int getId() {
		return id;
	}

	/**
	 * Integer.parseInt takes only plain digits with an optional sign: "42" gives 42, while " 42",
	 * "4.2" or null throw, and the error is rethrown as RuntimeException.
	 */
	public void setId(String Id) {
		try {
			this.id = Integer.parseInt(Id);
		} catch (NumberFormatException e) {
			throw new RuntimeException(e);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The title bar shows the location's name.
	 */
	public String getTitle() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFormatted_phone_number() {
		return formatted_phone_number;
	}

	public void setFormatted_phone_number(String formattedPhoneNumber) {
		formatted_phone_number = formattedPhoneNumber;
	}

	public float getLat() {
		return lat;
	}

	/**
	 * Float.parseFloat trims surrounding blanks and reads decimals, so " 40.7 " gives 40.7f; a
	 * null string throws NullPointerException, which is not caught here.
	 */
	public void setLat(String lat) {
		try {
			this.lat = Float.parseFloat(lat);
		} catch (NumberFormatException e) {
			throw new RuntimeException(e);
		}
	}

	public float getLng() {
		return lng;
	}

	public void setLng(String lng) {
		try {
			this.lng = Float.parseFloat(lng);
		} catch (NumberFormatException e) {
			throw new RuntimeException(e);
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public float getClick_price() {
		return click_price;
	}

	/**
	 * Parsed the same way as setLat, so "1.50" becomes 1.5f.
	 */
	public void setClick_price(String clickPrice) {
		try {
			this.click_price = Float.parseFloat(clickPrice);
		} catch (NumberFormatException e) {
			throw new RuntimeException(e);
		}
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPayment_types() {
		return payment_types;
	}

	public void setPayment_types(String paymentTypes) {
		payment_types = paymentTypes;
	}

	public String getHours_of_operation() {
		return hours_of_operation;
	}

	public void setHours_of_operation(String hoursOfOperation) {
		hours_of_operation = hoursOfOperation;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public ArrayList<Offer> getOffers() {
		return offers;
	}

	public void setOffers(ArrayList<Offer> offers) {
		this.offers = offers;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Loc clone() {
		// This is a shallow copy, so the clone shares its offers list with the original; the
		// parsers give the working Loc a new list after each clone.
		Loc obj = null;
		try {
			// Cannot throw, since the class implements Cloneable, so the catch is never reached
			// and obj is never null.
			obj = (Loc)super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return obj;
	}


	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}


	/**
	 * The write order here must match the read order in Loc(Parcel) field for field.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(formatted_phone_number);
		// Floats are written with writeFloat and must be read with readFloat at the same position,
		// or every later field is misread.
		dest.writeFloat(lat);
		dest.writeFloat(lng);
		dest.writeString(url);
		dest.writeString(address1);
		dest.writeString(address2);
		dest.writeString(city);
		dest.writeString(state);
		dest.writeString(country);
		dest.writeString(zip);
		dest.writeFloat(click_price);
		dest.writeString(distance);
		dest.writeString(icon);
		dest.writeString(photo);
		dest.writeString(payment_types);
		dest.writeString(hours_of_operation);
		dest.writeString(group);
		// Writes a count, then each Offer through its own writeToParcel; Offer.CREATOR at the
		// matching read rebuilds them.
		dest.writeTypedList(offers);
	}

	private Loc(Parcel in) {
		id = in.readInt();
		name = in.readString();
		description = in.readString();
		formatted_phone_number = in.readString();
		lat = in.readFloat();
		lng = in.readFloat();
		url = in.readString();
		address1 = in.readString();
		address2 = in.readString();
		city = in.readString();
		state = in.readString();
		country = in.readString();
		zip = in.readString();
		click_price = in.readFloat();
		distance = in.readString();
		icon = in.readString();
		photo = in.readString();
		payment_types = in.readString();
		hours_of_operation = in.readString();
		group = in.readString();
		offers = in.createTypedArrayList(Offer.CREATOR);
	}


}
