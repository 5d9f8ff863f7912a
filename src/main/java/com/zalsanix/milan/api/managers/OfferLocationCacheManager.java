package com.zalsanix.milan.api.managers;

import com.zalsanix.milan.api.pojo.Loc;

import java.util.TreeMap;

/**
 * Caches the locations of the offers, keyed by location id, so an offer's location is loaded
 * only once.
 */
public class OfferLocationCacheManager {
	private static OfferLocationCacheManager instance = null;
	private TreeMap<Integer, Loc> offerLocations = new TreeMap<Integer, Loc>();

	private OfferLocationCacheManager() {
	}

	public static OfferLocationCacheManager getInstance() {
		if (instance == null) {
			instance = new OfferLocationCacheManager();
		}
		return instance;
	}

	public static void destroyInstance() {
		instance = null;
	}

	public TreeMap<Integer, Loc> getOfferLocations() {
		return offerLocations;
	}

	public void addLocation(int locationId, Loc loc) {
		offerLocations.put(locationId, loc);
	}

	public void removeLocation(int locationId) {
		offerLocations.remove(locationId);
	}

	public void destroyList() {
		offerLocations.clear();
	}
}
