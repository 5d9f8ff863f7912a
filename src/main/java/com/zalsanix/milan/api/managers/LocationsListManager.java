package com.zalsanix.milan.api.managers;

import com.zalsanix.milan.api.pojo.Loc;

import java.util.ArrayList;

/**
 * Holds the local buzz locations list. After destroyList the list is null, and the local buzz
 * screen then loads the list itself.
 */
public class LocationsListManager {
	private static LocationsListManager instance = null;
	private ArrayList<Loc> locationList;

	private LocationsListManager() {
	}

	public static LocationsListManager getInstance() {
		if (instance == null) {
			instance = new LocationsListManager();
		}
		return instance;
	}

	public static void destroyInstance() {
		instance = null;
	}

	public ArrayList<Loc> getLocationList() {
		return locationList;
	}

	public void setLocationList(ArrayList<Loc> locationList) {
		this.locationList = locationList;
	}

	public void destroyList() {
		locationList = null;
	}
}
