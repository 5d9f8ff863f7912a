package com.zalsanix.milan.api.managers;

import com.zalsanix.milan.api.pojo.Loc;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Caches the locations lists of the categories by the key "parentId~categoryId". Each entry
 * holds every page loaded so far, the number of those pages, and when its first page came in.
 */
public class LocationsListsCacheManager {
	private static LocationsListsCacheManager instance = null;
	private HashMap<String, LocationDataSet> locationDataSets = new HashMap<String, LocationDataSet>();

	private LocationsListsCacheManager() {
	}

	public static LocationsListsCacheManager getInstance() {
		if (instance == null) {
			instance = new LocationsListsCacheManager();
		}
		return instance;
	}

	public static void destroyInstance() {
		instance = null;
	}

	public boolean containsKey(String key) {
		return locationDataSets.containsKey(key);
	}

	/**
	 * All locations of the pages held for the key, in page order.
	 */
	public ArrayList<Loc> getLocationsList(String key) {
		return locationDataSets.get(key).locations;
	}

	/**
	 * The number of pages held for the key, which is the last page loaded.
	 */
	public int getLocationListPageNumber(String key) {
		return locationDataSets.get(key).pageNumber;
	}

	/**
	 * Starts the entry for the key with its first page.
	 */
	public void addLocationDataSet(String key, ArrayList<Loc> locations, Date date) {
		LocationDataSet dataSet = new LocationDataSet();
		dataSet.locations = new ArrayList<Loc>(locations);
		dataSet.pageNumber = 1;
		dataSet.date = date;
		locationDataSets.put(key, dataSet);
	}

	/**
	 * Appends the next page to the entry for the key.
	 */
	public void addMoreToSet(String key, ArrayList<Loc> locations) {
		LocationDataSet dataSet = locationDataSets.get(key);
		dataSet.locations.addAll(locations);
		dataSet.pageNumber += 1;
	}

	public void removeLocationList(String key) {
		locationDataSets.remove(key);
	}

	public void removeAll() {
		locationDataSets.clear();
	}

	private static class LocationDataSet {
		ArrayList<Loc> locations;
		int pageNumber;
		Date date;
	}
}
