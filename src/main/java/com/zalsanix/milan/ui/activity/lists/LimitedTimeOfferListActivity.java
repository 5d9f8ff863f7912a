/*
 * Shows a list of limited-time offers held by a shared singleton list manager, and opens the
 * location of an offer when it is tapped. onCreate wires the views, the banner and the click
 * listener. onResume then takes one of three paths: it attaches to an offers load that is already
 * running, starts a new load when the manager reports an empty list, or renders at once through
 * returnRes. When a load finishes, the task-runner listeners hide the progress footer and call
 * returnRes, which rebuilds the adapter from a copy of the manager's list, or shows a toast and
 * finishes when there are no offers. A tapped offer's location comes from a shared cache, or is
 * fetched and cached by LoadLocationTask before the location screen opens.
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
import com.zalsanix.milan.api.managers.LimitedTimeOfferListManager;
import com.zalsanix.milan.api.managers.LocationsListsCacheManager;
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
import com.zalsanix.milan.ui.adapters.LimitedTimeOfferAdapter;
import com.zalsanix.milan.ui.banner.BannerLoader;
import com.zalsanix.milan.ui.notifications.MilanNotificationsActivity;

import java.util.ArrayList;

/**
 * This Activity class extends ListActivity, shows List of Limited Time Offer
 */
public class LimitedTimeOfferListActivity extends ListActivity {
	// private constants
	private static final int RADIUS_SELECT = 1;
	// private members
	// =============================================================
	private MilanApp app;
	/**
	 * Shared by every LoadLocationTask: each onPreExecute replaces it and each onPostExecute
	 * dismisses whatever it holds at that moment.
	 */
	private ProgressDialog progressDialog = null;
	LocationLoader locationLoader;
	/**
	 * Set on each tap and read later by LoadLocationTask.doInBackground for the category id and
	 * click price, so it always reflects the most recently tapped offer.
	 */
	private Offer clickedOffer;
	/**
	 * True between onPause and onResume; while it is true, showLoadingCategories leaves the screen
	 * unchanged.
	 */
	private boolean isHidden;
	private WebView bannerView;
	private ImageView btnRefresh;
	private OfferLocationCacheManager offerLocationCacheManager;
	private LimitedTimeOfferListManager limitedTimeOfferListManager;
	MilanTaskRunnerManager milanTaskManager;
	/**
	 * Empty until onCreate reads both values from resources; the pair is passed to the banner
	 * loader and to the location parser.
	 */
	private String loginName = "";
	private String loginPassword = "";

