/*
 * Fetches and caches the location of each offer passed to execute, reporting percentage progress
 * to a listener. One instance is shared through getInstance and cleared by removeInstance on both
 * the post-execute and cancel paths, so the next getInstance builds a fresh task. onPreExecute
 * snapshots the device location, the radius and the credentials, which doInBackground then uses
 * for each request. Parsed locations go into the OfferLocationCacheManager singleton rather than
 * the task result. Any progress message containing "Error:" cancels the task, so onPostExecute and
 * its listener call are skipped.
 */
package com.zalsanix.milan.api.taskrunners;

import android.app.Application;
import android.location.Location;
import android.os.AsyncTask;

import com.zalsanix.milan.api.location.LocationLoader;
import com.zalsanix.milan.api.managers.OfferLocationCacheManager;
import com.zalsanix.milan.api.parsers.LocationXmlParser;
import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.api.pojo.Offer;
import com.zalsanix.milan.api.utils.DeviceUtil;
import com.zalsanix.milan.api.utils.ResourceUtils;
import com.zalsanix.milan.api.utils.UrlUtil;

import java.util.ArrayList;

/**
 * Task for retrieving and caching the locations of a list of offers.
 */
public class MilanOfferLocationTask extends AsyncTask<Object, String, ArrayList<Loc>>{

	//the listener
	private MilanTaskRunnerManager.LoadingDataListener _listener;
	
	//application reference
	private Application _app;
	
	//credentials
	private String _loginName;
	private String _loginPass;
	private String _campaignId;
	
	//single instance var for getter
	private static MilanOfferLocationTask instance = null;
	
	/**
	 * Read once in onPreExecute; every request in the run uses this position even if the device
	 * moves.
	 */
	private Location currentLocation;
	private int radiusSetting;
	
	/**
	 * When an instance already exists the listener argument is ignored; call setListener to
	 * replace it.
	 */
	public static MilanOfferLocationTask getInstance(Application app, MilanTaskRunnerManager.LoadingDataListener listener){
		if(instance == null){
			instance = new MilanOfferLocationTask(app, listener);
		}
		
		return instance;
	}
	
	public void setListener(MilanTaskRunnerManager.LoadingDataListener listener){
		this._listener = listener;
	}
	
	public void removeListener(){
		this._listener = null;
	}
	
	private MilanOfferLocationTask(Application app, MilanTaskRunnerManager.LoadingDataListener listener){
		this._listener = listener;
		this._app = app;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if(this._listener != null)
			this._listener.onPreExecute();
		LocationLoader ll = LocationLoader.getInstance(_app);
		this.currentLocation = ll.getCurrentLocation();
		this.radiusSetting = ll.getRadius();
		//get the credentials from the string resources of the target app
		//then reflect that to the applicable string resource, and cast
		//to a string
		try {
			this._campaignId = this._app.getString(
					ResourceUtils.getResourceByName(
							Class.forName(this._app.getPackageName() + ".R$string")
							, "configurable_campaign_id"));
			this._loginName = this._app.getString(
					ResourceUtils.getResourceByName(
							Class.forName(this._app.getPackageName() + ".R$string")
							, "configurable_login_name"));
			this._loginPass = this._app.getString(
					ResourceUtils.getResourceByName(
							Class.forName(this._app.getPackageName() + ".R$string")
							, "configurable_login_password"));
		} catch (ClassNotFoundException e) {
			// The message starts with "Error:", so onProgressUpdate cancels the task.
			publishProgress("Error: " + e.getMessage());
		}
	}

	//the location
	private Loc currentLoc;
	
	@Override
	protected ArrayList<Loc> doInBackground(Object... params) {
		// Kept as floats so the percentage division below is not integer division.
		float total = params.length;
		float counter = 0f;
		
		// Starts at -1, so the first offer is checked unless its location id is -1.
		int lastLocId = -1;
		OfferLocationCacheManager offerLocations = OfferLocationCacheManager.getInstance();
		
	
		for(Object obj : params){
			
			try{
				Offer curOffer = (Offer)obj;
				//check last loc id
				if(curOffer.getLocation_id() != lastLocId){
					// Counts offers already passed: with 4 offers, the third has counter 2 and
					// reports 2/4 * 100 = 50%.
					int percentage = Math.round((counter / total) * 100);
					publishProgress("Gathering Info: " + String.valueOf(percentage) + "%");
					
					// Locations already cached are not fetched again, though progress is still
					// published.
					if(!offerLocations.getOfferLocations().containsKey(curOffer.getLocation_id())){
						//append the term to the url
						String nextTerm = new StringBuffer()
							.append(UrlUtil.getApiUrl(_app))
							.append("/locations/")
							.append(curOffer.getLocation_id())
							.append(".xml?cat=" + 0).append("&cid=")
							.append(_campaignId).append("&lat=")
							.append(currentLocation.getLatitude()).append("&lng=")
							.append(currentLocation.getLongitude()).append("&radius=")
							.append(radiusSetting).append("&price=")
							.append(0).append("&uid=")
							.append(DeviceUtil.getUUID(_app)).append("&timed=1").toString();
						
						//set the current location
						currentLoc = new LocationXmlParser(nextTerm, this._app, this._loginName, this._loginPass).parse();
						//add the current location to the list that will contain it.
						offerLocations.addLocation(curOffer.getLocation_id(), this.currentLoc);
					}
					
				}
				//remember the last loc id
				lastLocId = curOffer.getLocation_id();
				
			}catch(Exception e){
				
				// Any failure here, including a null device location read in onPreExecute, reports
				// an Error: message and so cancels the task.
				publishProgress("Error: " + e.getLocalizedMessage());
				
			}
			//increment the counter
			counter++;
		}//end loop through of the parameters
		
		// Always null; callers read results from OfferLocationCacheManager.
		return null;
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if(this._listener != null)
			this._listener.onProgressUpdate(values[0]);
		
		//cancel the task on errors
		if(values[0].contains("Error:"))
			this.cancel(true);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		removeInstance();
	}

	@Override
	protected void onPostExecute(ArrayList<Loc> result) {
		super.onPostExecute(result);
		
		if(this._listener != null)
			this._listener.onPostExecute();
		
		removeInstance();
	}

	/**
	 * Clearing the static field lets getInstance create a new task, since one task object is
	 * executed only once.
	 */
	private static void removeInstance(){
		instance = null;
	}
	
}
