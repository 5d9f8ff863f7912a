/*
 * Reports user interactions to a remote API in the background: a click on a location, an offer or
 * a phone number, and bulk lists of the locations or offers shown. Each public method packs its
 * arguments into an Object array and starts a new AsyncTask. That task's doInBackground unpacks
 * the arguments by position and reads the current and real locations from the LocationLoader
 * singleton. It then builds an XML body by string concatenation and POSTs it with username and
 * password credentials. Calls return at once, and success or failure never reaches the caller;
 * errors only go to the log.
 */
package com.zalsanix.milan.api.utils;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.zalsanix.milan.api.location.LocationLoader;
import com.zalsanix.milan.api.pojo.Category;
import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.api.pojo.Offer;

import java.util.ArrayList;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

/**
 * Holds no state of its own. Every public method builds a new task instance, because an AsyncTask
 * can be executed only once and so is never reused here.
 */
public class TrackUtil {
    /**
     * Log tag used by every task when a request throws.
     */
    private static final String MY_DEBUG_TAG = "MilanMarketplaceDebugTag";

    //task methods
    //track location click
    public void trackLocationClick(String apiUrl, String userName, String password, Loc loc, Category cat, String campaignId, Context context){
        // The argument order must match the index casts in TrackLocationClickTask: a Loc at index
        // 3 and a Category at index 4. A mismatch shows up only as a ClassCastException inside the
        // background task.
        new TrackLocationClickTask().execute(apiUrl, userName, password, loc, cat, campaignId, context);
    }

    //track offer click
    public void trackOfferClick(String apiUrl, String userName, String password, Offer offer, String campaignId, Context context){
        // Passes six values, one fewer than the other tasks, because the category and location ids
        // are read from the Offer itself; the Context therefore sits at index 5.
        new TrackOfferClickTask().execute(apiUrl, userName, password, offer, campaignId, context);
    }

    //record phone number click
    public void trackPhoneNumberClick(String apiUrl, String userName, String password, Loc loc, String categoryId, String campaignId, Context context){
        // Takes the category as an id string, unlike trackLocationClick, which takes a Category
        // object. The dialed number is not passed; the task reads it from the Loc.
        new TrackPhoneClickTask().execute(apiUrl, userName, password, loc, categoryId, campaignId, context);
    }

    //record the locations shown in a list
    public void recordLocationsViewed(String apiUrl, String userName, String password, ArrayList<Loc> locs, String categoryId, String campaignId, Context context){
        // Sends one request for the whole list rather than one per location.
        new RecordLocationsViewedTask().execute(apiUrl, userName, password, locs, categoryId, campaignId, context);
    }

    //record the offers shown in a list
    public void recordOffersViewed(String apiUrl, String userName, String password, ArrayList<Offer> offers, String categoryId, String campaignId, Context context){
        // Sends one request for the whole list, with the same body layout as recordLocationsViewed
        // but with offer ids.
        new RecordOffersViewedTask().execute(apiUrl, userName, password, offers, categoryId, campaignId, context);
    }

    //private async task
    private class RecordLocationsViewedTask extends AsyncTask<Object, Void, Void>{