	TextView barTitle;
	ListView listView;
	/**
	 * Null until returnRes first finds offers; after that it is replaced on each render.
	 */
	LimitedTimeOfferAdapter offerAdapter;

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle) {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.milan_lib_ui_dynamic_layout);
		bannerView = (WebView) findViewById(R.id.bannerAds);
		setTitle(getString(R.string.title_time_limited_offers));

		// Get Login Name and Password from Resources
		//
		loginName = getResources().getString(
				R.string.configurable_login_name);
		loginPassword = getResources().getString(
				R.string.configurable_login_password);

		// Both managers are process-wide singletons, so their lists and caches outlive this
		// activity and are shared with other screens.
		offerLocationCacheManager = OfferLocationCacheManager.getInstance();
		limitedTimeOfferListManager = LimitedTimeOfferListManager.getInstance();

		app = (MilanApp) getApplication();
		locationLoader = LocationLoader.getInstance(app);
		milanTaskManager = MilanTaskRunnerManager.getInstance(app);
		locationLoader.enableLocationManager(true);
		isHidden = false;

		barTitle = (TextView) findViewById(R.id.titleBarTitle);
		barTitle.setText(R.string.title_time_limited_offers);
		// Found as an ImageButton but held as an ImageView; only visibility and the click listener
		// are used.
		btnRefresh = (ImageButton) findViewById(R.id.header_button_refresh);
		btnRefresh.setVisibility(View.VISIBLE);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}

		});

		// Any exception during list and banner setup is reported in a toast, and onCreate still
		// goes on to the debug-mode check.
		try {
			listView = (ListView) findViewById(android.R.id.list);
			// A transparent cache colour hint keeps the white window background from being covered
			// by a dark fill while the list scrolls.
			getWindow().setBackgroundDrawableResource(R.color.color_white);
			// A transparent cache colour hint keeps the white window background from being
			// covered by a dark fill while the list scrolls.
			listView.setCacheColorHint(android.graphics.Color.TRANSPARENT);

			BannerLoader bannerLoader = new BannerLoader();
			bannerLoader.loadBannerInBackground(this, bannerView, null,
					getString(R.string.configurable_banner_target),
					loginName, loginPassword);

			listView.setOnItemClickListener(OICL);
			// If a categories load is already running when the screen is created, the retrieving
			// footer appears at once; isHidden is false at this point, so it shows.
			if (milanTaskManager.isLoadCategoriesRunning()) {
				showLoadingCategories();
			}
		} catch (Exception e) {
			TextView tvError = new TextView(this);
			tvError.setText("Error: " + e.getMessage());
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					"Exception in LimitedTimeOfferList - " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

		if (app.isDebugMode()) {
			((ImageView) findViewById(R.id.imgDebug)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts an offers load only when neither a categories load nor an offers load is running;
	 * otherwise it asks the user to wait. The finished load reports back through
	 * loadOffersListener.onPostExecute.
	 */
	private void refresh() {
		if ((!milanTaskManager.isLoadCategoriesRunning())
				&& (!milanTaskManager.isLoadingLimitedOffers())) {
			milanTaskManager.startLoadLimitedOffers(loadOffersListener);
		} else {
			Toast.makeText(
					LimitedTimeOfferListActivity.this,
					getString(R.string.progress_text_please_wait)
							+ ", the contents will refresh in a moment.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause() {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Set before disabling location so that any loading callback during the pause skips the
		// footer in showLoadingCategories.
		isHidden = true;
		locationLoader.enableLocationManager(false);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Detaches this activity's listeners from the shared task runner when the user leaves with
		// Back.
		milanTaskManager.removeCategoryListener();
		milanTaskManager.removeLimitedOffersListener();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume() {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isHidden = false;
		// The categories listener is registered again on every resume, so progress from a running
		// categories load reaches this instance.
		milanTaskManager.setCategoryListener(loadCategoriesListener);
		// Example: if the offers load is running, the footer shows and the listener is reattached.
		// If the manager has a list of size 0, a new load starts. With 5 offers, or with no list
		// yet, returnRes renders; it finishes the screen when there is no list.
		if (milanTaskManager.isLoadingLimitedOffers()) {
			showLoadingCategories();
			milanTaskManager.setLimitedOffersListener(loadOffersListener);
		} else if (limitedTimeOfferListManager.getHasList()
				&& limitedTimeOfferListManager.getLimitedTimeOfferList().size() < 1) {
			showLoadingCategories();
			milanTaskManager.startLoadLimitedOffers(loadOffersListener);
		} else {
			runOnUiThread(returnRes);
			if (milanTaskManager.isLoadCategoriesRunning())
				showLoadingCategories();
		}
	}

	@Override
	public void onDestroy() {
		// The adapter is detached from the list before the activity is torn down.
		listView.setAdapter(null);
		super.onDestroy();
	}

	AdapterView.OnItemClickListener OICL = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent,
				final View listItemView, int position, long id) {

			// Rows without a valid id are ignored; otherwise the id is used as the adapter
			// position to fetch the Offer.
			if (id != AdapterView.INVALID_ROW_ID) {
				clickedOffer = (Offer) getListAdapter().getItem((int) id);

				// Use the cached location if present, otherwise load it
				//
				if (offerLocationCacheManager.getOfferLocations().containsKey(
						clickedOffer.getLocation_id()))
				{
					Intent showLocIntent = new Intent(
							LimitedTimeOfferListActivity.this,
							LocationShowActivity.class);
					showLocIntent.putExtra("com.zalsanix.milan.api.pojos.Loc",
							offerLocationCacheManager.getOfferLocations().get(
									clickedOffer.getLocation_id()));
					startActivity(showLocIntent);
				} else {
					LoadLocationTask asyncTask = new LoadLocationTask();
					asyncTask.execute(clickedOffer.getLocation_id());
				}
			}
		}
	};

	/**
	 * Takes one Integer location id, fetches and parses that location on a background thread, then
	 * opens LocationShowActivity on the UI thread.
	 */
	private class LoadLocationTask extends AsyncTask<Integer, String, Loc> {
		/**
		 * Stays empty unless doInBackground catches an exception; onPostExecute shows a toast only
		 * when it is non-empty.
		 */
		private String strMsg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(
					LimitedTimeOfferListActivity.this,
					getString(R.string.progress_text_please_wait),
					getString(R.string.progress_text_retrieving_data), true);
		}

		@Override
		protected Loc doInBackground(Integer... params) {
			Loc loc = null;
			int locationId = params[0].intValue();

			try {
				// Call service to get Location Details with specified Location
				// Id
				//
				String strLocationUrl = UrlUtil
						.composeLocationUrl(app, locationId, getString(
								R.string.configurable_campaign_id),
								clickedOffer.getCategory_id(),
								clickedOffer.getLocation_click_price());

				LocationXmlParser locationXmlParser = new LocationXmlParser(
						strLocationUrl, LimitedTimeOfferListActivity.this,
						loginName, loginPassword);
				loc = locationXmlParser.parse();

				// Add the location data to the cache
				//
				offerLocationCacheManager.addLocation(locationId, loc);

			} catch (Exception e) {
				Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
				e.printStackTrace();
				strMsg = "Error: " + e.getMessage();
			}

			return loc;
		}

		@Override
		protected void onPostExecute(Loc loc) {
			super.onPostExecute(loc);

			// Example: if parsing throws, loc stays null and strMsg becomes "Error: " plus the
			// exception message. The toast shows, and startActivity is skipped because loc is
			// null.
			if (strMsg.length() > 0) {
				Toast.makeText(LimitedTimeOfferListActivity.this, strMsg,
						Toast.LENGTH_LONG).show();
			}

			// The location screen opens only when a location came back; the error toast is
			// shown first.
			Intent showLocIntent = new Intent(
					LimitedTimeOfferListActivity.this,
					LocationShowActivity.class);
			showLocIntent.putExtra("com.zalsanix.milan.api.pojos.Loc", loc);
			if (loc != null)
				startActivity(showLocIntent);

			// Dismissed only after any next screen has been started. The dialog field is shared by
			// every LoadLocationTask.
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

	/**
	 * Renders the current manager list. It restores the refresh button, hides the progress bar and
	 * empties any old adapter, then either installs a new adapter and shows the map button, or,
	 * when there are no offers, shows a toast and closes the screen.
	 */
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			btnRefresh.setVisibility(View.VISIBLE);
			ProgressBar bar = (ProgressBar) findViewById(R.id.pbLoading);
			bar.setVisibility(View.GONE);
			// The previous adapter is cleared and notified before it is replaced, so the list does
			// not keep showing stale rows.
			if (offerAdapter != null) {
				offerAdapter.clear();
				offerAdapter.notifyDataSetChanged();
			}
			ImageButton btn = (ImageButton) findViewById(R.id.mapBttn);
			if (limitedTimeOfferListManager.getHasList()
					&& limitedTimeOfferListManager.getLimitedTimeOfferList().size() > 0) {
				// The adapter gets a shallow clone of the manager's ArrayList, so clearing the
				// adapter on the next render leaves the manager's list untouched.
				offerAdapter = new LimitedTimeOfferAdapter(
						LimitedTimeOfferListActivity.this,
						R.layout.milan_lib_ui_list_item_limited_time_offer,
						(ArrayList<Offer>) limitedTimeOfferListManager
								.getLimitedTimeOfferList().clone());

				setListAdapter(offerAdapter);

				btn.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(
						getApplicationContext(),
						R.string.offer_list_no_items,
						Toast.LENGTH_LONG).show();
				// With no offers, the screen closes rather than showing an empty list.
				finish();
			}
		}
	};

	/**
	 * Perform the task when user tap on home icon
	 * 
	 * @param v
	 *            {@inheritDoc}
	 */
	public void onClickHome(View v) {
		Intent myIntent = new Intent(getApplicationContext(),
				((MilanApp) getApplication()).getHomeActivityClass());
		startActivity(myIntent);
	}

	/**
	 * Perform the task when user tap on map icon
	 * 
	 * @param v
	 *            {@inheritDoc}
	 */
	public void onClickMap(View v) {
		try {
			// Reads the manager's list directly rather than the adapter's copy; an empty list
			// produces a short toast instead of opening the map.
			if (limitedTimeOfferListManager.getLimitedTimeOfferList().isEmpty())
				Toast.makeText(LimitedTimeOfferListActivity.this,
						"List is Empty!", Toast.LENGTH_SHORT).show();
			else {
				Intent myIntent = new Intent(LimitedTimeOfferListActivity.this,
						LocationsMapActivity.class);
				// The offers travel as a parcelable list extra under the key the map screen reads.
				myIntent.putParcelableArrayListExtra(
						"com.zalsanix.milan.m_offers",
						limitedTimeOfferListManager.getLimitedTimeOfferList());
				myIntent.putExtra("MapTitle",
						getString(R.string.title_time_limited_offers));
				startActivity(myIntent);
			}
		} catch (Exception e) {
			Toast.makeText(LimitedTimeOfferListActivity.this,
					"Error: " + e.getCause(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Perform the task when user have change the radius of nearest locations
	 * 
	 * @param requestCode
	 *            {@inheritDoc}
	 * @param resultCode
	 *            {@inheritDoc}
	 * @param data
	 *            {@inheritDoc}
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Check that it is the radius selection with an OK result
		if (requestCode == RADIUS_SELECT) {
			// Only an OK result from the radius screen clears every cached location list and marks
			// this activity's own result as OK for its caller.
			if (resultCode == Activity.RESULT_OK) {
				// clear the cached data
				LocationsListsCacheManager.getInstance().removeAll();
				setResult(Activity.RESULT_OK);
			}
		}
	}

	/**
	 * Perform the task when Limited Time Offer list class is running
	 */
	private void showLoadingCategories() {
		// Does nothing while the activity is paused. Otherwise it hides the refresh button and
		// shows the footer button with the retrieving-data text.
		if (!isHidden) {
			btnRefresh.setVisibility(View.GONE);
			LinearLayout linLay = (LinearLayout) findViewById(R.id.lyNextPage);
			linLay.setVisibility(View.VISIBLE);
			Button btn_retrieving = (Button) linLay
					.findViewById(R.id.btnNextPage);
			btn_retrieving.setText(getString(R.string.progress_text_retrieving_data));
		}
	}

	/**
	 * Receives categories-load callbacks from the shared task runner. Progress messages containing
	 * "Error:" become toasts; all other messages update the footer text, show the progress bar and
	 * hide the map button.
	 */
	private MilanTaskRunnerManager.LoadingDataListener loadCategoriesListener = new MilanTaskRunnerManager.LoadingDataListener() {

		public void onProgressUpdate(String message) {
			if (!message.contains("Error:")) {
				LinearLayout linLay = (LinearLayout) findViewById(R.id.lyNextPage);
				if (linLay.getVisibility() != View.VISIBLE) {
					linLay.setVisibility(View.VISIBLE);
				}
				Button btn_retrieving = (Button) linLay
						.findViewById(R.id.btnNextPage);
				btn_retrieving.setText(message);
				ProgressBar bar = (ProgressBar) findViewById(R.id.pbLoading);
				bar.setVisibility(View.VISIBLE);
				ImageButton btn = (ImageButton) findViewById(R.id.mapBttn);
				btn.setVisibility(View.GONE);
			} else {
				Toast.makeText(
						LimitedTimeOfferListActivity.this,
						message,
						Toast.LENGTH_LONG).show();
			}
		};

		// At the start of a load, the footer, the progress bar and the hidden map button all
		// signal that the list is being replaced.
		public void onPreExecute() {
			showLoadingCategories();
			ProgressBar bar = (ProgressBar) findViewById(R.id.pbLoading);
			bar.setVisibility(View.VISIBLE);
			ImageButton btn = (ImageButton) findViewById(R.id.mapBttn);
			btn.setVisibility(View.GONE);
		}

		// Hides the footer, then renders through returnRes on the UI thread, whichever thread the
		// task runner calls from.
		public void onPostExecute() {
			LinearLayout linLay = (LinearLayout) findViewById(R.id.lyNextPage);
			linLay.setVisibility(View.GONE);
			runOnUiThread(returnRes);
		}
	};

	/**
	 * Used for offers loads started by refresh and onResume; it ignores progress messages and, on
	 * completion, hides the footer and renders the list.
	 */
	MilanTaskRunnerManager.LoadingDataListener loadOffersListener = new MilanTaskRunnerManager.LoadingDataListener() {

		public void onProgressUpdate(String message) {
		}

		public void onPreExecute() {
			showLoadingCategories();
		}

		public void onPostExecute() {
			LinearLayout linLay = (LinearLayout) findViewById(R.id.lyNextPage);
			linLay.setVisibility(View.GONE);
			runOnUiThread(returnRes);
		}

	};

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 *      {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.milan_lib_ui_main_menu, menu);
		return true;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 *      {@inheritDoc}
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		// A link resource whose value is exactly "REMOVE" hides the matching menu item; this check
		// runs each time the menu is prepared.
		if (getString(R.string.facebook_page_link).equals("REMOVE")) {
			menu.removeItem(R.id.milan_on_facebook);
		}

		if (getString(R.string.twitter_page_link).equals("REMOVE")) {
			menu.removeItem(R.id.milan_on_twitter);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent showActivityIntent = null;
		boolean bHandled = true;

		switch (item.getItemId()) {
		// The radius screen is started for a result; onActivityResult matches it by RADIUS_SELECT.
		case R.id.search_radius:
			showActivityIntent = new Intent(this, RadiusSelectActivity.class);
			startActivityForResult(showActivityIntent, RADIUS_SELECT);
			break;

		// Both social items open the configured link in the in-app web viewer under the "url"
		// extra.
		case R.id.milan_on_facebook:
			showActivityIntent = new Intent(this, WebSiteViewerActivity.class);
			showActivityIntent.putExtra("url",
					getResources().getString(R.string.facebook_page_link));
			startActivity(showActivityIntent);
			break;

		case R.id.milan_on_twitter:
			showActivityIntent = new Intent(this, WebSiteViewerActivity.class);
			showActivityIntent.putExtra("url",
					getResources().getString(R.string.twitter_page_link));
			startActivity(showActivityIntent);
			break;

		case R.id.feedback_and_support:
			// Send email to the appropriate support email id
			//
			Intent sendMail = new Intent(Intent.ACTION_SEND);

			// The mail intent carries the support address, a subject and an empty body; the user
			// picks the sending app.
			sendMail.setType("text/html");
			sendMail.putExtra(Intent.EXTRA_EMAIL,
					new String[] { getString(R.string.support_email_to) });
			sendMail.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.feedback_support_email_subject));
			sendMail.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(sendMail);
			break;

		case R.id.about_milan_marketplace:
			showActivityIntent = new Intent(this, AboutActivity.class);
			startActivity(showActivityIntent);
			break;

		case R.id.milan_notifications:
			// Start the notifications screen
			//
			showActivityIntent = new Intent(getApplicationContext(),
					MilanNotificationsActivity.class);
			startActivity(showActivityIntent);
			break;

		default:
			// Items not handled here fall through to the superclass, and its return value becomes
			// the result.
			bHandled = super.onOptionsItemSelected(item);
			break;
		}

		return bHandled;
	}
}
