/*
 * Loads the offer list in the background and publishes it through the shared OfferListManager,
 * notifying whatever top-ten listener MilanTaskRunnerManager holds before and after. The
 * constructor reads login name, password, campaign id and locale from the host app's string
 * resources. doInBackground builds the offers URL from campaign and locale, parses it with those
 * credentials and stores the result. After each run a MilanLocationCacheCleaner task is started,
 * and then the listener's onPostExecute is called.
 */
package com.zalsanix.milan.api.taskrunners;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import com.zalsanix.milan.api.managers.OfferListManager;
import com.zalsanix.milan.api.parsers.OffersXmlParser;
import com.zalsanix.milan.api.utils.ResourceUtils;
import com.zalsanix.milan.api.utils.UrlUtil;

public class MilanTopTenOfferLoader extends AsyncTask<Void, String, Void> {

	private String _userName;
	private String _password;
	Application _app;
	private String _campaignId;
	private String _locale;
	private MilanTaskRunnerManager _runnerManager;

	public MilanTopTenOfferLoader(Application app) {
		_app = app;
		// Passing the app means this creates the manager if none exists yet.
		_runnerManager = MilanTaskRunnerManager.getInstance(_app);

		Class<?> clazz;
		try {
			// The host app's generated R$string class is found by reflection. If it is missing,
			// the credential, campaign and locale fields stay null.
			clazz = Class.forName(app.getPackageName() + ".R$string");
			this._userName = _app.getString(ResourceUtils.getResourceByName(
					clazz, "configurable_login_name"));
			this._password = _app.getString(ResourceUtils.getResourceByName(
					clazz, "configurable_login_password"));
			this._campaignId = _app.getString(ResourceUtils.getResourceByName(
					clazz, "configurable_campaign_id"));
			this._locale = _app.getString(ResourceUtils.getResourceByName(clazz,
					"configurable_locale"));
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The listener is looked up at callback time, not stored, so it reflects any set or remove
		// made after this task was built.
		if (null != _runnerManager.getTopTenOffersListener()) {
			_runnerManager.getTopTenOffersListener().onPreExecute();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String url = UrlUtil.composeOffersUrl(_app, _campaignId, _locale);
			OffersXmlParser parser = new OffersXmlParser(url, _app, _userName,
					_password);
			OfferListManager.getInstance().setOfferList(parser.parse());
			Log
					.i("ARRAY", ""
							+ OfferListManager.getInstance().getOfferList()
									.size());

		} catch (Exception e) {
			// String.valueOf turns a null message into the text "null", so Log.e always receives a
			// non-null string.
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
		//clean cache
		new MilanLocationCacheCleaner().execute();

		if (null != _runnerManager.getTopTenOffersListener()) {
			_runnerManager.getTopTenOffersListener().onPostExecute();
		}
	}
}