        @Override
        protected Void doInBackground(Object... params) {
            // Positions 0 to 6 mirror the execute call in recordLocationsViewed. The unchecked
            // cast at index 3 relies on the caller having passed an ArrayList of Loc.
            String apiUrl = (String)params[0];
            String userName = (String)params[1];
            String pass = (String)params[2];
            ArrayList<Loc> locs = (ArrayList<Loc>)params[3];
            String categoryId = (String)params[4];
            String campaignId = (String)params[5];
            Context context = (Context)params[6];
            // Takes two readings. The current location fills lat and lng, and the real location,
            // when present, fills user_lat and user_lng.
            Location userLocation = LocationLoader.getInstance(context).getCurrentLocation();
            Location realLocation = LocationLoader.getInstance(context).getRealLocation();

            //build the api url for this request
            String url = apiUrl + "/api/brand/location_views/bulk_create.xml";

            //build xml
            String xml = "<location_view>";
            // The phone_number element carries the device identifier from DeviceUtil.getUUID, not
            // a dialed number.
            xml += "<phone_number>" + DeviceUtil.getUUID(context) + "</phone_number>";
            xml += "<location_ids>";
            for(Loc loc : locs){
                // Joins the ids with commas, and only the element found at the last index gets no
                // trailing comma. For ids 3, 7 and 9 this yields 3,7,9, and an empty list leaves
                // location_ids empty.
                if(locs.indexOf(loc) == (locs.size() - 1)){
                    xml += loc.getId();
                }else{
                    xml += loc.getId() + ",";
                }
            }
            xml += "</location_ids>";
            xml += "<campaign_id>" + campaignId + "</campaign_id>";
            xml += "<category_id>" + categoryId + "</category_id>";
            xml += "<lat>" + userLocation.getLatitude() + "</lat>";
            xml += "<lng>" + userLocation.getLongitude() + "</lng>";
            //user's real location
            if(realLocation != null){
                xml += "<user_lat>" + realLocation.getLatitude() + "</user_lat>";
                xml += "<user_lng>" + realLocation.getLongitude() + "</user_lng>";
            }else{
                xml += "<user_lat>" + userLocation.getLatitude() + "</user_lat>";
                xml += "<user_lng>" + userLocation.getLongitude() + "</user_lng>";
            }
            xml += "</location_view>";

            // Catches any exception from building or sending the request, logs it and drops it,
            // with no retry and no result for the caller.
            try
            {
                //set up post request
                HttpPost httppost = new HttpPost(url);
                // Encodes the body as UTF-8, and the header below declares the same charset, so
                // the declared and actual encodings agree.
                StringEntity se = new StringEntity(xml, HTTP.UTF_8);
                se.setContentType("text/xml");
                httppost.setHeader(HTTP.CONTENT_TYPE, "text/xml;charset=UTF-8");
                httppost.setEntity(se);

                //new http client and credentials
                DefaultHttpClient httpclient = new DefaultHttpClient();
                // AuthScope(null, -1) matches any host and any port, so these credentials apply to
                // whatever server apiUrl names.
                httpclient.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials(userName, pass));

                //send it
                httpclient.execute(httppost);
            }catch(Exception e){
                Log.e(MY_DEBUG_TAG, e.toString());
                e.printStackTrace();
            }

