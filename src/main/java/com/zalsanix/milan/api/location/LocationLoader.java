package com.zalsanix.milan.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.zalsanix.milan.api.persistence.RadiusSettingsPersistor;
import com.zalsanix.milan.api.utils.LocationUtil;

/**
 * Keeps the device's latest fix from the GPS and network providers, the fixed location chosen on
 * the radius screen, and the search radius. While a fixed location is set, it is the current
 * location; otherwise the device's fix is.
 */
public class LocationLoader {

	private final static String TAG = "LocationLoader";

	private static LocationLoader instance = null;

	private LocationManager _locationManager;

	private volatile Location _realLocation;

	private volatile String _fixedLocation;
	private volatile double _fixedLat;
	private volatile double _fixedLng;

	private volatile int _radius;

	private boolean _isGPSListening = false;
	private boolean _isNetworkListening = false;

	private final LocationListener _listener = new LocationListener() {

		public void onLocationChanged(Location location) {
			Log.d(TAG, "fix from " + location.getProvider() + ": " + location.getLatitude() + ", " + location.getLongitude());
			_realLocation = location;
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private LocationLoader(Context context) {
		_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		_radius = RadiusSettingsPersistor.restoreRadius(context);
	}

	public static synchronized LocationLoader getInstance(Context context) {
		if (instance == null) {
			instance = new LocationLoader(context.getApplicationContext());
		}
		return instance;
	}

	public static synchronized void destroyInstance() {
		if (instance != null) {
			instance.enableLocationManager(false);
			instance = null;
		}
	}

	public static GeoPoint getCurrentGeoPoint(Context context) {
		Location location = getInstance(context).getCurrentLocation();
		return LocationUtil.convertLatLngToGeoPoint(location.getLatitude(), location.getLongitude());
	}

	/**
	 * Starts listening to the enabled providers; false when none is enabled.
	 */
	public boolean enableLocationListeners() {
		return enableLocationManager(true);
	}

	/**
	 * true: (re)starts listening to each enabled provider, GPS and network. false: stops all
	 * listening. Returns whether a provider is being listened to afterwards.
	 */
	public boolean enableLocationManager(boolean enable) {
		_locationManager.removeUpdates(_listener);
		_isGPSListening = false;
		_isNetworkListening = false;

		if (enable) {
			_isGPSListening = listenTo(LocationManager.GPS_PROVIDER);
			_isNetworkListening = listenTo(LocationManager.NETWORK_PROVIDER);
		}
		return _isGPSListening || _isNetworkListening;
	}

	/**
	 * Adds the network provider to the listening; false when it is not enabled.
	 */
	public boolean enableNetworkLocationProvider() {
		_isNetworkListening = listenTo(LocationManager.NETWORK_PROVIDER);
		return _isNetworkListening;
	}

	private boolean listenTo(String provider) {
		if (!_locationManager.isProviderEnabled(provider)) {
			return false;
		}
		_locationManager.requestLocationUpdates(provider, 0, 0, _listener, Looper.getMainLooper());
		return true;
	}

	public boolean isGPSListening() {
		return _isGPSListening;
	}

	public boolean isNetworkListening() {
		return _isNetworkListening;
	}

	/**
	 * The device's latest fix, null until one arrives.
	 */
	public Location getRealLocation() {
		return _realLocation;
	}

	/**
	 * The fixed location while one is set, else the device's fix (null until one arrives).
	 */
	public Location getCurrentLocation() {
		if (_fixedLocation != null) {
			Location fixed = new Location("fixed");
			fixed.setLatitude(_fixedLat);
			fixed.setLongitude(_fixedLng);
			return fixed;
		}
		return _realLocation;
	}

	/**
	 * The address typed on the radius screen, null while no fixed location is set.
	 */
	public String getFixedLocation() {
		return _fixedLocation;
	}

	public void setFixedLocation(String fixedLocation) {
		_fixedLocation = fixedLocation;
	}

	public void setFixedLat(double fixedLat) {
		_fixedLat = fixedLat;
	}

	public void setFixedLng(double fixedLng) {
		_fixedLng = fixedLng;
	}

	public int getRadius() {
		return _radius;
	}

	public void setRadius(int radius) {
		_radius = radius;
	}
}
