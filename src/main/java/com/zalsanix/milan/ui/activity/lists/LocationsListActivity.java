/*
 * Shows one category's locations as a scrolling list of rows built by hand, loaded page by page
 * through the shared MilanTaskRunnerManager. Pages that arrive are stored in a shared cache under
 * the key "parentId~id". The local-buzz category is the exception: it loads once in
 * BuzzListLoaderTask with paging turned off. Load callbacks set tempLocationsList, hasMore and
 * mPageNum and then call populateList, which adds the new rows to lyList. Listeners are attached
 * in onResume and removed on back. When a categories reload finishes, the whole list is rebuilt
 * from the cache or from the buzz manager.
 */
package com.zalsanix.milan.ui.activity.lists;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.imageloader.ImageLoader;
import com.zalsanix.milan.api.animations.ImageViewFadeInTask;
import com.zalsanix.milan.api.app.MilanApp;
import com.zalsanix.milan.api.location.LocationLoader;
import com.zalsanix.milan.api.managers.LocationsListManager;
import com.zalsanix.milan.api.managers.LocationsListsCacheManager;
import com.zalsanix.milan.api.parsers.LocationsXmlParser;
import com.zalsanix.milan.api.pojo.Category;
import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.api.pojo.Offer;
import com.zalsanix.milan.api.taskrunners.MilanTaskRunnerManager;
import com.zalsanix.milan.api.taskrunners.MilanTaskRunnerManager.LoadingDataListener;
import com.zalsanix.milan.api.taskrunners.MilanTaskRunnerManager.LoadingLocationsListener;
import com.zalsanix.milan.api.utils.LocationUtil;
import com.zalsanix.milan.api.utils.NetworkUtil;
import com.zalsanix.milan.api.utils.TrackUtil;
import com.zalsanix.milan.api.utils.UrlUtil;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.activity.about.AboutActivity;
import com.zalsanix.milan.ui.activity.location.LocationShowActivity;
import com.zalsanix.milan.ui.activity.map.LocationsMapActivity;
import com.zalsanix.milan.ui.activity.radius.RadiusSelectActivity;
import com.zalsanix.milan.ui.activity.web.WebSiteViewerActivity;
import com.zalsanix.milan.ui.banner.BannerLoader;
import com.zalsanix.milan.ui.notifications.MilanNotificationsActivity;
import com.zalsanix.milan.ui.objects.HeaderTextView;

import java.util.ArrayList;
import java.util.Date;

public class LocationsListActivity extends Activity
{
	private ImageButton btnRefresh;
	/**
	 * Taken from the launching intent. Its name sets the header and chooses buzz mode, and its
	 * parent id and id form the cache key.
	 */
	private Category currentCategory;
	/**
	 * True when the category name matches the local-buzz title. Buzz lists have no banner, load in
	 * a single request and never request more pages on scroll.
	 */
	private boolean isBuzz;
	private MilanApp app;
	private AsyncTask<Void, Drawable, Void> downloadLogoTask;
	private WebView bannerView;
	private HeaderTextView tvHeaderText;
	private LinearLayout lyList;
	private ScrollView svList;
	private ScrollView svBuzzInfo;
	LocationLoader locationLoader;
	MilanTaskRunnerManager milanTaskManager;
	private ProgressDialog progressDialog;
	private static final int RADIUS_SELECT = 1;
	/**
	 * Rows that the next populateList will add. Null means the whole locationsList is drawn, which
	 * is the case on the first draw and after refreshForm.
	 */
	private ArrayList<Loc> tempLocationsList;
	LocationsListsCacheManager locationsListsCacheManager;
	
	LocationsListManager localBuzzListManager;
	/**
	 * Set in onPause and cleared in onResume. Category-loading feedback is not drawn while this is
	 * true.
	 */
	private boolean isHidden;	
	
	//Paging Variables
	private int mPageNum = 0;
	/**
	 * Whether another page may exist. It is set from the size of the last page received, and the
	 * scroll listener checks it before asking for more.
	 */
	private boolean hasMore = false;
	/**
	 * When true, the next populateList with a non-empty list first removes every existing row, so
	 * a refresh replaces the list instead of adding to it.
	 */
	private boolean firstLoad_Refresh = true;
	/**
	 * True while a page requested by scrolling is loading. While set, it blocks the refresh button
	 * and further page requests, and the load callback shows the inline footer instead of a modal
	 * dialog.
	 */
	private boolean isLoading = false;
	private LayoutInflater inflater;
	private AsyncTask<Void, Void, Void> getBuzzList;
	/**
	 * Every row loaded so far. After each page load it is replaced by the whole cached list for
	 * this category.
	 */
	private ArrayList<Loc> locationsList;
	
