/*
 * Lazily created process-wide holder for one offer list; setOfferList stores the reference as
 * given and getOfferList returns that same object.
 */
package com.zalsanix.milan.api.managers;

import com.zalsanix.milan.api.pojo.Offer;

import java.util.ArrayList;

/**
 * Holds the top ranked offers list.
 */
public class OfferListManager {
	private static OfferListManager instance = null;
	private ArrayList<Offer> offerList;

	private OfferListManager() {
	}

	public static OfferListManager getInstance() {
		if (instance == null) {
			instance = new OfferListManager();
		}
		return instance;
	}

	public static void destroyInstance() {
		instance = null;
	}

	public ArrayList<Offer> getOfferList() {
		return offerList;
	}

	public void setOfferList(ArrayList<Offer> offerList) {
		this.offerList = offerList;
	}

	/**
	 * Null means not loaded yet; an empty list still returns true.
	 */
	public boolean getHasList() {
		return offerList != null;
	}
}
