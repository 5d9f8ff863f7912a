/*
 * Shows the top-ranked offers held by the shared OfferListManager in a list screen, with loading
 * done through MilanTaskRunnerManager. In onResume the activity registers two LoadingDataListener
 * objects, one for category loading and one for offer loading. Both end by posting returnRes,
 * which rebuilds the OfferAdapter from a copy of the manager's list, or toasts and finishes when
 * there is nothing to show. Tapping an offer opens LocationShowActivity with a Loc taken from
 * OfferLocationCacheManager, or first runs LoadLocationTask to fetch, parse and cache it. The
 * isHidden flag, set in onResume and onPause, stops showLoadingCategories from touching the
 * loading row while the screen is paused.
 */
package com.zalsanix.milan.ui.activity.lists;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsanix.milan.api.app.MilanApp;
import com.zalsanix.milan.api.location.LocationLoader;
import com.zalsanix.milan.api.managers.LocationsListsCacheManager;
import com.zalsanix.milan.api.managers.OfferListManager;
import com.zalsanix.milan.api.managers.OfferLocationCacheManager;
import com.zalsanix.milan.api.parsers.LocationXmlParser;
import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.api.pojo.Offer;
import com.zalsanix.milan.api.taskrunners.MilanTaskRunnerManager;
import com.zalsanix.milan.api.utils.UrlUtil;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.activity.about.AboutActivity;
import com.zalsanix.milan.ui.activity.location.LocationShowActivity;
import com.zalsanix.milan.ui.activity.map.LocationsMapActivity;
import com.zalsanix.milan.ui.activity.radius.RadiusSelectActivity;
import com.zalsanix.milan.ui.activity.web.WebSiteViewerActivity;
import com.zalsanix.milan.ui.adapters.OfferAdapter;
import com.zalsanix.milan.ui.banner.BannerLoader;
import com.zalsanix.milan.ui.notifications.MilanNotificationsActivity;

import java.util.ArrayList;

/**
 * OfferList is an activity that displays the list of top ranked offers.
 * 
 */
public class OfferListActivity extends ListActivity {

	/**
	 * Tag used only by the Log.e call in the setup catch block of onCreate.
	 */
	private final static String MY_DEBUG_TAG = "MilanMarketplaceDebugTag";

	/**
	 * Milan application
	 */
	private MilanApp app;

	/**
	 * Created by LoadLocationTask.onPreExecute and dismissed in its onPostExecute; it stays null
	 * until the first location fetch.
	 */
	private ProgressDialog m_ProgressDialog = null;

	/**
	 * The offer last tapped. LoadLocationTask reads this field on both its background and UI steps
	 * rather than receiving the offer as a parameter, so a later tap changes what a running task
	 * sees.
	 */
	private Offer mClickedOffer;

	/**
	 * Filled from string resources in onCreate and passed to both BannerLoader and
	 * LocationXmlParser.
	 */
	private String loginName = "";
	private String loginPassword = "";

	/**
	 * View displaying banner ads
	 */
	private WebView bannerView;

	/**
	 * Shared singleton whose offer list feeds the adapter, the map screen and the checks in
	 * onResume.
	 */
	private OfferListManager top10OffersListManager;

	private OfferLocationCacheManager offerLocationCacheManager;
	MilanTaskRunnerManager milanTaskManager;

	/**
	 * Request code for the radius screen, matched again in onActivityResult.
	 */
	static final int RADIUS_SELECT = 1;

	ListView list;
	LocationLoader locationLoader;
	OfferAdapter offerAdapter;
	ImageButton btnRefresh;
	AsyncTask<Object, String, ArrayList<Loc>> loadLocationsTask;

