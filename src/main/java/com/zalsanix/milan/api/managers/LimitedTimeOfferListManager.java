/*
 * Process-wide holder whose list reference is stored and returned as given, so every caller shares
 * one list object until destroyInstance drops the holder.
 */
package com.zalsanix.milan.api.managers;

import com.zalsanix.milan.api.pojo.Offer;

import java.util.ArrayList;

/**
 * Holds the time limited offers list.
 */
public class LimitedTimeOfferListManager {
	private static LimitedTimeOfferListManager instance = null;
	private ArrayList<Offer> limitedTimeOfferList;

	private LimitedTimeOfferListManager() {
	}

	public static LimitedTimeOfferListManager getInstance() {
		if (instance == null) {
			instance = new LimitedTimeOfferListManager();
		}
		return instance;
	}

	/**
	 * The list goes with the holder, and the next getInstance starts with null.
	 */
	public static void destroyInstance() {
		instance = null;
	}

	public ArrayList<Offer> getLimitedTimeOfferList() {
		return limitedTimeOfferList;
	}

	public void setLimitedTimeOfferList(ArrayList<Offer> limitedTimeOfferList) {
		this.limitedTimeOfferList = limitedTimeOfferList;
	}

	/**
	 * Only tests for null, so an empty list still counts as loaded.
	 */
	public boolean getHasList() {
		return limitedTimeOfferList != null;
	}
}
