package com.zalsanix.milan.api.taskrunners;

import android.os.AsyncTask;

import com.zalsanix.milan.api.managers.LimitedTimeOfferListManager;
import com.zalsanix.milan.api.managers.OfferListManager;
import com.zalsanix.milan.api.managers.OfferLocationCacheManager;
import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.api.pojo.Offer;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Cleans up the application cache for offers, or locations stored
 * that are no longer used or needed and removes them.
 */
public class MilanLocationCacheCleaner extends AsyncTask<Void, String, Void> {

	/**
	 * Removes from the offer location cache any location that is not
	 * connected to a top ten deal or a limited offer.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		OfferLocationCacheManager offerManager = OfferLocationCacheManager.getInstance();
		OfferListManager top10OfferManager = OfferListManager.getInstance();
		LimitedTimeOfferListManager limitedOffersManager = LimitedTimeOfferListManager.getInstance();
		
		// Iterates a shallow copy because removeLocation changes the cached map while the loop
		// runs.
		TreeMap<Integer, Loc> cachedLocations = (TreeMap<Integer, Loc>) offerManager.getOfferLocations().clone();
		ArrayList<Offer> totalOffers = new ArrayList<Offer>();
		
		// A list only counts when its manager reports it has one.
		if(top10OfferManager.getHasList() && !top10OfferManager.getOfferList().isEmpty())
			totalOffers.addAll(top10OfferManager.getOfferList());
		
		if(limitedOffersManager.getHasList() && !limitedOffersManager.getLimitedTimeOfferList().isEmpty())
			totalOffers.addAll(limitedOffersManager.getLimitedTimeOfferList());		
		
		// Any cached location whose id matches no offer's location id is removed; with both lists
		// empty, every cached location goes.
		for(Loc loc : cachedLocations.values()){
			boolean isInList = false;
			for(Offer offer : totalOffers){
				if(loc.getId() == offer.getLocation_id())
					isInList = true;
			}
			if(!isInList)
				offerManager.removeLocation(loc.getId());
		}
		
		return null;
	}

}
