/*
 * Shows a two-level category list in an Android ListActivity, filled from the CategoryListManager
 * singleton that a background load run by MilanTaskRunnerManager fills. The shared task manager
 * reports progress and completion through loadCategoriesListener, which is reattached whenever the
 * activity is created or resumed, so a load started by an earlier instance still reaches the
 * current screen. Tapping a row dispatches on the category id: the special ids -1, -2 and -3 open
 * offer or location screens, a parent swaps the adapter to its children, and a leaf opens its
 * location list. rootOrChild records which level is shown so that back returns to the root before
 * leaving. isHidden is set between onPause and onResume, and while it is set the loading UI and
 * the out-of-area redirect are suppressed.
 */
package com.zalsanix.milan.ui.activity.lists;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.zalsanix.milan.api.app.MilanApp;
import com.zalsanix.milan.api.location.LocationLoader;
import com.zalsanix.milan.api.managers.CategoryListManager;
import com.zalsanix.milan.api.managers.LimitedTimeOfferListManager;
import com.zalsanix.milan.api.managers.LocationsListManager;
import com.zalsanix.milan.api.managers.LocationsListsCacheManager;
import com.zalsanix.milan.api.managers.OfferListManager;
import com.zalsanix.milan.api.managers.OfferLocationCacheManager;
import com.zalsanix.milan.api.pojo.Category;
import com.zalsanix.milan.api.taskrunners.MilanOfferLocationTask;
import com.zalsanix.milan.api.taskrunners.MilanTaskRunnerManager;
import com.zalsanix.milan.api.utils.NetworkUtil;
import com.zalsanix.milan.api.utils.TrackUtil;
import com.zalsanix.milan.api.utils.UrlUtil;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.activity.about.AboutActivity;
import com.zalsanix.milan.ui.activity.outofarea.OutOfAreaActivity;
import com.zalsanix.milan.ui.activity.radius.RadiusSelectActivity;
import com.zalsanix.milan.ui.activity.web.WebSiteViewerActivity;
import com.zalsanix.milan.ui.adapters.CategoryListItemAdapter;
import com.zalsanix.milan.ui.banner.BannerLoader;
import com.zalsanix.milan.ui.notifications.MilanNotificationsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Category list activity.
 */
public class CategoryListActivity extends ListActivity {

	/**
	 * Categories bound at the root. The list is replaced by the manager's list only when the
	 * manager reports having one; otherwise it stays empty.
	 */
	private ArrayList<Category> categoryList = new ArrayList<Category>();
	/**
	 * Parent categories keyed by display order, used to find a tapped parent's children. Stays
	 * null until the manager reports having a tree.
	 */
	private TreeMap<Integer, Category> categoryTree;
	/**
	 * The row last tapped, or null at the root. It is passed to the banner loader so the banner
	 * can match the shown category.
	 */
	private Category currentCategory;
	@SuppressWarnings("unchecked")
	private CategoryListItemAdapter categoryArrayAdapter;

	/**
	 * Request code matched in onActivityResult to spot the radius picker's answer.
	 */
	private static final int RADIUS_SELECT = 1;
	/**
	 * Holds "ROOT" or "CHILD". setRootList and the parent branch of the click handler set it, and
	 * onBackPressed reads it.
	 */
	private String rootOrChild;
	
	private String loginName;
	private String loginPassword;
	private TextView barTitle;
	private ImageView btnRefresh;
	/**
	 * True from onPause until the next onResume.
	 */
	private boolean isHidden;

	LocationLoader locationLoader;

	private MilanApp app;

	private CategoryListManager categoryListManager;
	
