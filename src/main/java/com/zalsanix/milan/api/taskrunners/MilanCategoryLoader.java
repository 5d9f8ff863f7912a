package com.zalsanix.milan.api.taskrunners;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import com.zalsanix.milan.api.location.LocationLoader;
import com.zalsanix.milan.api.managers.CategoryListManager;
import com.zalsanix.milan.api.managers.LimitedTimeOfferListManager;
import com.zalsanix.milan.api.managers.LocationsListManager;
import com.zalsanix.milan.api.managers.OfferListManager;
import com.zalsanix.milan.api.parsers.CategoriesXmlParser;
import com.zalsanix.milan.api.parsers.LocationsXmlParser;
import com.zalsanix.milan.api.parsers.OffersXmlParser;
import com.zalsanix.milan.api.pojo.Category;
import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.api.pojo.Offer;
import com.zalsanix.milan.api.utils.ResourceUtils;
import com.zalsanix.milan.api.utils.UrlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

/**
 * The category loader is our setup task, that populates the main category list,
 * and pre-loads the local buzz, top 10 deals and limited time offers lists.
 */
public class MilanCategoryLoader extends AsyncTask<Void, String, Void>{

	private MilanTaskRunnerManager _runnerManager;
	private Application _app;
	/**
	 * These lists are filled off the main thread and only handed to the managers in onPostExecute.
	 */
	private ArrayList<Category> tempCategories;
	private TreeMap<Integer, Category> tempCategoryTree;
	private ArrayList<Loc> tempLocalBuzzList;
	private ArrayList<Offer> tempTopTenOffers;
	
	//the limited time offer list
	private ArrayList<Offer> tempLimitedOffers;
	
	//credentials
	private String _userName;
	private String _password;
	private String _campaignId;
	private String _locale;

	private Class<?> _rClass;
	