	/**
	 * Starting point for OfferListActivity, sets up the views, the listeners
	 * and the banner
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.milan_lib_ui_dynamic_layout);

		// The location manager is switched on here and off in onDestroy, so these two calls must
		// stay paired.
		offerLocationCacheManager = OfferLocationCacheManager.getInstance();
		top10OffersListManager = OfferListManager.getInstance();
		app = (MilanApp) getApplication();
		locationLoader = LocationLoader.getInstance(app);
		milanTaskManager = MilanTaskRunnerManager.getInstance(app);
		locationLoader.enableLocationManager(true);
		bannerView = (WebView) findViewById(R.id.bannerAds);

		// set the title
		TextView barTitle = (TextView) findViewById(R.id.titleBarTitle);
		barTitle.setText(R.string.title_top_ranked_deals);
		this.setTitle(this.getString(R.string.title_top_ranked_deals));

		// Credentials come from configurable resources, so each build of the app can supply its
		// own.
		loginName = this.getResources().getString(
				R.string.configurable_login_name);
		loginPassword = this.getResources().getString(
				R.string.configurable_login_password);

		btnRefresh = (ImageButton) findViewById(R.id.header_button_refresh);
		btnRefresh.setVisibility(View.VISIBLE);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		// Failures while wiring the list, banner or click listener are logged and shown as a toast
		// instead of crashing the screen, and the debug ribbon check below still runs.
		try {

			list = (ListView) findViewById(android.R.id.list);
			getWindow().setBackgroundDrawableResource(R.color.color_white);
			// A transparent cache colour hint keeps the list from painting a dark background
			// while scrolling over the white window background.
			list.setCacheColorHint(android.graphics.Color.TRANSPARENT);

			BannerLoader bannerLoader = new BannerLoader();
			bannerLoader.loadBannerInBackground(
					this,
					bannerView,
					null, // we are in the top10 activity so pass null
					this.getString(R.string.configurable_banner_target),
					loginName, loginPassword);

			// OICL looks up the offer by row id and ignores rows whose id is -1.
			list.setOnItemClickListener(OICL);

			// Is Load Categories still running?
			if (milanTaskManager.isLoadCategoriesRunning()) {
				showLoadingCategories();
			}

		} catch (Exception ex) {
			TextView tv = new TextView(this);
			tv.setText("Error: " + ex.getMessage());

			Log.e(MY_DEBUG_TAG, "MilanMarketPlaceOfferLoadingError", ex);
			ex.printStackTrace();
			Toast.makeText(this.getApplicationContext(),
					"Exception in OfferList - " + ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}

		// Show Debug Ribbon
		if (app.isDebugMode()) {
			((ImageView) findViewById(R.id.imgDebug))
					.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Both listeners are detached first so the task manager no longer calls back into this closing
	 * activity. When categories were updated, finish() ends the activity directly instead of the
	 * default back handling.
	 */
	@Override
	public void onBackPressed() {
		milanTaskManager.removeCategoryListener();
		milanTaskManager.removeTopTenOffersListener();
		if (milanTaskManager.hasCategoriesUpdated()) {
			this.finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * True between onPause and onResume.
	 */
	private boolean isHidden;

	@Override
	protected void onResume() {
		super.onResume();
		isHidden = false;

		// Set the loading listeners
		milanTaskManager.setCategoryListener(loadCategoriesListener);
		// Three cases. If offers are still loading, the listener is reattached and the loading row
		// is shown. If the manager has a list but it is empty, a new load starts. Otherwise
		// returnRes redraws the list at once. For example, coming back with ten cached offers
		// takes the third branch. With no list at all, the third branch also runs and returnRes
		// then toasts and finishes.
		if (milanTaskManager.isLoadingTopTenOffers()) {
			milanTaskManager.setTopTenOffersListener(loadOffersListener);
			showLoadingCategories();
		} else if (top10OffersListManager.getHasList()
				&& top10OffersListManager.getOfferList().size() < 1) {
			showLoadingCategories();
			milanTaskManager.startLoadTopTenOffers(loadOffersListener);
		} else {
			// onResume already runs on the UI thread, so runOnUiThread executes returnRes
			// immediately.
			runOnUiThread(returnRes);
			// Is any loading still running?
			if (milanTaskManager.isLoadCategoriesRunning()
					|| milanTaskManager.isLoadingTopTenOffers()) {
				showLoadingCategories();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isHidden = true;
	}

	/**
	 * Disables the location manager and releases the list adapter
	 */
	@Override
	public void onDestroy() {
		locationLoader.enableLocationManager(false);
		list.setAdapter(null);
		super.onDestroy();
	}

	/**
	 * Hides the refresh button and shows the lyNextPage row with the retrieving-data text on its
	 * button. It does nothing while the activity is paused.
	 */
	private void showLoadingCategories() {
		if (!isHidden) {
			btnRefresh.setVisibility(View.GONE);
			LinearLayout lyLoading = (LinearLayout) findViewById(R.id.lyNextPage);
			lyLoading.setVisibility(View.VISIBLE);
			((Button) lyLoading.findViewById(R.id.btnNextPage))
					.setText(getString(R.string.progress_text_retrieving_data));
		}
	}

	/**
	 * Lets only one load run at a time. While categories or offers are loading, pressing refresh
	 * just shows a wait message.
	 */
	private void refresh() {
		if (milanTaskManager.isLoadCategoriesRunning()
				|| milanTaskManager.isLoadingTopTenOffers()) {
			Toast.makeText(
					this,
					getString(R.string.progress_text_please_wait)
							+ ", the contents will refresh in a moment.",
					Toast.LENGTH_LONG).show();
		} else {
			milanTaskManager.startLoadTopTenOffers(loadOffersListener);
		}
	}

	/**
	 * Sets up the options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Inflate the menu items
		inflater.inflate(R.menu.milan_lib_ui_main_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The resource value "REMOVE" hides the matching menu item. It is checked each time the
		// menu is prepared.
		if (this.getString(R.string.facebook_page_link).equals("REMOVE")) {
			menu.removeItem(R.id.milan_on_facebook);
		}

		if (this.getString(R.string.twitter_page_link).equals("REMOVE")) {
			menu.removeItem(R.id.milan_on_twitter);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handles menu item selections
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Set to true by every handled item. Unhandled ids fall through to the framework's result.
		boolean retVal = false;

		switch (item.getItemId()) {

		case R.id.search_radius: {
			Intent radiusSelectIntent = new Intent(this,
					RadiusSelectActivity.class);
			startActivityForResult(radiusSelectIntent, RADIUS_SELECT);
			retVal = true;
			break;
		}

		case R.id.milan_on_facebook: {
			Intent facebookIntent = new Intent(this,
					WebSiteViewerActivity.class);
			facebookIntent.putExtra("url", this.getResources().getString(
					R.string.facebook_page_link));
			startActivity(facebookIntent);
			retVal = true;
			break;
		}

		case R.id.milan_on_twitter: {
			Intent twitterIntent = new Intent(this, WebSiteViewerActivity.class);
			twitterIntent.putExtra("url", this.getResources().getString(
					R.string.twitter_page_link));
			startActivity(twitterIntent);
			retVal = true;
			break;
		}

		case R.id.feedback_and_support: {

			// Opens any app that handles ACTION_SEND, with the support address and subject taken
			// from resources and an empty body.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/html");

			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { this.getString(R.string.support_email_to) });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					this.getString(R.string.feedback_support_email_subject));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

			this.startActivity(emailIntent);

			retVal = true;
			break;
		}

		case R.id.about_milan_marketplace: {
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			retVal = true;
			break;
		}
		case R.id.milan_notifications: {
			Intent notificationIntent = new Intent(getApplicationContext(),
					MilanNotificationsActivity.class);
			startActivity(notificationIntent);
			retVal = true;
			break;
		}

		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Only a successful radius change matters here. Any other result leaves the caches
		// untouched.
		case (RADIUS_SELECT): {
			if (resultCode == Activity.RESULT_OK) {

				// we need to destroy and rebuild all cached data
				LocationsListsCacheManager locationsListsCacheManager = LocationsListsCacheManager
						.getInstance();
				// Clears the cached location lists because they depend on the search radius.
				// setResult then passes RESULT_OK on to whoever started this activity.
				locationsListsCacheManager.removeAll();

				setResult(Activity.RESULT_OK);
			}
			break;
		}
		}
	}

	// create a new Runnable and add it to the runOnUiThread
	private Runnable returnRes = new Runnable() {

		// Always called on the UI thread. It hides the spinner, restores refresh, empties any old
		// adapter and then either shows the offers or ends the screen.
		public void run() {

			ProgressBar progressBar = ((ProgressBar) findViewById(R.id.pbLoading));
			progressBar.setVisibility(View.GONE);
			btnRefresh.setVisibility(View.VISIBLE);

			// clear the previous adapter
			if (offerAdapter != null) {
				offerAdapter.clear();
				offerAdapter.notifyDataSetChanged();
			}

			// show and set content
			ImageButton headerMapButton = (ImageButton) findViewById(R.id.mapBttn);

			// double check for a valid top10OfferList
			if (top10OffersListManager.getHasList() == true
					&& top10OffersListManager.getOfferList().size() > 0) {

				// The adapter gets a clone of the manager's ArrayList, so it holds its own list
				// object rather than the manager's.
				offerAdapter = new OfferAdapter(OfferListActivity.this,
						R.layout.milan_lib_ui_list_item_offer,
						(ArrayList<Offer>) top10OffersListManager
								.getOfferList().clone());
				setListAdapter(offerAdapter);

				headerMapButton.setVisibility(View.VISIBLE);
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.offer_list_no_items, Toast.LENGTH_LONG);
				toast.show();
				// An empty or missing offer list closes this screen after the toast.
				finish();
			}

		}
	};

	/**
	 * Home Button click handler
	 * 
	 * @param v
	 */
	public void onClickHome(View v) {
		// The home screen class comes from the application object, so each app using this screen
		// chooses its own.
		Intent intent = new Intent(getApplicationContext(),
				((MilanApp) getApplication()).getHomeActivityClass());
		startActivity(intent);
	}

	/**
	 * Opens the location of the clicked offer
	 */
	AdapterView.OnItemClickListener OICL = new AdapterView.OnItemClickListener() {
		/**
		 * Shows the cached location or loads it first
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// we are expecting the ListAdapter to only have Offer objects
			if (id != -1) {
				/*
				 * Using the id rather than position, since we have header views
				 * in our list.
				 */
				mClickedOffer = (Offer) getListAdapter().getItem((int) id);

				// Will always need the locationId
				// Check if the location is in the cache
				if (offerLocationCacheManager.getOfferLocations().containsKey(
						mClickedOffer.getLocation_id())) {
					// if the location already exists, then use it.
					// no need to load it.
					Intent intent = new Intent(OfferListActivity.this,
							LocationShowActivity.class);
					// Key under which LocationShowActivity receives the cached Loc.
					intent.putExtra("com.zalsanix.milan.api.pojos.Loc",
							offerLocationCacheManager.getOfferLocations()
									.get(mClickedOffer.getLocation_id()));

					OfferListActivity.this.startActivity(intent);
				} else {
					// Parameters go in as location id and then category id, the order
					// doInBackground reads them.
					new LoadLocationTask()
							.execute(mClickedOffer.getLocation_id(),
									mClickedOffer.getCategory_id());
				}
			}

		}
	};

	/**
	 * Display map view with offers overlayed
	 * 
	 * @param v
	 */
	public void onClickMap(View v) {
		// An empty list gives a short toast. Otherwise the manager's offer list goes to the map as
		// a parcelable extra. Any exception here becomes a toast.
		try {
			if (OfferListManager.getInstance().getOfferList().isEmpty()) {
				Toast.makeText(this, "List is Empty!", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(this, LocationsMapActivity.class);
				intent.putParcelableArrayListExtra("com.zalsanix.milan.m_offers", OfferListManager.getInstance()
				        .getOfferList());
				intent.putExtra("MapTitle", getString(R.string.title_top_ranked_deals));
				startActivity(intent);
			}
		} catch (Exception ex) {
			Toast.makeText(this, "Error: " + ex.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Shows a blocking progress dialog, then fetches and parses the location off the UI thread and
	 * caches it. Back on the UI thread it opens LocationShowActivity.
	 */
	private class LoadLocationTask extends AsyncTask<Integer, String, Loc> {

		/**
		 * Written on the background thread when fetching fails and read in onPostExecute. An empty
		 * string means no error.
		 */
		private String strMsg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The final true makes the dialog an indeterminate spinner.
			m_ProgressDialog = ProgressDialog
					.show(OfferListActivity.this,
							OfferListActivity.this
									.getString(R.string.progress_text_please_wait),
							OfferListActivity.this
									.getString(R.string.progress_text_retrieving_data),
							true);
		}

		@Override
		protected Loc doInBackground(Integer... params) {
			// params passed in from execute()
			int locationId = params[0];
			// params[0] is the location id and params[1] the category id.
			int categoryId = params[1];

			Loc loc = null;

			try {
				// The URL is built from the app, the location id, the configured campaign id, the
				// category id and the tapped offer's click price.
				String url = UrlUtil.composeLocationUrl(app, locationId,
						OfferListActivity.this
								.getString(R.string.configurable_campaign_id),
						categoryId, mClickedOffer.getLocation_click_price());

				LocationXmlParser locationXmlParser = new LocationXmlParser(
						url, OfferListActivity.this, loginName, loginPassword);

				// After a successful parse the Loc is cached under its location id, so a later tap
				// on the same offer skips the network.
				loc = locationXmlParser.parse();

				// cache location
				offerLocationCacheManager.addLocation(locationId, loc);

			} catch (Exception e) {
				// String.valueOf keeps the log call working when the exception message is null.
				Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
				e.printStackTrace();
				strMsg = "Error: " + e.getMessage();
			}
			// Null when parsing threw an exception.
			return loc;
		}

		@Override
		protected void onPostExecute(Loc loc) {
			super.onPostExecute(loc);
			// Execute after doInBackground()

			if (strMsg.length() > 0) {
				Toast.makeText(OfferListActivity.this, strMsg,
						Toast.LENGTH_LONG).show();
			}

			// Navigation happens only when a Loc came back and the cache holds the tapped offer's
			// location id.
			if (loc != null) {
				if (offerLocationCacheManager.getOfferLocations()
						.containsKey(mClickedOffer.getLocation_id())) {
					// if the location already exists, then use it.
					// no need to load it.
					Intent intent = new Intent(OfferListActivity.this,
							LocationShowActivity.class);
					intent.putExtra("com.zalsanix.milan.api.pojos.Loc",
							offerLocationCacheManager.getOfferLocations()
									.get(mClickedOffer.getLocation_id()));

					OfferListActivity.this.startActivity(intent);
				}
			}

			// The dialog is dismissed whatever the outcome, including after an error toast.
			if (m_ProgressDialog != null) {
				m_ProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Progress text containing "Error:" is shown as a toast and cancels category loading. Any
	 * other text goes onto the loading button, with the spinner shown and the map button hidden.
	 */
	private MilanTaskRunnerManager.LoadingDataListener loadCategoriesListener = new MilanTaskRunnerManager.LoadingDataListener() {

		public void onProgressUpdate(String text) {

			// If the string does not contain "Error:"
			// then it's considered valid

			if (!text.contains("Error:")) {

				LinearLayout lyLoading = ((LinearLayout) findViewById(R.id.lyNextPage));
				if (!(lyLoading.getVisibility() == LinearLayout.VISIBLE)) {
					lyLoading.setVisibility(LinearLayout.VISIBLE);
				}

				((Button) lyLoading.findViewById(R.id.btnNextPage))
						.setText(text);

				((ProgressBar) findViewById(R.id.pbLoading))
						.setVisibility(android.view.View.VISIBLE);
				((ImageButton) findViewById(R.id.mapBttn))
						.setVisibility(android.view.View.GONE);
			} else {
				Toast.makeText(OfferListActivity.this, text, Toast.LENGTH_LONG)
						.show();
				milanTaskManager.cancelLoadCategories();
			}

		}

		// Shows the same loading state that onProgressUpdate keeps up during loading.
		public void onPreExecute() {
			showLoadingCategories();
			((ProgressBar) findViewById(R.id.pbLoading))
					.setVisibility(android.view.View.VISIBLE);
			((ImageButton) findViewById(R.id.mapBttn))
					.setVisibility(android.view.View.GONE);
		}

		// Hides the loading row and redraws the list from the manager through returnRes.
		public void onPostExecute() {
			LinearLayout lyLoading = (LinearLayout) findViewById(R.id.lyNextPage);
			lyLoading.setVisibility(LinearLayout.GONE);

			// update the UI thread with results
			runOnUiThread(returnRes);
		}
	};

	/**
	 * Offer loading posts no progress text to this screen. It only shows the loading row before
	 * loading and redraws the list afterwards.
	 */
	MilanTaskRunnerManager.LoadingDataListener loadOffersListener = new MilanTaskRunnerManager.LoadingDataListener() {

		public void onProgressUpdate(String text) {
		}

		public void onPreExecute() {
			showLoadingCategories();
		}

		public void onPostExecute() {
			LinearLayout lyLoading = (LinearLayout) findViewById(R.id.lyNextPage);
			lyLoading.setVisibility(LinearLayout.GONE);

			// update the UI thread with results
			runOnUiThread(returnRes);
		}
	};

}