	MilanTaskRunnerManager milanTaskManager;	
	
	
	private WebView bannerView;
	/**
	 * Receives callbacks from the shared task manager for the category load.
	 */
	private MilanTaskRunnerManager.LoadingDataListener loadCategoriesListener = new MilanTaskRunnerManager.LoadingDataListener() {
		
		@Override
		public void onProgressUpdate(String text) {
			
			// Progress text containing "Error:" is shown as a long toast instead of replacing the
			// loading button's label.
			if (!text.contains("Error:")) {
				// Update loading text
				LinearLayout lyLoading = (LinearLayout) findViewById(R.id.lyNextPage);
				if (lyLoading.getVisibility() != LinearLayout.VISIBLE)
					lyLoading.setVisibility(LinearLayout.VISIBLE);
				
				((Button)lyLoading.findViewById(R.id.btnNextPage)).setText(text);
			}
			else
				Toast.makeText(CategoryListActivity.this, text, Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onPreExecute() {
			showLoadingCategories();
		}
		
		@Override
		public void onPostExecute() {
			// Load finished, so the refresh button returns and the loading bar is removed.
			btnRefresh.setVisibility(Button.VISIBLE);
			LinearLayout lyLoading = (LinearLayout) findViewById(R.id.lyNextPage);
			lyLoading.setVisibility(LinearLayout.GONE);

			// Clears the manager's updated flag so the next onResume does not rebind a list that
			// is already shown.
			if (milanTaskManager.hasCategoriesUpdated())
				milanTaskManager.setCategoriesUpdated(false);

			// The redirect happens only while the activity is visible. When hidden, an empty
			// result falls through to rebinding an empty list instead.
			if (!isHidden && (categoryListManager.getCategoryList() == null || categoryListManager.getCategoryList().size() == 0)) {
				Intent outOfAreaIntent = new Intent(CategoryListActivity.this, OutOfAreaActivity.class);
				startActivity(outOfAreaIntent);
				// Finishing here keeps back from the out-of-area screen from returning to an empty
				// list.
				CategoryListActivity.this.finish();
			}
			else {
				setDataSource();
				setRootList();
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.milan_lib_ui_dynamic_layout);
		setTitle(getResources().getString(R.string.title_categories));
		currentCategory = null;
		loginName = getString(R.string.configurable_login_name);
		loginPassword = getString(R.string.configurable_login_password);
		categoryListManager = CategoryListManager.getInstance();

		this.app = (MilanApp) getApplication();
		this.locationLoader = LocationLoader.getInstance(app);
		this.milanTaskManager = MilanTaskRunnerManager.getInstance(app);
		
		// Location updates run only while this screen is alive; onPause, onBackPressed and
		// onDestroy turn them off, and onResume turns them on again.
		this.locationLoader.enableLocationManager(true);
		this.bannerView = (WebView) findViewById(R.id.bannerAds);
		
		barTitle = (TextView) findViewById(R.id.titleBarTitle);
		barTitle.setText(R.string.title_categories);
		Button mapButton = (Button) findViewById(R.id.header_button_map);
		mapButton.setVisibility(Button.GONE);
		
		btnRefresh = (ImageButton) findViewById(R.id.header_button_refresh);
		btnRefresh.setVisibility(ImageButton.VISIBLE);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		
		try {

			ListView listView = getListView();
			getWindow().setBackgroundDrawableResource(R.color.color_white);
			listView.setCacheColorHint(android.graphics.Color.TRANSPARENT);
			// A header row carrying the offline warning. It is hidden with zero height and
			// expanded to 100 only when there is no network. It is added before setRootList sets
			// the adapter.
			TextView noNetwork = new TextView(this);
			noNetwork.setPadding(10,10,10,10);
			noNetwork.setText(getString(R.string.warning_message_no_network));
			noNetwork.setVisibility(TextView.GONE);
			noNetwork.setHeight(0);
			listView.addHeaderView(noNetwork);
			
			// Binds whatever the manager already caches, so a recreated activity shows its list at
			// once without waiting for a load.
			setDataSource();
			setRootList();
			listView.setTextFilterEnabled(true);
			listView.setOnItemClickListener(OICL);

			if (NetworkUtil.isOnline(this)) {

				// A new load starts only if none is running and the manager's list is null or
				// empty, so cached categories are not fetched again here.
				if (!milanTaskManager.isLoadCategoriesRunning()) {
					if (categoryListManager.getCategoryList() == null || categoryListManager.getCategoryList().isEmpty())
						milanTaskManager.startGetCategories(loadCategoriesListener);
				}
				else {
					// Recreating activity - attach listener to the MilanTaskRunner
					showLoadingCategories();
					// A load from an earlier instance is still running, so the loading UI is shown
					// and this instance takes over its callbacks.
					milanTaskManager.setCategoryListener(loadCategoriesListener);
				}
				BannerLoader bannerLoader = new BannerLoader();
				// The root banner is requested with currentCategory, which is still null here.
				bannerLoader.loadBannerInBackground(this, bannerView, currentCategory, getString(R.string.configurable_banner_target),
						loginName, loginPassword);
			}else {
				noNetwork.setVisibility(TextView.VISIBLE);
				noNetwork.setHeight(100);
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getResources().getString(R.string.warning_title_no_network));
				dialog.setMessage(getString(R.string.app_name) + " " + getResources().getString(R.string.warning_message_no_network));
				// The handler is empty, so the button only closes the dialog and the activity
				// stays open with the warning header.
				dialog.setNegativeButton(getResources().getString(R.string.go_back), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				});
				dialog.show();
			}

		} catch (Exception e) {
			// Any failure during list setup is reported as a toast, and onCreate carries on to the
			// debug check.
			e.printStackTrace();
			Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		if (app.isDebugMode()) {
			ImageView imgDebug = (ImageView) findViewById(R.id.imgDebug);
			imgDebug.setVisibility(ImageView.VISIBLE);
		}
	}

	public void onClickHome (View v) {
	    // Opens whatever activity class the app reports as its home screen.
	    Intent intent = new Intent(getApplicationContext(), 
	            app.getHomeActivityClass());
	    startActivity(intent);	    
	}
	
	@Override
	public void onBackPressed() {

		// At the root, back leaves the activity and also stops location updates and detaches the
		// category listener. At child level it redraws the root list, so one back press from a
		// child level returns to the root.
		if (rootOrChild.equals("ROOT")) { // We're at the root level, back up
											// one level
			super.onBackPressed();

			locationLoader.enableLocationManager(false);
			milanTaskManager.removeCategoryListener();
			
		} else {
			setRootList(); // go back to the root list we need to redraw the entire list view
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Marks the screen hidden so listener callbacks that arrive while paused do not redirect
		// or show the loading bar.
		locationLoader.enableLocationManager(false);
		
		isHidden = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		locationLoader.enableLocationManager(true);
		// Reattaches the listener on every resume, because onBackPressed may have removed it.
		milanTaskManager.setCategoryListener(loadCategoriesListener);
		isHidden = false;
		
		// A running load only shows the loading state. Otherwise a load whose updated flag is
		// still set is rebound here, its flag is cleared, and the loading UI is taken down.
		if (milanTaskManager.isLoadCategoriesRunning())
			showLoadingCategories();

		else if (milanTaskManager.hasCategoriesUpdated()) {
			setDataSource();
			setRootList();
			milanTaskManager.setCategoriesUpdated(false);

			LinearLayout lyLoading = (LinearLayout) findViewById(R.id.lyNextPage);
			lyLoading.setVisibility(LinearLayout.GONE);
			btnRefresh.setVisibility(Button.VISIBLE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.milan_lib_ui_main_menu, menu);
	    
	    // A link resource equal to the literal "REMOVE" hides the matching menu item.
	    if (getString(R.string.facebook_page_link).equals("REMOVE"))
	    	menu.removeItem(R.id.milan_on_facebook);
	    
	    
	    if (getString(R.string.twitter_page_link).equals("REMOVE"))
	    	menu.removeItem(R.id.milan_on_twitter);

	    
	    return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	 @Override 
	  public boolean onOptionsItemSelected(MenuItem menuItem) 
	  { 
		 // Menu items handled here return true; any other item returns the result of the
		 // superclass.
		 boolean retValue = true;
	        switch (menuItem.getItemId()) { 

	        case R.id.search_radius: 
	        	launchRadiusSelectActivity();
	            break; 
	        case R.id.milan_on_facebook: 
	        	Intent facebookIntent = new Intent(this, WebSiteViewerActivity.class);
				facebookIntent.putExtra("url", getResources().getString(R.string.facebook_page_link));
	        	startActivity(facebookIntent);
	            break; 
	        case R.id.milan_on_twitter: 
	        	Intent twitterIntent = new Intent(this, WebSiteViewerActivity.class);
	        	twitterIntent.putExtra("url", getResources().getString(R.string.twitter_page_link));
	        	startActivity(twitterIntent);
	            break;
	        case R.id.feedback_and_support:
	        	// Builds an ACTION_SEND mail with recipient and subject from resources and an
	        	// empty body.
	        	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	        	emailIntent.setType("text/html");
	        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email_to)});
	        	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.feedback_support_email_subject));
	        	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
	        	startActivity(emailIntent);
	        	break;
	        case R.id.about_milan_marketplace:
				Intent aboutIntent = new Intent(this, AboutActivity.class);
				startActivity(aboutIntent);	        	
	        	break;	
	        case R.id.milan_notifications:
	        	Intent intent = new Intent(getApplicationContext(), MilanNotificationsActivity.class);
	        	startActivity(intent);	
	        	break;

	        default: retValue = super.onOptionsItemSelected(menuItem); 
	        } 
	        return retValue; 
	    } 
	 
	
	private void launchRadiusSelectActivity() {
		Intent intent = new Intent(this, RadiusSelectActivity.class);
		// Uses RADIUS_SELECT as the request code so onActivityResult can recognise the picker's
		// reply.
		startActivityForResult(intent, RADIUS_SELECT);	
	}

	
	private void refresh() {
		try {
			// Starts a load without checking whether one is already running. An exception thrown
			// by the start is shown as a toast.
			milanTaskManager.startGetCategories(loadCategoriesListener);
		} catch (Exception e) {
			Toast.makeText(CategoryListActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A confirmed radius change clears every cached location list. The leaf click branch then
		// finds no cache entry and starts a fresh load.
		if ((requestCode == RADIUS_SELECT) && (resultCode == RESULT_OK)) {
			LocationsListsCacheManager cacheManager = LocationsListsCacheManager.getInstance();
			cacheManager.removeAll();
		}
	}

	/**
	 * Loads the category list and the category tree from the
	 * CategoryListManager, if it has them
	 */
	private void setDataSource() {

		// Each field is replaced only when the manager reports having that data; otherwise the
		// previous value is kept.
		if (CategoryListManager.getInstance().getHasList()) {
			categoryList = CategoryListManager.getInstance()
					.getCategoryList();
		}
		if (CategoryListManager.getInstance().getHasTree()) {
			categoryTree = CategoryListManager.getInstance()
					.getCategoryTree();
		}
	}

	/**
	 * Set the listadapter to the list populated with all the root categories
	 */
	@SuppressWarnings("unchecked")
	private void setRootList() {
		// With a null list the current adapter stays in place, but the level, title and current
		// category are still reset to root.
		if (categoryList != null) {
			categoryArrayAdapter = new CategoryListItemAdapter(this, R.layout.milan_lib_ui_list_item_category, categoryList);
			setListAdapter(categoryArrayAdapter);
		}
		getListView().setTextFilterEnabled(true);
		rootOrChild = "ROOT";
		barTitle.setText(R.string.title_categories);
		
		// Clearing the current category keeps the next root banner from targeting the category
		// left behind.
		currentCategory = null;
	}
	
	/**
	 * Click handler that dispatches on the tapped category's id.
	 */
	AdapterView.OnItemClickListener OICL = new AdapterView.OnItemClickListener() {
		@SuppressWarnings({ "unchecked", "unchecked" })
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			// The row id is used as an index into the adapter's items, so this relies on the
			// adapter reporting each item's position as its id. Header rows report -1 and are
			// skipped.
			if (id > -1) {
				Category cl = (Category) getListAdapter().getItem(
						(int) id);

				CategoryListActivity.this.currentCategory = cl;
				
				// Offers pseudo-category. Cached offers are sent to the shared location task
				// unless it is already running; with no cached offers, a top-ten load is started
				// instead.
				if (cl.getId() == -1) { // Offers category
					
					OfferListManager olm = OfferListManager.getInstance();
					
					if (olm.getHasList() && (olm.getOfferList().size() > 0)) {
						// Send offers to the location task
						MilanOfferLocationTask task = MilanOfferLocationTask.getInstance(getApplication(), null);
						if (task.getStatus() != AsyncTask.Status.RUNNING)
							task.execute(OfferListManager.getInstance().getOfferList().toArray());
					}
					else 
						milanTaskManager.startLoadTopTenOffers(null);

					Intent intent = new Intent(CategoryListActivity.this,
							OfferListActivity.class);
					
					// A negative request code makes startActivityForResult behave like
					// startActivity, with no result delivered back.
					startActivityForResult(intent, -1);
					
					// Views are recorded only if the manager had a list, using the list present at
					// this moment, which may be the earlier cached one.
					if (olm.getHasList()) {
						TrackUtil tracker = new TrackUtil();
						tracker.recordOffersViewed(UrlUtil.getApiUrl(app), loginName, loginPassword, 
								olm.getOfferList(), String.valueOf(cl.getId()), getString(R.string.configurable_campaign_id), CategoryListActivity.this);
					}
				} else // Limited time offers category
				if (cl.getId() == -2) { 
					
					LimitedTimeOfferListManager ltolm = LimitedTimeOfferListManager.getInstance();
					
					if (ltolm.getHasList() && (ltolm.getLimitedTimeOfferList().size() > 0)) {
						// Send offers to the location task
						MilanOfferLocationTask task = MilanOfferLocationTask.getInstance(getApplication(), null);
						if (task.getStatus() != AsyncTask.Status.RUNNING)
							task.execute(ltolm.getLimitedTimeOfferList().toArray());
					}
					else
						milanTaskManager.startLoadLimitedOffers(null);
					
					Intent intent = new Intent(CategoryListActivity.this,
							LimitedTimeOfferListActivity.class);
					
					startActivityForResult(intent, -2);
					
					if (ltolm.getHasList()) {
						TrackUtil tracker = new TrackUtil();
						tracker.recordOffersViewed(UrlUtil.getApiUrl(app), loginName, loginPassword, 
								ltolm.getLimitedTimeOfferList(), String.valueOf(cl.getId()), getString(R.string.configurable_campaign_id), CategoryListActivity.this);
					}
					
				} else // Locations category
				if (cl.getId() == -3) { 

					Intent intent = new Intent(
							CategoryListActivity.this,
							LocationsListActivity.class);
					intent.putParcelableArrayListExtra("com.talisman.milan.api.pojo.m_locs", LocationsListManager.getInstance().getLocationList());
					intent.putExtra("com.zalsanix.milan.api.pojo.Category", cl);
					startActivity(intent);
				}

				else if (!cl.getChildren().isEmpty()) {
					// We hit a parent, load its children
					List<Category> subcatlist = categoryTree.get(
							cl.getDisplay_order()).getChildren();
					setListAdapter(new CategoryListItemAdapter(CategoryListActivity.this, R.layout.milan_lib_ui_list_item_category, subcatlist));
					rootOrChild = "CHILD";
					
					// Reloads the banner for the parent just entered, since currentCategory now
					// holds it.
					BannerLoader bannerLoader = new BannerLoader();
					bannerLoader.loadBannerInBackground(CategoryListActivity.this, bannerView, currentCategory, getString(R.string.configurable_banner_target),
							loginName, loginPassword);
					
					barTitle.setText(cl.toString());

				} else { // We hit a child
					Intent intent = new Intent(
							CategoryListActivity.this,
							LocationsListActivity.class);
					// The cache key joins parent id and id with "~". For example, parent 4 and id
					// 17 give "4~17".
					String key = cl.getParent_id() + "~" + cl.getId();
					LocationsListsCacheManager llcm = LocationsListsCacheManager.getInstance();
					// On a cache hit the list travels with the intent. On a miss, a load is
					// started from offset 0 and the screen opens without the extra.
					if (llcm.containsKey(key))
						intent.putExtra("com.talisman.milan.api.pojo.m_locs", llcm.getLocationsList(key));
					else				
						milanTaskManager.startLoadLocationsList(null, cl,  0);
					
					intent.putExtra("com.zalsanix.milan.api.pojo.Category", cl);
					startActivity(intent);
				}
			}

		}

	};
	
	/**
	 * Swaps the refresh button for the loading bar with a two-line wait message. It does nothing
	 * while the activity is hidden.
	 */
	private void showLoadingCategories() {
		if (!isHidden) {
			btnRefresh.setVisibility(Button.GONE);
	
			LinearLayout lyLoading = (LinearLayout) findViewById(R.id.lyNextPage);
			lyLoading.setVisibility(LinearLayout.VISIBLE);
			
			Button btnNextPage = (Button) lyLoading.findViewById(R.id.btnNextPage);
			btnNextPage.setText(getString(R.string.progress_text_please_wait)+"\n"+getString(R.string.progress_text_retrieving_data));
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		locationLoader.enableLocationManager(false);
		// Shared category, offer-location and location-list caches are cleared only when this
		// activity is the app's home screen. When the list is shown as a secondary screen, its
		// data survives.
		if (app.getHomeActivityClass() == CategoryListActivity.class) {
			CategoryListManager.getInstance().destroyList();
			CategoryListManager.getInstance().destroyTreeMap();
			OfferLocationCacheManager.getInstance().destroyList();
			LocationsListsCacheManager.getInstance().removeAll();
		}
	}


}
