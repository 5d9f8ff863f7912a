/*
 * Loads the next page of locations for one category and passes the parsed list to the task-runner
 * manager's location-list listener. The constructor stores the category and last page number and
 * reads the login name, password and campaign id from the host app's R$string class by reflection.
 * doInBackground bumps the page number before composing the URL, so a caller passes the page it
 * already has. Any failure yields a null list, which onPostExecute hands on unchanged.
 */
package com.zalsanix.milan.api.taskrunners;

import android.app.Application;
import android.os.AsyncTask;

import com.zalsanix.milan.api.parsers.LocationsXmlParser;
import com.zalsanix.milan.api.pojo.Category;
import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.api.utils.ResourceUtils;
import com.zalsanix.milan.api.utils.UrlUtil;

import java.util.ArrayList;

/**
 * Needs to load up list related changes in locations list
 */
public class MilanLocationsListLoader extends AsyncTask<Void, String, ArrayList<Loc>> {
	
	Application _app;
	/**
	 * Holds the last page loaded; doInBackground raises it by one before building the request URL.
	 */
	int _pageNum = 0;
	MilanTaskRunnerManager _runnerManager;
	
	Category _cat;

	//credentials
	private String _userName;
	private String _password;
	private String _campaignId;
	
	public MilanLocationsListLoader(
			Category category,
			@SuppressWarnings("hiding")Application app,
			int pageNumber) {
		this._app = app;
		// Because the increment happens inside this task, passing 0 fetches page 1 and passing 2
		// fetches page 3.
		this._pageNum = pageNumber;
		
		this._cat = category;
		_runnerManager = MilanTaskRunnerManager.getInstance(this._app);
		
		try {
			Class<?> rClass = Class.forName(_app.getPackageName() + ".R$string");
			this._userName = this._app.getString(ResourceUtils.getResourceByName(rClass, "configurable_login_name"));
			this._password = this._app.getString(ResourceUtils.getResourceByName(rClass, "configurable_login_password"));
			this._campaignId = this._app.getString(ResourceUtils.getResourceByName(rClass, "configurable_campaign_id"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		
		
		
	}
	
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		
		if(_runnerManager.getLocationListListner()!=null)
			_runnerManager.getLocationListListner().onPreExecute();
		
		
	}

	@Override
	protected ArrayList<Loc> doInBackground(Void... params) {
		
		
		ArrayList<Loc> locations = null;
		
		try{
			
			
			//needs page number incremented so that the locations can load up the next page
			_pageNum += 1;
			
			String urlForUse = UrlUtil.composeLocationUrl(this._app, _campaignId, this._cat.getId(), this._pageNum, true);
			
			LocationsXmlParser locationsXmlParser = new LocationsXmlParser(urlForUse, this._app, this._userName, this._password);
			// The category id is passed both in the URL and to the parser.
			locations = locationsXmlParser.parse(_cat.getId());
			
		}catch(Exception e){
			
			//errors are ignored, the listener then gets a null list
			
		}
		
		// Null when any step above threw, so the listener must handle a null list.
		return locations;
	}
	
	
	
	@Override
	protected void onPostExecute(ArrayList<Loc> result) {
		super.onPostExecute(result);
		if(_runnerManager.getLocationListListner()!=null)
			_runnerManager.getLocationListListner().onPostExecute(result);

	}

}