	/**
	 * Credentials come from the host app's R$string through reflection; if that class is not
	 * found, the credential fields stay null.
	 */
	public MilanCategoryLoader(@SuppressWarnings("hiding")Application app) {
		
		
		this._app = app;
		_runnerManager = MilanTaskRunnerManager.getInstance(this._app);
		try {
			_rClass = Class.forName(app.getPackageName() + ".R$string");
			this._userName = this._app.getString(ResourceUtils.getResourceByName(_rClass, "configurable_login_name"));
			this._password = this._app.getString(ResourceUtils.getResourceByName(_rClass, "configurable_login_password"));
			this._campaignId = this._app.getString(ResourceUtils.getResourceByName(_rClass, "configurable_campaign_id"));
			this._locale = this._app.getString(ResourceUtils.getResourceByName(_rClass, "configurable_locale"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		
		
	}

	@Override
	protected void onPreExecute() {
	
		super.onPreExecute();
		
		// Created here so onPostExecute always has non-null lists, even when doInBackground fails
		// before filling them.
		this.tempLimitedOffers = new ArrayList<Offer>();
		this.tempTopTenOffers = new ArrayList<Offer>();
		this.tempLocalBuzzList = new ArrayList<Loc>();
		this.tempCategories = new ArrayList<Category>();
		this.tempCategoryTree = new TreeMap<Integer, Category>();
		// The listener is optional, so every callback checks it for null.
		if(_runnerManager.getCategoryListener()!=null)
			_runnerManager.getCategoryListener().onPreExecute();

	}

	@Override
	protected Void doInBackground(Void... params) {
		//update progress
		publishProgress(this._app.getString(ResourceUtils.getResourceByName(_rClass, "progress_text_retrieving_data")) + 
				"\n" + 
				this._app.getString(ResourceUtils.getResourceByName(_rClass, "title_categories")));
		
		try{
			//wait up to 10 seconds for the current location,
			//the task is cancelled if none is available
			LocationLoader ll = LocationLoader.getInstance(this._app);
			
			// Polls once a second, at most ten times, so the wait is about 10 seconds.
			int timeout = 0;
			while(ll.getCurrentLocation() == null && timeout < 10000){
				Thread.sleep(1000);
				timeout += 1000;
			}
			
			// cancel(true) does not leave this method; the requests below still run, but a
			// cancelled task gets onCancelled instead of onPostExecute, so nothing is handed to
			// the managers.
			if(ll.getCurrentLocation() == null)
				this.cancel(true);
		
			//load up and parse categories
			String urlForUse = UrlUtil.composeCategoriesUrl(this._app, _campaignId, this._locale);
			
			//create the parser
			CategoriesXmlParser categoriesXmlParser = new CategoriesXmlParser(urlForUse, this._app, this._userName, this._password);
			
			// An empty tree skips the local buzz, top deals and limited offers requests; the task
			// still ends in onPostExecute, so the listener hears of the empty result.
			tempCategoryTree = categoriesXmlParser.parse();
			//only run the remaining lookups after the categories are loaded
			if(tempCategoryTree.size() < 1){
				//nothing more to load
			}
			else{
				
				////load up and build the local buzz list
				String localBuzzTitle = _app.getString(ResourceUtils.getResourceByName(_rClass, "title_local_buzz"));
				//maybe we don't want a local buzz list?
				
				if(!localBuzzTitle.contains("NA")){

					
					//the url
					String locationUrl;
					//update progress
					publishProgress(this._app.getString(ResourceUtils.getResourceByName(_rClass, "progress_text_retrieving_data")) + 
							"\n" + 
							localBuzzTitle);
					
					locationUrl = UrlUtil.composeLocalBuzzUrl(this._app, "Island",_campaignId, true);
					
					//create the parser
					LocationsXmlParser locationsParser = new LocationsXmlParser(locationUrl, this._app, this._userName, this._password);
					
					//get the locations
					tempLocalBuzzList = locationsParser.parse(0);

					//add a local buzz to our categories.
					if(tempLocalBuzzList.size() > 0){
						//setup a category for the list adapter
						Category theBuzCat = new Category();
						//set fake id
						theBuzCat.setId(-3);
						// Negative ids mark the synthetic entries: -3 local buzz, -1 top deals, -2
						// limited offers.
						theBuzCat.setName(localBuzzTitle);
						//add to category list
						tempCategories.add(0, theBuzCat);
					}//end appending of the local buzz if the list found is greater than 0
					
				}//endif have non-na title for local buzz
				
				//update progress
				publishProgress(this._app.getString(ResourceUtils.getResourceByName(_rClass, "progress_text_retrieving_data")) + 
						"\n" + 
						this._app.getString(ResourceUtils.getResourceByName(_rClass, "title_top_ranked_deals")));
				
				//load up and build the top 10 deals
				String topDealsUrl = UrlUtil.composeOffersUrl(this._app, _campaignId, this._locale);
				OffersXmlParser offersXmlParser = 
						new OffersXmlParser(topDealsUrl, this._app, this._userName, this._password);
				
				//set the top 10 list
				tempTopTenOffers = offersXmlParser.parse();
				
				//add the string to the category list
				if(tempTopTenOffers.size() > 0){
					//create a new category for the list adapter
					Category topDealsCat = new Category();
					//set fake id
					topDealsCat.setId(-1);
					//set the name from the string value in the R.string set
					topDealsCat.setName(this._app.getString(ResourceUtils.getResourceByName(_rClass, "title_top_ranked_deals")));
					//add the category to our list
					tempCategories.add(0, topDealsCat);
				}//end verification that the top deals list is not empty
				

				//update progress
				publishProgress(this._app.getString(ResourceUtils.getResourceByName(_rClass, "progress_text_retrieving_data")) + 
						"\n" + 
						this._app.getString(ResourceUtils.getResourceByName(_rClass, "title_time_limited_offers")));
				
				//load up and build the limited time offers
				String limitedDealsUrl = UrlUtil.composeTimeLimitedDealsUrl(this._app, _campaignId, this._locale);
				OffersXmlParser limitedOffersXmlParser = 
						new OffersXmlParser(limitedDealsUrl, this._app, this._userName, _password);
				
				tempLimitedOffers = limitedOffersXmlParser.parse();
				//see if the list is not null
				if(tempLimitedOffers != null){
					//add the category if the list contains offers
					if(tempLimitedOffers.size() > 0){
						//create a new category for the list adapter
						Category limitedTimeOffersCat = new Category();
						//set fake id
						limitedTimeOffersCat.setId(-2);
						//set the name from the strings
						limitedTimeOffersCat.setName(this._app.getString(ResourceUtils.getResourceByName(_rClass, "title_time_limited_offers")));
						//add the category to our list
						tempCategories.add(0, limitedTimeOffersCat);
					}//end ensuring list is not empty
				}//end none null list check
			}//end verification that the categories retrieved was greater than 0
			Log.i("ARRAY", "" + tempCategories.size());
		}catch(Exception e){
			
			// The error text reaches the listener as a progress message; the task still ends in
			// onPostExecute with whatever lists were filled before the failure.
			publishProgress("Error: " + e.getMessage());
			Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
			e.printStackTrace();
			
		}//end try blocks on data retrieval
		
		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if(_runnerManager.getCategoryListener()!=null)
			_runnerManager.getCategoryListener().onProgressUpdate(values[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		//as we are finished, we can clean up the applicable informtaion.
		
		//create the cleaner
		MilanLocationCacheCleaner cleaner = new MilanLocationCacheCleaner();
		//clean the cache
		cleaner.execute();
		
		//set the information to the applicable singleton managers
		CategoryListManager.getInstance().setCategoryList(this.tempCategories);
		// Each synthetic entry was inserted at index 0, so the final order is limited offers, top
		// deals, local buzz, then the tree categories in ascending key order.
		CategoryListManager.getInstance().getCategoryList().addAll(this.tempCategoryTree.values());
		CategoryListManager.getInstance().setCategoryTree(this.tempCategoryTree);
		LocationsListManager.getInstance().setLocationList(tempLocalBuzzList);
		OfferListManager.getInstance().setOfferList(this.tempTopTenOffers);
		LimitedTimeOfferListManager.getInstance().setLimitedTimeOfferList(this.tempLimitedOffers);
		
		//set our updated data to true
		this._runnerManager.setCategoriesUpdated(true);
		
		//add the post execution
		if(_runnerManager.getCategoryListener()!=null)
			_runnerManager.getCategoryListener().onPostExecute();
		//update the last updated date
		_runnerManager.lastCategoryUpdate = new Date();
	}

		
}
