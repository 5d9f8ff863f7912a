/*
 * Shows locations as pins on a Google Maps MapView and zooms to fit them. onPostCreate picks the
 * points from one of three sources: a Loc list in the intent, an Offer list whose locations are
 * fetched by the shared MilanOfferLocationTask, or the locations already held by
 * OfferLocationCacheManager. The task reports through loadingOfferLocationsListener, which reads
 * the cache manager's TreeMap and redraws through spanToCluster. The listener is reattached in
 * onResume and removed in onDestroy. spanToCluster uses mapController, overlayList and
 * myLocationOverlay, so it must run after onPostCreate has set them.
 */
package com.zalsanix.milan.ui.activity.map;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.zalsanix.milan.api.app.MilanApp;
import com.zalsanix.milan.api.location.LocationLoader;
import com.zalsanix.milan.api.managers.OfferLocationCacheManager;
import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.api.pojo.Offer;
import com.zalsanix.milan.api.taskrunners.MilanOfferLocationTask;
import com.zalsanix.milan.api.taskrunners.MilanTaskRunnerManager;
import com.zalsanix.milan.api.utils.LocationUtil;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.overlay.LocItemizedOverlay;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class LocationsMapActivity extends MapActivity {
	private MapView mapView;
	private List<Overlay> overlayList;
	private MapController mapController;
	private MyLocationOverlay myLocationOverlay;
	private LocItemizedOverlay itemizedOverlay;

	// Bounds in microdegrees, initialised outside the valid range
	private int minLongitude=181*1000000;
	private int maxLongitude=-181*1000000;
	private int minLatitude=81*1000000;
	private int maxLatitude=-81*1000000;

	private ArrayList<Loc> locList;
	private ArrayList<Offer> offerList;

	/**
	 * Obtained through getInstance, so this task can outlive one activity instance; its status is
	 * checked before each execute.
	 */
	MilanOfferLocationTask loadLocationsTask;
	OfferLocationCacheManager offerLocationManager;
	private TextView barTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = this.getIntent().getExtras();
		// Either list may be absent and then stays null; onPostCreate branches on which one is
		// present.
		locList = extras.getParcelableArrayList("com.zalsanix.milan.m_locs");
		offerList = extras.getParcelableArrayList("com.zalsanix.milan.m_offers");

		setContentView(R.layout.milan_lib_ui_locations_map_release);
		barTitle = (TextView) findViewById(R.id.titleBarTitle);
		barTitle.setText("Map");

		// The listener field is initialised at its declaration. Field initialisers run before
		// onCreate, so the listener is already non-null here.
		loadLocationsTask = MilanOfferLocationTask.getInstance(getApplication(),loadingOfferLocationsListener);
		offerLocationManager = OfferLocationCacheManager.getInstance();
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		mapView = (MapView)findViewById(R.id.map_view);
		mapView.setBuiltInZoomControls(true);

		mapController = mapView.getController();

		// Getting the Current Location
		GeoPoint currentPoint = LocationLoader.getCurrentGeoPoint(this);
		// The view starts at zoom 14 on the device's current position until pins are placed.
		mapController.setZoom(14);
		mapController.animateTo(currentPoint);

		overlayList = mapView.getOverlays();
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		myLocationOverlay.enableMyLocation();

		String title = this.getIntent().getExtras().getString("MapTitle");
		if(title !=null){
			barTitle.setText(title);
		}else{
			barTitle.setText("Map");
		}

		// A Loc list from the intent takes priority, then an Offer list, then the cached
		// locations.
		if (locList!=null) {
			spanToCluster();
		} else if (offerList!=null){
			// The fetch starts only when the shared task is not running. locList becomes an empty
			// list that the listener later replaces from the cache.
			if(loadLocationsTask.getStatus() != AsyncTask.Status.RUNNING){
				locList = new ArrayList<Loc>();
				loadLocationsTask.execute(offerList.toArray());
			}
		} else {
			// TreeMap values come out in ascending key order.
			TreeMap<Integer,Loc> locationTree = offerLocationManager.getOfferLocations();
			if (locationTree!=null && locationTree.size()>0) {
				locList = new ArrayList<Loc>(locationTree.values());
			}
			// An empty cache leaves only the current-position view with a "No Points to Map..."
			// title.
			if(locList == null || locList.size() == 0) {
				barTitle.setText("No Points to Map...");
			} else {
				spanToCluster();
			}
		}
	}


	@Override
	 protected boolean isRouteDisplayed() {
	  return false;
	 }

	@Override
	public void onPause() {
		super.onPause();
		// Location updates stop while paused and are turned back on in onResume.
		myLocationOverlay.disableMyLocation();
	}


	@Override
	protected void onResume() {
		super.onResume();
		myLocationOverlay.enableMyLocation();
		// The listener is reattached only while the task runs and the title matches one of two
		// configured titles.
		if(loadLocationsTask.getStatus()== AsyncTask.Status.RUNNING){
			if(barTitle.getText().toString().contentEquals(getString(R.string.title_top_ranked_deals)) || barTitle.getText().toString().contentEquals(getString(R.string.title_time_limited_offers))){
				loadLocationsTask.setListener(loadingOfferLocationsListener);
				((ProgressBar) findViewById(R.id.progress_bar)).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Detaches the listener so the task no longer calls into this finished activity.
		loadLocationsTask.removeListener();
	}

	private void spanToCluster() {
		// Removes all earlier overlays; each call builds a new pin overlay from the current
		// locList.
		overlayList.clear();
		ArrayList<Overlay> myOverlays = new ArrayList<Overlay>();
		Drawable drawable = this.getResources().getDrawable(R.drawable.milan_lib_ui_map_pin);
		itemizedOverlay =new LocItemizedOverlay(drawable, this,getResources().getString(R.string.view_details),getResources().getString(R.string.go_back_to_map),getResources().getString(R.string.get_directions));

		// With more than one location, pins are added and the bounds widened for each point whose
		// latitude and longitude are both non-zero. The bounds are never reset, so repeated calls
		// only grow them. With exactly one location, that location is centred at zoom 14 and its
		// name becomes the title; this path requires locList to be non-empty.
		if(locList.size()>1){
			for(Loc l : locList){
				if(l.getLat()!=0 && l.getLng()!=0){
					itemizedOverlay.addOverlay(l);
					// Degrees become microdegrees: a latitude of 45.5 gives 45500000.
					minLatitude = (int) Math.min(l.getLat()*1E6, minLatitude);
					maxLatitude = (int) Math.max(l.getLat()*1E6, maxLatitude);

					minLongitude = (int) Math.min(l.getLng()*1E6,minLongitude);
					maxLongitude = (int) Math.max(l.getLng()*1E6,maxLongitude);
				}
			}

			myOverlays.add(myLocationOverlay);
			myOverlays.add(itemizedOverlay);

			overlayList.addAll(myOverlays);
			myLocationOverlay.enableMyLocation();

			// Span of all points plus a 5% margin
			int zoomLat = maxLatitude - minLatitude;
			int zoomLng = maxLongitude - minLongitude;

			int buffLat = (int) (zoomLat * .05);
			int buffLng = (int) (zoomLng * .05);

			mapController.zoomToSpan(zoomLat+buffLat, zoomLng+buffLng);
			mapController.animateTo(new GeoPoint( (maxLatitude + minLatitude)/2, (maxLongitude + minLongitude)/2 ));
			mapView.invalidate();
		} else{
			// Only in this single-location path is the point converted through LocationUtil and
			// the title replaced with the location name.
			GeoPoint newPoint = LocationUtil.convertLatLngToGeoPoint(locList.get(0).getLat() , locList.get(0).getLng() );

			mapController.setZoom(14);
			mapController.animateTo(newPoint);
			barTitle.setText(locList.get(0).getName());

			itemizedOverlay.addOverlay(locList.get(0));
			overlayList.add(myLocationOverlay);
			overlayList.add(itemizedOverlay);
			mapView.invalidate();
		}

	}

  public void onClickHome(View v) {
    Intent intent = new Intent(getApplicationContext(),((MilanApp) getApplication()).getHomeActivityClass());
    startActivity(intent);
  }


	MilanTaskRunnerManager.LoadingDataListener loadingOfferLocationsListener = new MilanTaskRunnerManager.LoadingDataListener() {

		@Override
		public void onProgressUpdate(String msg) {
			try {
			  // A message containing "Error:" is shown as a toast, then this activity is
			  // relaunched with the same extras and the current instance finishes, which retries
			  // the load.
			  if(msg.contains("Error:")) {

			    Toast.makeText(getApplicationContext(), msg,
			        Toast.LENGTH_LONG).show();
			    Intent intent = new Intent(LocationsMapActivity.this, LocationsMapActivity.class).putExtras(LocationsMapActivity.this.getIntent());
			    LocationsMapActivity.this.startActivity(intent);
			    LocationsMapActivity.this.finish();
			  } else {
			    // Other progress messages become the title, and the map is redrawn from whatever
			    // the cache holds so far.
			    barTitle.setText(msg);
          TreeMap<Integer,Loc> locationTree = offerLocationManager.getOfferLocations();
          if (locationTree!=null && locationTree.size()>0) {
            locList = new ArrayList<Loc>(locationTree.values());
            spanToCluster();
          }
			  }
			}catch(Exception e) {
			}
		}

		@Override
		public void onPreExecute() {
			((ProgressBar) findViewById(R.id.progress_bar)).setVisibility(View.VISIBLE);
		}

		@Override
		public void onPostExecute() {
			// Restores the intent's title or "Map", replacing the progress text shown while
			// loading.
			String title = LocationsMapActivity.this.getIntent().getExtras().getString("MapTitle");
			if(title !=null){
				barTitle.setText(title);
			}else{
				barTitle.setText("Map");
			}
			((ProgressBar) findViewById(R.id.progress_bar)).setVisibility(View.GONE);
			TreeMap<Integer,Loc> locationTree = offerLocationManager.getOfferLocations();
			try {
				// An empty cache when the task ends shows an error toast and closes the screen.
				if (locationTree!=null && locationTree.size()>0) {
					locList = new ArrayList<Loc>(locationTree.values());
	        spanToCluster();
				} else{
				  Toast.makeText(getApplicationContext(), "Error: No Locations to display",
						  Toast.LENGTH_LONG).show();
					LocationsMapActivity.this.finish();
				}
			} catch(Exception e) {
			  // Any exception while drawing the final result is shown with its message, and the
			  // screen closes.
			  Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(),
					  Toast.LENGTH_LONG).show();
				LocationsMapActivity.this.finish();
			}
		}
	};
}