            // The response is never read. The task returns null because this class defines no
            // onPostExecute to consume a result.
            return null;
        }
    }

    //private async task
    private class RecordOffersViewedTask extends AsyncTask<Object, Void, Void>{

        @Override
        protected Void doInBackground(Object... params) {
            // Uses the same positional layout as RecordLocationsViewedTask, with the offer list at
            // index 3.
            String apiUrl = (String)params[0];
            String userName = (String)params[1];
            String pass = (String)params[2];
            ArrayList<Offer> offers = (ArrayList<Offer>)params[3];
            String categoryId = (String)params[4];
            String campaignId = (String)params[5];
            Context context = (Context)params[6];
            Location userLocation = LocationLoader.getInstance(context).getCurrentLocation();
            Location realLocation = LocationLoader.getInstance(context).getRealLocation();

            //build the api url for this request
            String url = apiUrl + "/api/brand/offer_views/bulk_create.xml";

            //build xml
            String xml = "<offer_view>";
            xml += "<phone_number>" + DeviceUtil.getUUID(context) + "</phone_number>";
            xml += "<offer_ids>";
            for(Offer offer : offers){
                // Uses the same comma join as for locations: offers with ids 12 and 15 give 12,15,
                // and an empty list gives an empty offer_ids element.
                if(offers.indexOf(offer) == (offers.size() - 1)){
                    xml += offer.getId();
                }else{
                    xml += offer.getId() + ",";
                }
            }
            xml += "</offer_ids>";
            xml += "<campaign_id>" + campaignId + "</campaign_id>";
            xml += "<category_id>" + categoryId + "</category_id>";
            xml += "<lat>" + userLocation.getLatitude() + "</lat>";
            xml += "<lng>" + userLocation.getLongitude() + "</lng>";
            //user's real location
            if(realLocation != null){
                xml += "<user_lat>" + realLocation.getLatitude() + "</user_lat>";
                xml += "<user_lng>" + realLocation.getLongitude() + "</user_lng>";
            }else{
                xml += "<user_lat>" + userLocation.getLatitude() + "</user_lat>";
                xml += "<user_lng>" + userLocation.getLongitude() + "</user_lng>";
            }
            xml += "</offer_view>";

            // Any failure while sending is logged and swallowed; the caller is not told.
            try
            {
                //set up post request
                HttpPost httppost = new HttpPost(url);
                StringEntity se = new StringEntity(xml, HTTP.UTF_8);
                se.setContentType("text/xml");
                httppost.setHeader(HTTP.CONTENT_TYPE, "text/xml;charset=UTF-8");
                httppost.setEntity(se);

                //new http client and credentials
                DefaultHttpClient httpclient = new DefaultHttpClient();
                httpclient.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials(userName, pass));

                //send it
                httpclient.execute(httppost);
            }catch(Exception e){
                Log.e(MY_DEBUG_TAG, e.toString());
                e.printStackTrace();
            }

            return null;
        }
    }

    //async task to track location clicks
    private class TrackLocationClickTask extends AsyncTask<Object, Integer, Void>{
        @Override
        protected Void doInBackground(Object... params) {
            String apiUrl = (String)params[0];
            String userName = (String)params[1];
            String pass = (String)params[2];
            Loc loc = (Loc)params[3];
            Category cat = (Category)params[4];
            String campaignId = (String)params[5];
            Context context = (Context)params[6];
            // Reads both locations before building the body, so both readings come from the same
            // moment of the task.
            Location userLocation = LocationLoader.getInstance(context).getCurrentLocation();
            Location realLocation = LocationLoader.getInstance(context).getRealLocation();

            //build the api url for this request
            String url = apiUrl + "/api/brand/location_clicks.xml";

            //build xml
            String xml = "<location_click>";
            xml += "<phone_number>" + DeviceUtil.getUUID(context) + "</phone_number>";
            // Sends a single location id, not a list. The category id comes from the Category
            // object passed at index 4.
            xml += "<location_id>" + loc.getId() + "</location_id>";
            xml += "<campaign_id>" + campaignId + "</campaign_id>";
            xml += "<category_id>" + cat.getId() + "</category_id>";
            xml += "<lat>" + userLocation.getLatitude() + "</lat>";
            xml += "<lng>" + userLocation.getLongitude() + "</lng>";
            //user's real location
            if(realLocation != null){
                xml += "<user_lat>" + realLocation.getLatitude() + "</user_lat>";
                xml += "<user_lng>" + realLocation.getLongitude() + "</user_lng>";
            }else{
                xml += "<user_lat>" + userLocation.getLatitude() + "</user_lat>";
                xml += "<user_lng>" + userLocation.getLongitude() + "</user_lng>";
            }
            // Sends a positive click price as its String.valueOf form; a zero or negative price
            // falls back to the fixed rate 0.15. A price of 0.25 gives <rate>0.25</rate>, and a
            // price of 0 gives <rate>0.15</rate>.
            if(loc.getClick_price() > 0){
                xml += "<rate>" + String.valueOf(loc.getClick_price()) + "</rate>";
            }else{
                xml += "<rate>0.15</rate>";
            }
            xml += "</location_click>";

            // Only the network steps are inside this try, so an error while building the body is
            // not caught here.
            try
            {
                //set up post request
                HttpPost httppost = new HttpPost(url);
                StringEntity se = new StringEntity(xml, HTTP.UTF_8);
                se.setContentType("text/xml");
                httppost.setHeader(HTTP.CONTENT_TYPE, "text/xml;charset=UTF-8");
                httppost.setEntity(se);

                //new http client and credentials
                DefaultHttpClient httpclient = new DefaultHttpClient();
                httpclient.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials(userName, pass));

                //send it
                httpclient.execute(httppost);
            }catch(Exception e){
                Log.e(MY_DEBUG_TAG, e.toString());
                e.printStackTrace();
            }

            return null;
        }

    }

    //async task to track offer clicks
    private class TrackOfferClickTask extends AsyncTask<Object, Integer, Void>{

        @Override
        protected Void doInBackground(Object... params) {
            String apiUrl = (String)params[0];
            String userName = (String)params[1];
            String pass = (String)params[2];
            Offer offer = (Offer)params[3];
            String campaignId = (String)params[4];
            // The Context is at index 5 because this task receives no separate category argument.
            Context context = (Context)params[5];
            Location userLocation = LocationLoader.getInstance(context).getCurrentLocation();
            Location realLocation = LocationLoader.getInstance(context).getRealLocation();

            //build the api url for this request
            String url = apiUrl + "/api/brand/offer_clicks.xml";

            //build xml
            String xml = "<offer_click>";
            xml += "<phone_number>" + DeviceUtil.getUUID(context) + "</phone_number>";
            xml += "<campaign_id>" + campaignId + "</campaign_id>";
            // Reads the category id and, further down, the location id from the Offer, so the
            // caller never supplies them.
            xml += "<category_id>" + offer.getCategory_id() + "</category_id>";
            xml += "<offer_id>" + offer.getId() + "</offer_id>";
            xml += "<lat>" + userLocation.getLatitude() + "</lat>";
            xml += "<lng>" + userLocation.getLongitude() + "</lng>";
            //user's real location
            if(realLocation != null){
                xml += "<user_lat>" + realLocation.getLatitude() + "</user_lat>";
                xml += "<user_lng>" + realLocation.getLongitude() + "</user_lng>";
            }else{
                xml += "<user_lat>" + userLocation.getLatitude() + "</user_lat>";
                xml += "<user_lng>" + userLocation.getLongitude() + "</user_lng>";
            }
            xml += "<location_id>" + offer.getLocation_id() + "</location_id>";
            // Uses the offer's location click price, falling back to 0.05 when that price is zero
            // or negative; this fallback differs from the 0.15 used for location clicks. A price
            // of 0.1 gives <rate>0.1</rate>.
            if(offer.getLocation_click_price() > 0){
                xml += "<rate>" + String.valueOf(offer.getLocation_click_price()) + "</rate>";
            }else{
                xml += "<rate>0.05</rate>";
            }
            xml += "</offer_click>";

            try
            {
                //set up post request
                HttpPost httppost = new HttpPost(url);
                // Uses the same UTF-8 body and matching Content-Type header as the other requests.
                StringEntity se = new StringEntity(xml, HTTP.UTF_8);
                se.setContentType("text/xml");
                httppost.setHeader(HTTP.CONTENT_TYPE, "text/xml;charset=UTF-8");
                httppost.setEntity(se);

                //new http client and credentials
                DefaultHttpClient httpclient = new DefaultHttpClient();
                httpclient.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials(userName, pass));

                //send it
                httpclient.execute(httppost);
            }catch(Exception e){
                Log.e(MY_DEBUG_TAG, e.toString());
                e.printStackTrace();
            }

            return null;
        }

    }

    //async task to track phone number clicks
    private class TrackPhoneClickTask extends AsyncTask<Object, Integer, Void>{

        @Override
        protected Void doInBackground(Object... params) {
            String apiUrl = (String)params[0];
            String userName = (String)params[1];
            String pass = (String)params[2];
            Loc loc = (Loc)params[3];
            // Reads and trims the dialed number before params 4 to 6 are unpacked, so the number
            // is sent without leading or trailing whitespace.
            String phoneNum = loc.getFormatted_phone_number().trim();
            String categoryId = (String)params[4];
            String campaignId = (String)params[5];
            Context context = (Context)params[6];
            Location userLocation = LocationLoader.getInstance(context).getCurrentLocation();
            Location realLocation = LocationLoader.getInstance(context).getRealLocation();

            //build the api url for this request
            String url = apiUrl + "/api/brand/phone_calls.xml";

            //build xml
            String xml = "<phone_call>";
            // Unlike the other requests, this one puts the device identifier in a udid element and
            // the dialed number in target_number.
            xml += "<udid>" + DeviceUtil.getUUID(context) + "</udid>";
            xml += "<target_number>" + phoneNum + "</target_number>";
            xml += "<campaign_id>" + campaignId + "</campaign_id>";
            xml += "<category_id>" + categoryId + "</category_id>";
            // Sends the location id alongside the number, so the call is tied to both the place
            // and its campaign and category.
            xml += "<location_id>" + loc.getId() + "</location_id>";
            xml += "<lat>" + userLocation.getLatitude() + "</lat>";
            xml += "<lng>" + userLocation.getLongitude() + "</lng>";
            //user's real location
            if(realLocation != null){
                xml += "<user_lat>" + realLocation.getLatitude() + "</user_lat>";
                xml += "<user_lng>" + realLocation.getLongitude() + "</user_lng>";
            }else{
                xml += "<user_lat>" + userLocation.getLatitude() + "</user_lat>";
                xml += "<user_lng>" + userLocation.getLongitude() + "</user_lng>";
            }
            xml += "</phone_call>";

            // A failed request is logged and dropped, the same as in the other tasks.
            try
            {
                //set up post request
                HttpPost httppost = new HttpPost(url);
                StringEntity se = new StringEntity(xml, HTTP.UTF_8);
                se.setContentType("text/xml");
                httppost.setHeader(HTTP.CONTENT_TYPE, "text/xml;charset=UTF-8");
                httppost.setEntity(se);

                //new http client and credentials
                DefaultHttpClient httpclient = new DefaultHttpClient();
                // The credentials apply to any host and port, so the request authenticates against
                // whatever server apiUrl names.
                httpclient.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials(userName, pass));

                //send it
                httpclient.execute(httppost);
            }catch(Exception e){
                Log.e(MY_DEBUG_TAG, e.toString());
                e.printStackTrace();
            }

            return null;
        }

    }
}
