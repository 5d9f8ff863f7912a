/*
 * Lets the user choose a search radius on a wheel and then use either the live device location or
 * a typed address as the search center. The OK path saves the radius, clears any fixed location on
 * the shared LocationLoader and runs GetLocationAndResume. That task waits for a real fix, starts
 * the category fetch and finishes with RESULT_OK. The address path saves the radius and geocodes
 * the text on a worker thread; on success it stores the address and coordinates as the loader's
 * fixed location before finishedLoadingLocation closes the screen. Whenever location cannot be
 * enabled, system location settings open with request code 0, and onActivityResult retries on
 * return.
 */
package com.zalsanix.milan.ui.activity.radius;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsanix.milan.api.app.MilanApp;
import com.zalsanix.milan.api.location.LocationLoader;
import com.zalsanix.milan.api.persistence.AddressSettingsPersistor;
import com.zalsanix.milan.api.persistence.LocationSettingsPersistor;
import com.zalsanix.milan.api.persistence.RadiusSettingsPersistor;
import com.zalsanix.milan.api.radius.RadiusValues;
import com.zalsanix.milan.api.taskrunners.MilanTaskRunnerManager;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.wheel.widget.ArrayWheelAdapter;
import com.zalsanix.milan.ui.wheel.widget.OnWheelChangedListener;
import com.zalsanix.milan.ui.wheel.widget.OnWheelScrollListener;
import com.zalsanix.milan.ui.wheel.widget.WheelView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RadiusSelectActivity extends Activity {


private MilanApp app;

	/**
	 * Maps a stored radius value to its wheel row, so the persisted setting can select the
	 * matching row. It is static, so all instances share it and each onCreate adds the entries
	 * again.
	 */
	private static final HashMap<Integer, Integer> radiusMap = new HashMap<Integer, Integer>();
	
	/**
	 * True only between the wheel's scroll start and scroll finish callbacks.
	 */
	private boolean isWheelScrolled = false;
	
	private String locationAddress;
	/**
	 * Written by the geocoding thread and read on the UI thread in finishedLoadingLocation to
	 * choose between success and failure.
	 */
	private boolean isValidLocation = false;
	private List<Address> addressList = null;

    /**
     * Shared by the geocoding path and GetLocationAndResume, so onDestroy dismisses whichever
     * dialog was shown last.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.milan_lib_ui_radius_select_layout);


        final Button mapView = (Button) findViewById(R.id.header_button_map);
        mapView.setVisibility(View.GONE);

        final TextView titleBarTxt = (TextView) findViewById(R.id.titleBarTitle);
        titleBarTxt.setText("Location & Radius");

        app = ((MilanApp) this.getApplication());
        // Prefills the field with the last address that geocoded successfully, since only that
        // path saves an address.
        locationAddress = AddressSettingsPersistor.restoreAddress(RadiusSelectActivity.this);
		if(locationAddress != null && locationAddress.length() > 0){
			EditText location = (EditText) findViewById(R.id.radius_select_address_et);
			location.setText(locationAddress);
		}
		initRadiusWheelView();

        Button cancelButton = (Button) RadiusSelectActivity.this.findViewById(R.id.radius_select_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadiusSelectActivity.this.setResult(RESULT_CANCELED);
                RadiusSelectActivity.this.finish();
            }
        });

        Button okButton = (Button) RadiusSelectActivity.this.findViewById(R.id.radius_select_button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    		    	// If enableLocationManager(true) returns false, the code does not wait for a
    		    	// fix; it sends the user to location settings, and onActivityResult checks
    		    	// again on return.
    		    	if(LocationLoader.getInstance(getApplicationContext()).enableLocationManager(true)){
                        int selectedRadius = ((WheelView)findViewById(R.id.radius)).getCurrentItem();
                				// The current wheel index is used directly as an index into
                				// RADIUS_VALUES to get the radius that is saved and passed to the
                				// loader.
                				Integer newRadiusValue = RadiusValues.RADIUS_VALUES[selectedRadius];
                        RadiusSettingsPersistor.saveRadius(RadiusSelectActivity.this, newRadiusValue);
                        LocationLoader locationLoader =  LocationLoader.getInstance(app);
                        //reset fixed values
                        locationLoader.setFixedLocation(null);
                        locationLoader.setFixedLat(0);
                        locationLoader.setFixedLng(0);
                        locationLoader.setRadius(newRadiusValue);
                        // The task shows a modal dialog while it polls for a fix off the UI
                        // thread, then closes this screen.
                        GetLocationAndResume resumeTask = new GetLocationAndResume();
                        resumeTask.execute();
                    } else{
                    	    Toast.makeText(getApplicationContext(), R.string.warning_enable_network_provider, Toast.LENGTH_LONG).show();
                        	Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        					startActivityForResult(intent, 0);
                    }

            }
        });

        Button setAddress = (Button) RadiusSelectActivity.this.findViewById(R.id.radius_select_button_setaddress);
        setAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText txtAddress = (EditText) RadiusSelectActivity.this.findViewById(R.id.radius_select_address_et);
				// An empty field never reaches the geocoder, and in that case the radius is not
				// saved either.
				if (txtAddress.getText().length() > 0) {
                    int selectedRadius = ((WheelView)findViewById(R.id.radius)).getCurrentItem();
            				Integer newRadiusValue = RadiusValues.RADIUS_VALUES[selectedRadius];
                    RadiusSettingsPersistor.saveRadius(RadiusSelectActivity.this, newRadiusValue);
                    LocationLoader locationLoader =  LocationLoader.getInstance(app);
                    locationLoader.setRadius(newRadiusValue);

                    locationAddress = txtAddress.getText().toString();
                    // Cleared before each attempt so a success from an earlier lookup cannot count
                    // for this one.
                    isValidLocation = false;
                    final Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
					try {
						// geocode the address off the UI thread, retrying a few times
						Thread getLocation = new Thread(new Runnable() {
							public void run() {
								try {
									final int maxRetries=10;
									int tries=0;
									while (tries<maxRetries) {
										// Asks for at most one match. A null or empty list counts
										// as a miss and uses one of ten tries, with no pause
										// between tries. An exception from the geocoder ends the
										// loop at once and leaves isValidLocation false.
										addressList  = geocoder.getFromLocationName(locationAddress, 1);
										if(addressList != null && addressList.size() > 0){
											// On a hit, the address and its coordinates are
											// persisted and set as the loader's fixed location,
											// and then the loop stops.
											AddressSettingsPersistor.saveAddress(RadiusSelectActivity.this, locationAddress);
											LocationSettingsPersistor.saveLatitudeAndLongitude(RadiusSelectActivity.this,
                                                    addressList.get(0).getLatitude(), addressList.get(0).getLongitude());
		                    				LocationLoader locationLoader =  LocationLoader.getInstance(app);
		                    				locationLoader.setFixedLocation(locationAddress);
		                    				locationLoader.setFixedLat(addressList.get(0).getLatitude());
		                    				locationLoader.setFixedLng(addressList.get(0).getLongitude());
		                    				isValidLocation = true;
											break;
										}
										else{
											tries++;
										}
									}
								} catch (Exception e) {
                            } 
								// Reached after a success, after ten misses or after a caught
								// exception, so in each of those cases the dialog opened below is
								// dismissed.
								runOnUiThread(finishedLoadingLocation);
							}
						});
						getLocation.start();
						// The dialog is shown after the thread starts, yet it is assigned before
						// finishedLoadingLocation can dismiss it. This click handler runs on the
						// UI thread, and the posted runnable cannot run there until the handler
						// returns.
						progressDialog = ProgressDialog.show(RadiusSelectActivity.this,
								             getString(R.string.progress_text_please_wait),
								             getString(R.string.progress_text_retrieving_data),
                                             true);
                        progressDialog.setCancelable(false);
                    } catch (Exception e) {
                            e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Field is Empty!", Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    private void initRadiusWheelView() {
    	radiusMap.putAll(RadiusValues.getRadiusHashMap());
    	final WheelView radiusWheelView = (WheelView) findViewById(R.id.radius);
        try {
            // If the labels cannot be built, the wheel is left without an adapter, the error is
            // shown as a toast, and setup continues.
            radiusWheelView.setAdapter(new ArrayWheelAdapter<String>(RadiusValues.getRadiusValuesForUi(getApplicationContext())));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(RadiusSelectActivity.this, "Error building Radius Select Wheel: \n"+e.getMessage(), Toast.LENGTH_LONG).show();
        }

        radiusWheelView.setVisibleItems(RadiusValues.VISIBLE_ITEMS);
        int radiusSetting = RadiusSettingsPersistor.restoreRadius(this);
        // The restored radius must be a key in radiusMap, because a missing key returns null, and
        // null cannot be unboxed into the int row index.
        radiusWheelView.setCurrentItem(radiusMap.get(radiusSetting));
    	radiusWheelView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });
    	radiusWheelView.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                isWheelScrolled = true;
            }
            public void onScrollingFinished(WheelView wheel) {
                isWheelScrolled = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 is used only for the location settings screen. On return, whatever its result,
        // the provider check repeats, and while it still fails the settings open again.
        if(requestCode == 0){
        		    if(LocationLoader.getInstance(getApplicationContext()).enableLocationManager(true)){
                GetLocationAndResume resumeTask = new GetLocationAndResume();
                resumeTask.execute();
            } else{
		        	  Toast.makeText(getApplicationContext(), R.string.warning_enable_network_provider, Toast.LENGTH_LONG).show();
			        	Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);
					}
        }
    }

        /**
         * Used only as a Runnable posted through runOnUiThread, so its run executes on the UI
         * thread and this Thread object is never started.
         */
        Thread finishedLoadingLocation = new Thread(new Runnable() {
            public void run() {
                progressDialog.dismiss();
                if(isValidLocation){
                    Toast.makeText(getApplicationContext(), "lat "+addressList.get(0).getLatitude()+", lng "+
                            addressList.get(0).getLongitude(), Toast.LENGTH_LONG).show();
            						MilanTaskRunnerManager.getInstance(app).startGetCategories(null);
                                    RadiusSelectActivity.this.setResult(RESULT_OK);
                	    RadiusSelectActivity.this.finish();
                }
					else{
						Toast.makeText(getApplicationContext(), "Unable to find coordinates for "+locationAddress, Toast.LENGTH_LONG).show();
					}
        }
        });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A geocode or location wait may still be running; its dialog must not outlive the screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void onClickHome(View theButton) {
        Intent goodIntent = new Intent(getApplicationContext(), app.getHomeActivityClass());
        startActivity(goodIntent);
    }

    /**
     * Waits in the background, under a modal dialog, for LocationLoader to report a real location.
     * Normal completion leads to onPostExecute. A timeout cancels the task, and onCancelled then
     * either finishes, retries on the network provider or sends the user to settings.
     */
    private class GetLocationAndResume extends AsyncTask<Void, Void, Void> {

            LocationLoader locationLoader;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                locationLoader = LocationLoader.getInstance(app);
                progressDialog = ProgressDialog.show(RadiusSelectActivity.this,
                                                     getString(R.string.progress_text_please_wait),
                                                     getString(R.string.progress_text_retrieving_data),
                                                     true);
                progressDialog.setCancelable(false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Polls every 100 ms and stops only once at least 1300 ms have passed and a real
                // location exists. For example, a fix at 400 ms still waits through 13 sleeps.
                // With no fix, the timer reaches 10100, and publishProgress then fires on every
                // further step until the cancel takes effect.
                int timer = 0;
                try {
                    do {
                        Thread.sleep(100);
                        timer = timer+100;
                        if(timer > 10000){
                            this.publishProgress();
                        }
                    }while(timer < 1300 || locationLoader.getRealLocation() ==  null);
                } catch (Exception e) {


                }
                // The interrupt from cancel(true) ends the sleep with an exception that is
                // swallowed here. After cancellation, the framework calls onCancelled instead of
                // onPostExecute.
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
                // The 10 s timeout is reported by cancelling from the UI thread, and cancel(true)
                // also interrupts the sleeping worker.
                this.cancel(true);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                progressDialog.dismiss();
                // If the loader still holds a location at timeout, the screen finishes with
                // RESULT_OK. If it holds none, a listening network provider leads to a warning and
                // the settings screen. If GPS was listening instead, GPS is switched off and a
                // fresh task retries once the network provider enables; otherwise settings open.
                // If neither provider was listening, only the dialog is dismissed.
                if(locationLoader.getCurrentLocation() == null){
                    if(locationLoader.isNetworkListening()){
                        Toast.makeText(RadiusSelectActivity.this, R.string.warning_network_trouble, Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), R.string.warning_enable_network_provider, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 0);
                    } else if(locationLoader.isGPSListening()){
                        locationLoader.enableLocationManager(false);
                        if(locationLoader.enableNetworkLocationProvider() == true) {
                            GetLocationAndResume resumeTask = new GetLocationAndResume();
                            resumeTask.execute();
                        } else {
                            Toast.makeText(RadiusSelectActivity.this, R.string.warning_gps_trouble, Toast.LENGTH_LONG).show();
                            Toast.makeText(getApplicationContext(), R.string.warning_enable_network_provider, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 0);
                        }
                    }
                } else {
                    setResult(RESULT_OK);
                    MilanTaskRunnerManager.getInstance(app).startGetCategories(null);
                    finish();
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                setResult(RESULT_OK);
                MilanTaskRunnerManager.getInstance(app).startGetCategories(null);
                finish();
            }
        }
}