	//Configurable
	private String loginName = "";
	/**
	 * Both credentials are read from string resources in onCreate and passed to the banner loader,
	 * the tracking calls and the XML parser.
	 */
	private String loginPassword = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.milan_lib_ui_dynamic_layout);

		//Setup Configuration Values
		loginName = getString(R.string.configurable_login_name);
		loginPassword = getString(R.string.configurable_login_password);
		
		//Setup Managers
		locationsListsCacheManager = LocationsListsCacheManager.getInstance();
		localBuzzListManager = LocationsListManager.getInstance();
		app = (MilanApp)this.getApplication();
		// These are shared instances, so a load started elsewhere can still be running here. That
		// is why the code checks isLoadingLocationsList and isLoadCategoriesRunning before
		// starting new work.
		locationLoader = LocationLoader.getInstance(this.app);
		milanTaskManager = MilanTaskRunnerManager.getInstance(this.app);
		
		//Setup context
		this.getWindow().setBackgroundDrawableResource(R.color.color_white);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The launching intent must carry the category under this key, because its name is read
		// right away with no null check.
		currentCategory = this.getIntent().getExtras().getParcelable("com.zalsanix.milan.api.pojo.Category");
		
		//Set Contents
		final ListView plainList = (ListView)this.findViewById(android.R.id.list);

		// The layout's stock ListView is hidden. Rows go into lyList inside svList, so paging is
		// driven by touches on the scroll view.
		plainList.setVisibility(View.GONE);
		
		//Setup UI references
		tvHeaderText = (HeaderTextView)findViewById(R.id.titleBarTitle);
		tvHeaderText.setText(currentCategory.getName());
		lyList = (LinearLayout)findViewById(R.id.lyList);
		svList = (ScrollView)findViewById(R.id.svList);
		bannerView = (WebView)findViewById(R.id.bannerAds);
		svBuzzInfo = (ScrollView)findViewById(R.id.svBuzzInfo);
		
		//Setup Map
		Button btnMap = (Button)findViewById(R.id.header_button_map);
		btnMap.setVisibility(View.VISIBLE);
		btnMap.setOnClickListener(OnButtonClickListener);
		
		//Setup scroller
		svList.setOnTouchListener(OnScrollTouch);
		
		//Reset layout heights
		lyList.getLayoutParams().height = LayoutParams.MATCH_PARENT;
	    svList.getLayoutParams().height = LayoutParams.MATCH_PARENT;
		
		//Setup Refresh Btn
		btnRefresh = (ImageButton)findViewById(R.id.header_button_refresh);
		btnRefresh.setVisibility(View.VISIBLE);
		btnRefresh.setOnClickListener(
			new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The refresh is ignored during a scroll-triggered page load, so paging state
					// cannot be reset while a page is arriving.
					if(!isLoading)
						refreshForm();
				}
			});
		
		// If a categories reload is already running, the footer shows progress and the refresh
		// button stays hidden until loadingCategoriesListener.onPostExecute shows it again.
		if(milanTaskManager.isLoadCategoriesRunning())
			showLoadingCategories();
		
		//Check if in Debug_Mode
		if(app.isDebugMode())
		{
			ImageView imgDebug = (ImageView)findViewById(R.id.imgDebug);
			imgDebug.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{
		super.onPostCreate(savedInstanceState);
		//Set Banner
		if (currentCategory.getName().contentEquals(getString(R.string.title_local_buzz)))
		{
			// Buzz mode is chosen by an exact text match between the category name and the
			// local-buzz title resource.
			this.isBuzz = true;
			bannerView.setVisibility(View.GONE);
			RelativeLayout rlBuzz = (RelativeLayout)findViewById(R.id.rlBuzz);
			rlBuzz.setVisibility(View.VISIBLE);
			ImageButton btnBuzzInfo = (ImageButton)findViewById(R.id.btnBuzzInfo);
			btnBuzzInfo.setOnClickListener(OnButtonClickListener);
		}
		else
		{
			this.isBuzz = false;
			
			// The banner loads only when online. Offline shows an alert, and its Ok button closes
			// the activity if the message contains "Offline" (see showAlert).
			if(NetworkUtil.isOnline(this))
			{
				BannerLoader bannerLoader = new BannerLoader();
				bannerLoader.loadBannerInBackground(this, bannerView, this.currentCategory, getString(R.string.configurable_banner_target), this.loginName, this.loginPassword);
			}
			else
			{
				showAlert(getString(R.string.warning_message_no_network));
			}
		}

		//Load starting data
		locationsList = this.getIntent().getExtras().getParcelableArrayList("com.talisman.milan.api.pojo.m_locs");
		// A list passed in the intent is drawn as is. If the cache holds this category (parent 3
		// and id 17 give "3~17"), views of the cached list are tracked and the cached page number
		// plus hasMore = true let scrolling continue from there.
		if(locationsList != null) //List handed over in the intent
		{
			String cacheKey = this.currentCategory.getParent_id() + "~" + this.currentCategory.getId();
			if(locationsListsCacheManager.containsKey(cacheKey))
			{
				TrackUtil trackUtil = new TrackUtil();
				trackUtil.recordLocationsViewed(UrlUtil.getApiUrl(this.app), loginName, loginPassword, locationsListsCacheManager.getLocationsList(cacheKey), String.valueOf(currentCategory.getId()), getString(R.string.configurable_campaign_id), this);

				mPageNum = locationsListsCacheManager.getLocationListPageNumber(cacheKey);
				hasMore = true;
			}
			
			populateList();
		}
		else
		{
			// With no list handed over, start from an empty list. Buzz loads through
			// BuzzListLoaderTask and other categories load through the manager from page mPageNum,
			// which is 0 here.
			locationsList = new ArrayList<Loc>();
			if(isBuzz)
			{
				getBuzzList = new BuzzListLoaderTask();
				getBuzzList.execute();
			}
			else
			{
				if(!milanTaskManager.isLoadingLocationsList())
					milanTaskManager.startLoadLocationsList(loadingLocationsListerner, currentCategory, mPageNum);
				else
				{
					// A load is already under way, so this listener is attached to it and a
					// cancelable dialog is shown. Cancelling detaches the listener and closes the
					// activity.
					milanTaskManager.setLocationListListener(loadingLocationsListerner);
					progressDialog = ProgressDialog.show(this, getString(R.string.progress_text_please_wait), getString(R.string.progress_text_retrieving_data), true);
			        progressDialog.setCancelable(true);
			        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
					{
						@Override
						public void onCancel(DialogInterface arg0) 
						{
							milanTaskManager.removeLocationsListListener();
							finish();
						}
					});
				}
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// The first back press closes an open buzz info panel and restores its icon. A later press
		// leaves and detaches both listeners, so the manager stops calling back into this
		// activity.
		if(this.svBuzzInfo.getVisibility() == View.VISIBLE)
		{
			this.svBuzzInfo.setVisibility(View.GONE);
			this.svList.setVisibility(View.VISIBLE);
			ImageButton btnBuzzInfo = (ImageButton)findViewById(R.id.btnBuzzInfo);
			btnBuzzInfo.setImageResource(R.drawable.milan_lib_ui_header_info_button_small_blue);
		}
		else
		{
			super.onBackPressed();
			if(downloadLogoTask != null && downloadLogoTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				downloadLogoTask.cancel(true);
			}
			
			milanTaskManager.removeLocationsListListener();
			milanTaskManager.removeCategoryListener();
		}
	}
	
	@Override
    protected void onPause() 
	{
        super.onPause();
        
        // Location updates stop while the activity is not in the foreground.
        locationLoader.enableLocationManager(false);
        this.isHidden = true;
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();

		this.isHidden = false;
		// Listeners are attached again on every resume, which pairs with their removal in
		// onBackPressed. Loads started before a pause therefore still report here.
		milanTaskManager.setLocationListListener(loadingLocationsListerner);
		milanTaskManager.setCategoryListener(loadingCategoriesListener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	     super.onActivityResult(requestCode, resultCode, data);
	     switch(requestCode) 
	     {
	          case(RADIUS_SELECT): 
	          {
	               if (resultCode == Activity.RESULT_OK) 
	               {
	            	   // Every category's cached list is cleared, because those pages were loaded
	            	   // for the previous radius.
	            	   LocationsListsCacheManager.getInstance().removeAll();//Clear all cached lists
	            	   
	            	   if(downloadLogoTask != null && downloadLogoTask.getStatus() == AsyncTask.Status.RUNNING)
	            	   {
	            		   downloadLogoTask.cancel(true);
	            	   }
	            	   
	                   this.firstLoad_Refresh = true;
	                   refreshForm();
	                   // RESULT_OK tells the activity that started this one that the radius
	                   // changed.
	                   this.setResult(Activity.RESULT_OK);
	               }
	               break;
	          }
	     }
	}
	
	public void onClickHome(View v)
	{
		Intent myIntent = new Intent(this.getApplicationContext(), app.getHomeActivityClass());
        startActivity(myIntent);
	}
	
	/**
	 * The buttons depend on the message text. Text containing "Error:" gets Retry, which calls
	 * refreshForm, and Cancel, which calls finish. Any other text gets a single Ok that closes the
	 * activity only when the text contains "Offline".
	 */
	public void showAlert(String message)
    {
		final String m = message;
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setMessage(message);
        
        if(m.contains("Error:"))
        {
            alertbox.setTitle("Sorry, My Bad!");
            alertbox.setPositiveButton("Retry", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface arg0, int arg1)
                {
                    refreshForm();
                }
            });
            alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface arg0, int arg1)
	            {
	                finish();
	            }
	        });
        }
        else
        {
        	alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener()
            {
	            public void onClick(DialogInterface arg0, int arg1)
	            {
	            	if(m.contains("Offline"))
	            		finish();
	            }
	        });
        }

        alertbox.show();
    }
	
	@SuppressLint("NewApi")
	public void populateList()
	{
		try 
		{
			if(this.locationsList != null)
			{
				if(this.locationsList.size() > 0 && this.firstLoad_Refresh)
				{
					lyList.removeAllViews();
					this.firstLoad_Refresh = false;
				}
				
				// This is the first draw, or the first draw after a refresh, so the whole list is
				// drawn.
				if(this.tempLocationsList == null)
					this.tempLocationsList = locationsList;
				
				//Reset the last divider
				if(locationsList.size() > this.tempLocationsList.size())
				{
					// The last row of the earlier pages sits at index (all rows − new rows − 1).
					// With 20 rows after a page of 10 arrives, that is child 9, whose hidden
					// divider is shown again.
					final View item = lyList.getChildAt((locationsList.size() - this.tempLocationsList.size()) - 1);
					if(item != null)
					{
						ImageView iv = (ImageView) item.findViewById(R.id.imgDivider);
						if(iv != null)
							iv.setVisibility(View.VISIBLE);
					}
				}
				
				for (Loc c : this.tempLocationsList) 
				{
					// Each row keeps its ViewHolder and its Loc as view tags. loadLocation later
					// reads the Loc back from the tag.
					final View item = inflater.inflate(R.layout.milan_lib_ui_list_item_location, null);
	
					ViewHolder holder = new ViewHolder();
					holder.toptext = (TextView) item.findViewById(R.id.toptext);
					holder.bottomtext = (TextView) item.findViewById(R.id.bottomtext);
					holder.distance = (TextView) item.findViewById(R.id.distance);
					holder.image = (ImageView) item.findViewById(R.id.icon);
					holder.ivDeal = (ImageView)item.findViewById(R.id.ivDeal);
					holder.imgDivider = (ImageView)item.findViewById(R.id.imgDivider);
				
					item.setTag(R.integer.VIEW_OBJECT, holder);
					item.setTag(R.integer.LOC_OBJECT, c); //Store in the object
					
					holder.toptext.setText(c.getName());
					holder.bottomtext.setText(c.getAddress1());
					
					//Setting distance based on Milan Type
					float distance;
					// The unit depends on the app name: a name containing "HOT" gives kilometres,
					// otherwise miles. The value is printed with two decimals, so 1.236 becomes
					// "1.24" followed by the unit string.
					if(this.getString(R.string.app_name).contains("HOT"))
					{
						distance = LocationUtil.getDistanceInKilometersToPoint(c.getLat(), c.getLng(), this);
					}
					else
					{
						distance = LocationUtil.getDistanceInMilesToPoint(c.getLat(), c.getLng(), this);
					}
					
					holder.distance.setText( String.format("%.2f", distance) + " " + getString(R.string.unit_small));
					
					// The icon URL is the API base plus the location's icon path. The default icon
					// is never fetched, so the layout's own image stays.
					String url = UrlUtil.getApiUrl(this) + c.getIcon();
					
					if(!url.contains("locationDefault56x56.jpg"))
					{
						final ImageLoader imgLoader = new ImageLoader();
			            // The placeholder drawable is set right after bind. An image that loads is
			            // made transparent and then faded in by ImageViewFadeInTask, and load
			            // errors leave the placeholder.
			            imgLoader.bind(holder.image, url, new ImageLoader.Callback() 
			            {
			                // Fade the loaded image in
			                @Override
			                public void onImageLoaded(ImageView imageView, String url) 
			                {
			                	imageView.setAlpha(0);
			                	ImageViewFadeInTask task = new ImageViewFadeInTask();
			                    task.execute(imageView);
			                }
			
			                @Override
			                public void onImageError(ImageView imageView, String url, Throwable throwable) 
			                {
			                    
			                }
			            });
						
						holder.image.setImageDrawable(this.getResources().getDrawable(R.drawable.milan_lib_ui_location_default_small));
					}
					
			        // getOffers must return a list here. The deal badge is shown when there is at
			        // least one offer, and otherwise it is made INVISIBLE so it keeps its space.
			        ArrayList<Offer> offers = c.getOffers();
			        if(!offers.isEmpty())
			        {
			        	holder.ivDeal.setVisibility(View.VISIBLE);
			        }
			        else
			        {
			        	holder.ivDeal.setVisibility(View.INVISIBLE);
			        }
			        
					//Hide last divider
					if((locationsList.size()-1) == locationsList.indexOf(c))
					{
						// Only the row whose Loc is at the end of the whole list loses its
						// divider, for example index 19 of 20. The fix-up above restores it when
						// the next page arrives.
						holder.imgDivider.setVisibility(View.GONE);
					}
					else
					{
						holder.imgDivider.setVisibility(View.VISIBLE);
					}
					
					item.setFocusable(true);
					item.setFocusableInTouchMode(true);
					// The touch listener opens the location. The click listener is attached
					// alongside it.
					item.setOnClickListener(OnLocationClickListener);
					item.setOnTouchListener(OnLocationTouchListener);
					LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lyList.addView(item, vlp);
				}
				
				// showNoLocations runs only when both lists are empty, and it acts only on page 1.
				// Otherwise a toast reports "End of list." if hasMore is false, and the paging
				// footer is hidden.
				if(locationsList.size() < 1 && this.tempLocationsList.size() < 1)
				{
					showNoLocations();
				}
				else
				{
			    	if(!this.hasMore)
			    	{
			    		Toast.makeText(this, "End of list.", Toast.LENGTH_SHORT).show();
			    	}
			    	
			    	LinearLayout lyLoading = (LinearLayout)findViewById(R.id.lyNextPage);
			    	lyLoading.setVisibility(View.GONE);
				}
			}
			else
				showNoLocations();
		}
		catch(Exception ex)
		{
			// Any exception while building rows is shown as a toast. Rows added before the failure
			// stay on screen.
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.milan_lib_ui_main_menu, menu);
        
        return true;
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
	    // Remove the social items that are configured as REMOVE
	    
	    if (this.getString(R.string.facebook_page_link).equals("REMOVE")) 
	    {
	        menu.removeItem(R.id.milan_on_facebook);
	    }
	    
	    if (this.getString(R.string.twitter_page_link).equals("REMOVE")) 
	    {
	        menu.removeItem(R.id.milan_on_twitter);
	    }
	    
	    return super.onPrepareOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
        case (R.id.search_radius):
	    	//If search radius is selected, then begin the radius select activity
	    	Intent radiusSelectIntent = new Intent(this, RadiusSelectActivity.class);
	    	// The result comes back in onActivityResult under RADIUS_SELECT.
	    	startActivityForResult(radiusSelectIntent, RADIUS_SELECT);
	    	return true;
        case (R.id.milan_on_facebook):
        	Intent facebookIntent = new Intent(this, WebSiteViewerActivity.class);
        	facebookIntent.putExtra("url", getResources().getString(R.string.facebook_page_link));
        	startActivity(facebookIntent);
        	return true;   
        case(R.id.milan_on_twitter):
        	Intent twitterIntent = new Intent(this, WebSiteViewerActivity.class);
        	twitterIntent.putExtra("url", getResources().getString(R.string.twitter_page_link));
        	startActivity(twitterIntent);
        	return true;
        case(R.id.feedback_and_support):
        	// Opens an email composer with the support address and subject from resources and an
        	// empty body.
        	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    		emailIntent.setType("text/html");
    		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {getString(R.string.support_email_to)});
    		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.feedback_support_email_subject));
    		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
    		startActivity(emailIntent);
            return true;
        case(R.id.about_milan_marketplace):
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			return true;
		case(R.id.milan_notifications):
			Intent myIntent = new Intent(this.getApplicationContext(), MilanNotificationsActivity.class);
	        startActivity(myIntent);
			return true;
        default:
        	return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Called to clear current app data and then refresh from API
     */
    private void refreshForm()
    {
    	// When no categories reload is running, paging and both lists are reset, the view scrolls
    	// to the top and loading restarts from page 0. For non-buzz categories the cache entry is
    	// removed first, so fresh data is fetched.
    	if(downloadLogoTask != null && downloadLogoTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			downloadLogoTask.cancel(true);
		}
    	
    	if(!milanTaskManager.isLoadCategoriesRunning())
    	{
	    	//Initial Values
	    	this.firstLoad_Refresh = true;
	    	mPageNum = 0;
	    	
	    	//Reset local data variables
	    	locationsList = null;
	    	tempLocationsList = null;
	    	
	    	svList.scrollTo(0, 0);
    	}
    	else
    	{
    		// A categories reload is running. Non-buzz categories restart the location load at the
    		// current page without resetting anything. Buzz only shows a toast, because the
    		// categories callback rebuilds the buzz list.
    		if(!isBuzz)
    		{
    			milanTaskManager.startLoadLocationsList(loadingLocationsListerner, currentCategory, mPageNum);
    		}
    		else
    		{
    			Toast.makeText(this, getString(R.string.progress_text_please_wait) + ", the contents will refresh in a moment.", Toast.LENGTH_LONG).show();
    		}
    		return;
    	}
    	
    	if(isBuzz)
    	{
    		getBuzzList = new BuzzListLoaderTask();
			getBuzzList.execute();
    	}
    	else
    	{
    		String cacheKey = this.currentCategory.getParent_id() + "~" + this.currentCategory.getId();
    		// Removing the entry also makes the next onPostExecute create a new cache entry
    		// instead of adding to the old one.
    		locationsListsCacheManager.removeLocationList(cacheKey); //Force the data to be repulled
    		
	    	milanTaskManager.startLoadLocationsList(loadingLocationsListerner, currentCategory, mPageNum);
    	}
    }
    
    private void loadLocation(View v)
    {
	    // The Loc comes from the row tag set in populateList. The click is tracked before
	    // LocationShowActivity opens with that Loc.
	    Loc clickedLoc = ((Loc)v.getTag(R.integer.LOC_OBJECT));
	    
	    TrackUtil trackUtil = new TrackUtil();
	    trackUtil.trackLocationClick(UrlUtil.getApiUrl(this), loginName, loginPassword, clickedLoc, currentCategory, getString(R.string.configurable_campaign_id), this);
	    
		Intent intent = new Intent(this, LocationShowActivity.class);
		intent.putExtra("com.zalsanix.milan.api.pojos.Loc", clickedLoc);
		startActivity(intent);
    }
    
    /**
     * Show no locations to user
     */
    private void showNoLocations()
    {
    	// Only on page 1 are the rows replaced by the empty-list message and the map button
    	// hidden. On any other page number nothing changes.
    	if(mPageNum == 1)
    	{
	    	lyList.removeAllViews();
			final View v = inflater.inflate(R.layout.no_locations, null);
			TextView emptyText = (TextView) v.findViewById(R.id.loading);
			emptyText.setText(getString(R.string.warning_location_list_no_items));
			lyList.addView(v);
			
			Button btnMap = (Button)findViewById(R.id.header_button_map);
			btnMap.setVisibility(View.GONE);
	    	lyList.invalidate();
    	}
    }
    
    /**
     * Setup activity for data retrieval
     */
    private void showLoadingCategories()
    {
    	// Skipped while paused. loadingCategoriesListener.onPostExecute hides the footer and shows
    	// the refresh button again afterwards.
    	if(!isHidden)
    	{
			btnRefresh.setVisibility(View.GONE); //Hide until categories are loaded
	    	
			LinearLayout lyLoading = (LinearLayout)findViewById(R.id.lyNextPage);
			lyLoading.setVisibility(View.VISIBLE);
			Button button = (Button)lyLoading.findViewById(R.id.btnNextPage);
			button.setText(getString(R.string.progress_text_retrieving_data));
    	}
    }
    
    /**
     * Loads the buzz list with a single parse of page 0 and writes locationsList directly. Paging
     * is turned off, and onPostExecute draws the result and closes the dialog.
     */
    private class BuzzListLoaderTask extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			if(downloadLogoTask != null && downloadLogoTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				downloadLogoTask.cancel(true);
			}
			
			progressDialog = ProgressDialog.show(LocationsListActivity.this, getString(R.string.progress_text_please_wait), getString(R.string.progress_text_retrieving_data), true);
	        progressDialog.setCancelable(true);
	        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
	        {
				@Override
				public void onCancel(DialogInterface arg0) 
				{
					// The dialog cancels the task through the getBuzzList field, so that field
					// must hold the running task.
					getBuzzList.cancel(true);
					LocationsListActivity.this.finish();
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
	    	{
				String url = UrlUtil.composeLocalBuzzUrl((MilanApp)getApplication(), "Island", getResources().getString(R.string.configurable_campaign_id), false);
				LocationsXmlParser locationsXmlParser = new LocationsXmlParser(url, LocationsListActivity.this, loginName, loginPassword);
				locationsList = locationsXmlParser.parse(0);
				// If parsing fails, locationsList keeps its earlier value: the empty list from
				// onPostCreate, or null after refreshForm. populateList handles both.
				hasMore = false; //Disable paging for buzz
	    	} 
	    	catch (Exception e) 
	    	{
	    		//Toasts must be shown from the UI thread
	    		runOnUiThread(new Runnable()
	    		{
	    			@Override
	    			public void run()
	    			{
	    				Toast.makeText(LocationsListActivity.this, "An Error happened while generating the list, please try again.", Toast.LENGTH_LONG).show();
	    			}
	    		});
				e.printStackTrace();
	    	}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			// tempLocationsList is still null on the first load and after refreshForm, so the
			// whole parsed list is drawn.
			populateList();
			
			if(progressDialog != null)
				progressDialog.dismiss();
		}
	}
    
    /**
	 * Necessary objects for each list item
	 */
    public static class ViewHolder 
    {
        /**
         * These views are looked up once for each row and kept in that row's VIEW_OBJECT tag.
         */
        public TextView toptext;
        public TextView bottomtext;
        public TextView distance;
        public ImageView image;
        public ImageView ivDeal;
        public ImageView imgDivider;
    }
    
    OnClickListener OnLocationClickListener = new OnClickListener() 
    {
		@Override
		public void onClick(View v) 
		{
		}
    };
    
    //ONSCROLL
    OnTouchListener OnScrollTouch = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// The list is at the bottom when the scroll offset equals the content bottom minus the
			// viewport height. For example, lyList bottom 2000 and svList height 800 match a
			// scroll offset of 1200.
			if(svList.getScrollY() == (lyList.getBottom() - svList.getHeight()) && !isBuzz && !isLoading)
			{
				if(hasMore == false)
				{
					LinearLayout lyLoading = (LinearLayout)findViewById(R.id.lyNextPage);
					lyLoading.setVisibility(View.GONE);
				}
				else
				{
					// isLoading is set before the request, so the callback shows the footer and
					// further touches at the bottom start no new load until onPostExecute clears
					// the flag.
					isLoading = true;
					milanTaskManager.startLoadLocationsList(loadingLocationsListerner, currentCategory, mPageNum);
				}
			}
			return false;
		}
	};
    ////END ONSCROLL
	
	OnTouchListener OnLocationTouchListener = new OnTouchListener() 
	{
		@Override
		public boolean onTouch(View view, MotionEvent e) 
		{
			// Only row roots whose class is RelativeLayout are handled, matched by simple class
			// name. Returning false lets the event continue to the view's other handlers.
			if(view.getClass().getSimpleName().contentEquals("RelativeLayout"))
			{
				RelativeLayout rlContainer = (RelativeLayout) view;
		        switch (e.getAction()) 
		        {
			        case MotionEvent.ACTION_DOWN:
			        	rlContainer.setBackgroundResource(R.drawable.milan_lib_ui_item_bg_touch);
			        	break;
		
			        case MotionEvent.ACTION_UP:
			        	rlContainer.setBackgroundResource(0);
			            // Lifting the finger clears the highlight and opens the row's location.
			            loadLocation(view);
			            break;
			        case MotionEvent.ACTION_CANCEL:
			        	rlContainer.setBackgroundResource(0);
			            break;
			        case MotionEvent.ACTION_OUTSIDE:
			        	rlContainer.setBackgroundResource(0);
			            break;
		        }
			}
			return false;
		}
	};
	
	OnClickListener OnButtonClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{
			// The buzz info button toggles the info panel and swaps its icon. The map button opens
			// LocationsMapActivity with the current locationsList.
			switch(view.getId())
			{
				case R.id.btnBuzzInfo:
					if(svBuzzInfo.getVisibility() == View.GONE)
					{
						svBuzzInfo.setVisibility(View.VISIBLE);
						((ImageButton)view).setImageResource(R.drawable.milan_lib_ui_header_info_button_small_blue_touch);
					}
					else
					{
						svBuzzInfo.setVisibility(View.GONE);
						((ImageButton)view).setImageResource(R.drawable.milan_lib_ui_header_info_button_small_blue);
					}
					break;
				case R.id.header_button_map:
					Intent intent = new Intent(LocationsListActivity.this, LocationsMapActivity.class);
					intent.putParcelableArrayListExtra("com.zalsanix.milan.m_locs", locationsList);
					LocationsListActivity.this.startActivity(intent);
					break;
			}
		}
	};
	
	OnTouchListener OnButtonTouchListener = new OnTouchListener() 
	{
		@Override
		public boolean onTouch(View view, MotionEvent event) 
		{
		     switch (event.getAction()) 
		     {
			     case MotionEvent.ACTION_DOWN:
			    	 ((ImageButton)view).setImageResource(R.drawable.milan_lib_ui_header_info_button_small_blue_touch);
			    	 break;
			     default:
			    	 ((ImageButton)view).setImageResource(R.drawable.milan_lib_ui_header_info_button_small_blue);
		     }
			 
		     return false;
		}
	};
    
    //Call-backs
    LoadingLocationsListener loadingLocationsListerner = new LoadingLocationsListener()
	{
		@Override
		public void onPreExecute() 
		{
			// The first load, or a refresh, gets a cancelable modal dialog. A page requested by
			// scrolling instead shows the footer at the bottom of the list.
			if(downloadLogoTask != null && downloadLogoTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				downloadLogoTask.cancel(true);
			}
			
			if(!isLoading)
			{
				progressDialog = ProgressDialog.show(LocationsListActivity.this, getString(R.string.progress_text_please_wait), getString(R.string.progress_text_retrieving_data), true);
		        progressDialog.setCancelable(true);
		        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
				{
					@Override
					public void onCancel(DialogInterface arg0) 
					{
						milanTaskManager.removeLocationsListListener();
						LocationsListActivity.this.finish();
					}
				});
			}
			else
			{
				LinearLayout lyLoading = (LinearLayout)findViewById(R.id.lyNextPage);
				lyLoading.setVisibility(View.VISIBLE);
				Button button = (Button)lyLoading.findViewById(R.id.btnNextPage);
				button.setText(getString(R.string.progress_text_retrieving_data));
				// Scrolls to the bottom with the same formula the scroll listener uses, so the
				// footer stays in view.
				svList.scrollTo(0, lyList.getBottom() - svList.getHeight());
			}
		}

		@Override
		public void onPostExecute(ArrayList<Loc> locations) 
		{
			try 
			{
				// The page just received goes into tempLocationsList and into the cache. The whole
				// list and the page number are then read back from the cache before the new rows
				// are drawn.
				String cacheKey = LocationsListActivity.this.currentCategory.getParent_id() + "~" + LocationsListActivity.this.currentCategory.getId();
				LocationsListActivity.this.tempLocationsList = locations;
				
				if(tempLocationsList != null)
				{
					if(LocationsListActivity.this.tempLocationsList.size() > 0)
					{
						//New category: start a cache entry
						if(!LocationsListsCacheManager.getInstance().containsKey(cacheKey))
						{
							LocationsListActivity.this.locationsListsCacheManager.addLocationDataSet(cacheKey, LocationsListActivity.this.tempLocationsList, new Date());
						}
						else //Known category: append the page to the cache
						{
							LocationsListActivity.this.locationsListsCacheManager.addMoreToSet(cacheKey, LocationsListActivity.this.tempLocationsList);
						}
						
						// A page with fewer than 10 rows is taken as the last one. A page of 7
						// sets hasMore to false, and a page of 10 sets it to true.
						if(LocationsListActivity.this.tempLocationsList.size() < 10)
						{
							LocationsListActivity.this.hasMore = false;
						}
						else
						{
							LocationsListActivity.this.hasMore = true;
						}
					}
					else //Empty page, nothing more to load
					{
						LocationsListActivity.this.hasMore = false;
					}
				}
				else
				{
					LocationsListActivity.this.hasMore = false;
				}
				
				 // No cache entry means no page with rows was ever stored for this category, so
				 // the listeners are detached, a toast is shown and the activity closes.
				 if(LocationsListsCacheManager.getInstance().containsKey(cacheKey))
		    	 {
			    	LocationsListActivity.this.locationsList = locationsListsCacheManager.getLocationsList(cacheKey);
			    	LocationsListActivity.this.mPageNum = locationsListsCacheManager.getLocationListPageNumber(cacheKey);
		    	 }
		    	 else
		    	 {
		    		milanTaskManager.removeCategoryListener();
		    		milanTaskManager.removeLocationsListListener();
		    		Toast.makeText(app, "Sorry, no Locations found.", Toast.LENGTH_LONG).show();
		    		LocationsListActivity.this.finish();
		    	 }
				
				if(progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				
				// Only the new page is added as rows. isLoading is cleared after drawing, so the
				// next scroll to the bottom can request more.
				LocationsListActivity.this.populateList();
				LocationsListActivity.this.isLoading = false;
			}
			catch (Exception e) 
			{
				// Any failure offers the "Error:" alert, whose Retry calls refreshForm.
				LocationsListActivity.this.showAlert("Error: Something messed me all up, but a Retry should correct it.");
			}
		}
	};
	
	LoadingDataListener loadingCategoriesListener = new LoadingDataListener() 
	{
		@Override
		public void onProgressUpdate(String message) 
		{
			// Progress text is shown on the footer button. A message containing "Error:" is shown
			// as a toast and cancels the categories load.
			if(!message.contains("Error:"))
			{
				LinearLayout lyLoading = (LinearLayout)findViewById(R.id.lyNextPage);
				if(lyLoading.getVisibility() != View.VISIBLE)
					lyLoading.setVisibility(View.VISIBLE);
				Button button = (Button)lyLoading.findViewById(R.id.btnNextPage);
				button.setText(message);
			}
			else
			{
				Toast.makeText(LocationsListActivity.this, message, Toast.LENGTH_LONG).show();
				milanTaskManager.cancelLoadCategories();
			}
		}
		
		@Override
		public void onPreExecute() 
		{
			// While paused, nothing is drawn here, and onPostExecute still hides the footer later.
			if(!isHidden)
			{
				LinearLayout lyLoading = (LinearLayout)findViewById(R.id.lyNextPage);
				lyLoading.setVisibility(View.VISIBLE);
				Button button = (Button)lyLoading.findViewById(R.id.btnNextPage);
				button.setText(getString(R.string.progress_text_retrieving_data));
			}
		}

		@Override
		public void onPostExecute() 
		{
			try 
    		{
				// Makes populateList clear the old rows, so the list is rebuilt instead of
				// doubled.
				firstLoad_Refresh = true; //Rebuild the list on the next populate
				if(isBuzz) //Refresh with Local Buzz
				{
			    	// The buzz list comes from LocationsListManager. A missing or empty list falls
			    	// back to refreshForm.
			    	locationsList = localBuzzListManager.getLocationList();
			    	tempLocationsList = null;
			    	if(locationsList != null && !locationsList.isEmpty())
			    	{
			    		populateList();
			    	}
			    	else
			    	{
			    		refreshForm();
			    	}
				}
				else //Generic Refresh with Location List
				{
					String cacheKey = LocationsListActivity.this.currentCategory.getParent_id() + "~" + LocationsListActivity.this.currentCategory.getId();
					if(LocationsListsCacheManager.getInstance().containsKey(cacheKey))
			    	{
				    	LocationsListActivity.this.locationsList = locationsListsCacheManager.getLocationsList(cacheKey);
				    	LocationsListActivity.this.mPageNum = locationsListsCacheManager.getLocationListPageNumber(cacheKey);
				    	// Rebuild the rows from the whole cached list, as the buzz branch does.
				    	tempLocationsList = null;
				    	populateList();
			    	}
			    	else
			    	{
			    		// Unlike the location-load callback, only the categories listener is
			    		// detached here before the activity closes.
			    		milanTaskManager.removeCategoryListener();
			    		Toast.makeText(app, "Sorry, no Locations found.", Toast.LENGTH_LONG).show();
			    		LocationsListActivity.this.finish();
			    	}
				}
    		}
    		catch(Exception e)
    		{
    			LocationsListActivity.this.showAlert("Error: Something messed me all up, but a Retry should correct it.");
    		}
			
			// Runs whether or not the rebuild threw. It hides the footer and shows the refresh
			// button again, undoing showLoadingCategories.
			LinearLayout lyLoading = (LinearLayout)findViewById(R.id.lyNextPage);
	    	lyLoading.setVisibility(View.GONE);
			btnRefresh.setVisibility(View.VISIBLE);
		}
	};
}
