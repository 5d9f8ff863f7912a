/*
 * Fetches the time-limited offers list on a background thread and stores it in the
 * LimitedTimeOfferListManager singleton. The task-runner manager's limited-offers listener is
 * looked up at each callback, hears onPreExecute first and onPostExecute last. The constructor
 * reads the credentials, campaign id and locale from the host app's R$string class found by
 * reflection. After the list is stored, onPostExecute starts a MilanLocationCacheCleaner, so
 * cached offer locations are pruned against the new list.
 */
package com.zalsanix.milan.api.taskrunners;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import com.zalsanix.milan.api.managers.LimitedTimeOfferListManager;
import com.zalsanix.milan.api.parsers.OffersXmlParser;
import com.zalsanix.milan.api.utils.ResourceUtils;
import com.zalsanix.milan.api.utils.UrlUtil;

/**
 * Loads the time limited offers list.
 */
public class MilanLimitedOffersLoader extends AsyncTask<Void, String, Void> {
	
	Application _app;
	MilanTaskRunnerManager _runnerManager;

	//credentials
	private String _userName;
	private String _password;
	private String _campaignId;
	private String _locale;
	
	public MilanLimitedOffersLoader(
			@SuppressWarnings("hiding")Application app
			) {
		
		this._app = app;
		_runnerManager = MilanTaskRunnerManager.getInstance(this._app);

		// If the host app has no R$string class, the exception is only printed and all four
		// credential fields stay null.
		try {
			Class<?> rClass = Class.forName(this._app.getPackageName() + ".R$string");
			this._userName = this._app.getString(ResourceUtils.getResourceByName(rClass, "configurable_login_name"));
			this._password = this._app.getString(ResourceUtils.getResourceByName(rClass, "configurable_login_password"));
			this._campaignId = this._app.getString(ResourceUtils.getResourceByName(rClass, "configurable_campaign_id"));
			this._locale = this._app.getString(ResourceUtils.getResourceByName(rClass, "configurable_locale"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		
	}
	
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		
		if(_runnerManager.getLimitedOffersListener()!=null)
			_runnerManager.getLimitedOffersListener().onPreExecute();
		
		
	}


	@Override
	protected Void doInBackground(Void... params) {
		
		try{
	
			//load up and parse the limited time offers
			String urlForUse = UrlUtil.composeTimeLimitedDealsUrl(this._app, _campaignId, this._locale);
			
			//create the parser
			OffersXmlParser offersXmlParser = new OffersXmlParser(urlForUse, this._app, this._userName, this._password);
			
			// The manager is updated here on the worker thread rather than in onPostExecute; if
			// the URL build or parse throws, the previous list is kept.
			LimitedTimeOfferListManager.getInstance().setLimitedTimeOfferList(offersXmlParser.parse());
			
			Log.i("ARRAY", "" + LimitedTimeOfferListManager.getInstance().getLimitedTimeOfferList().size());
		}catch(Exception e){
			// Failures are only logged; onPostExecute still runs, so the listener is notified
			// either way.
			Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
		
		return null;
	}

	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		MilanLocationCacheCleaner cleaner = new MilanLocationCacheCleaner();
		// The cleaner runs after the list above is stored, so it keeps locations tied to the new
		// limited offers.
		cleaner.execute();
		if(_runnerManager.getLimitedOffersListener()!=null)
			_runnerManager.getLimitedOffersListener().onPostExecute();

	}

}
