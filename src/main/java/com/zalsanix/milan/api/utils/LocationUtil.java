package com.zalsanix.milan.api.utils;

import android.app.Activity;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.zalsanix.milan.api.location.LocationLoader;

public class LocationUtil {
    
    /**
     * Method converts double values of latitude and longitude into one GeoPoint 
     * object.
     * 
     * @param latitude
     * @param longitude
     * @return
     */
    public static GeoPoint convertLatLngToGeoPoint(double latitude,
            double longitude) {
        
        // Converts to microdegrees, e.g. 45.4642 becomes 45464200. intValue truncates toward zero.
        Double lat = latitude * 1E6;
        Double lng = longitude * 1E6;
        GeoPoint point = new GeoPoint(lat.intValue(), lng.intValue());
        
        return point;
    }
    
    /**
     * Method returns Distance (in Kilometers) In between last known user location and
     * LatLng point.
     * 
     * @param lat
     * @param lng
     * @return - distance in kilometers
     */
    public static float getDistanceInKilometersToPoint(float lat, float lng, Activity act) {
        // Prefers the real location and falls back to the current one. If both are null,
        // distanceTo throws.
        Location myLoc = LocationLoader.getInstance(act).getRealLocation();
        if (null == myLoc)
        	myLoc = LocationLoader.getInstance(act).getCurrentLocation();
        
        Location destPoint = new Location("destination");
        destPoint.setLatitude(lat);
        destPoint.setLongitude(lng);
        float distanceinMeters = myLoc.distanceTo(destPoint);
        // Multiplying by 0.001 turns metres into kilometres, e.g. 2500 m gives 2.5.
        double metricConstant = 0.001d;
        return (float) (distanceinMeters * metricConstant);
                
    }
    
    
    /**
     * Both locations must be non-null, because neither is checked.
     */
    public static float getDistanceInMilesToPoint(Location p1, Location p2) {
       
        float distanceinMeters = p1.distanceTo(p2);
        // 1.609 kilometers in 1 mile
        //1609.344 meter in one mile
        double imperialConstant = 1609.344d;

        // Metres divided by 1609.344, e.g. 3218.688 m gives 2.0 miles.
        return (float) (distanceinMeters / imperialConstant);
    }
    
   
    public static float getDistanceInMilesToPoint(float latitude, float longitude, Activity target) {
        // Uses the same fallback as the kilometre method: real location first, then current, and
        // at least one must be non-null.
        Location myLoc = LocationLoader.getInstance(target).getRealLocation();
        if (null == myLoc)
        	myLoc = LocationLoader.getInstance(target).getCurrentLocation();
       
        Location destPoint = new Location("destination");
        destPoint.setLatitude(latitude);
        destPoint.setLongitude(longitude);
        float distanceinMeters = myLoc.distanceTo(destPoint);
        // 1.609 kilometers in 1 mile
        //1609.344 meter in one mile
        double imperialConstant = 1609.344d;

        return (float) (distanceinMeters / imperialConstant);
    }
}
