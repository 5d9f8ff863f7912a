/*
 * Application entry point that sets up the app-wide singleton managers and caches when the process
 * starts. If location listeners can be enabled, it immediately starts fetching categories. On low
 * memory it clears the location caches. On terminate it destroys each singleton it created. It
 * also holds the home activity class, which defaults to the category list activity.
 */
package com.zalsanix.milan.api.app;

import android.app.Application;

import com.zalsanix.milan.api.location.LocationLoader;
import com.zalsanix.milan.api.managers.CategoryListManager;
import com.zalsanix.milan.api.managers.LimitedTimeOfferListManager;
import com.zalsanix.milan.api.managers.LocationsListManager;
import com.zalsanix.milan.api.managers.LocationsListsCacheManager;
import com.zalsanix.milan.api.managers.OfferListManager;
import com.zalsanix.milan.api.managers.OfferLocationCacheManager;
import com.zalsanix.milan.api.taskrunners.MilanTaskRunnerManager;

public class MilanApp extends Application {
	
	private boolean _isDebugMode;
	
	private Class<?> homeActivityClass = null;

	public void onCreate() {
		super.onCreate();

		// Runs before the home class lookup, so the managers exist before anything else in
		// onCreate uses the app.
		initialize();
		
		try {
			// Looked up by name at runtime; if the class is absent, the stack trace is printed and
			// homeActivityClass stays null until setHomeActivityClass is called.
			this.homeActivityClass = Class.forName("com.zalsanix.milan.ui.activity.lists.CategoryListActivity");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void initialize() {
				
		CategoryListManager.getInstance(); 		// make ready to start usage
		OfferListManager.getInstance();			// make ready to start usage
		LocationsListManager.getInstance();		// make ready to start usage
		LimitedTimeOfferListManager.getInstance();
		OfferLocationCacheManager.getInstance();
		LocationsListsCacheManager.getInstance();
		// Given the application context here, so later getInstance(this) calls in initialize reuse
		// this instance.
		MilanTaskRunnerManager.getInstance(this);
		
		LocationLoader locationLoader = LocationLoader.getInstance(this);
				
		// Categories are only requested when location listeners could be enabled; otherwise
		// nothing is fetched at startup.
		if (locationLoader.enableLocationListeners() == true) {
			MilanTaskRunnerManager.getInstance(this).startGetCategories(null);
		}
	}
	
	public void onLowMemory() {
		
		// Frees the cached location lists but keeps every singleton alive, so they can refill on
		// demand.
		LocationsListsCacheManager.getInstance().removeAll();
		LocationsListManager.getInstance().destroyList();
		
		super.onLowMemory();
	}

	public void onTerminate() {
		// Mirrors initialize: each manager created there is destroyed here, with LocationLoader
		// last.
		CategoryListManager.destroyInstance();
		OfferListManager.destroyInstance();
		LocationsListManager.destroyInstance();
		LimitedTimeOfferListManager.destroyInstance();
		OfferLocationCacheManager.destroyInstance();
		LocationsListsCacheManager.destroyInstance();
		MilanTaskRunnerManager.destroyInstance();
		LocationLoader.destroyInstance();
		
		super.onTerminate();
	}

	public void setHomeActivityClass(Class<?> clazz) {
		this.homeActivityClass = clazz;
	}
	
	public Class<?> getHomeActivityClass() {
		return homeActivityClass;
	}

	/**
	 * @param isDebugMode the _isDebugMode to set
	 */
	public void setIsDebugMode(boolean isDebugMode) {
		this._isDebugMode = isDebugMode;
	}

	/**
	 * @return the _isDebugMode
	 */
	public boolean isDebugMode() {
		return _isDebugMode;
	}

}
