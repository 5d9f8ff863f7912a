/*
 * Builds the request URLs the app sends to its server's XML endpoints, plus a maps directions
 * link. Each builder starts from the root URL that getApiUrl reads from a string resource and
 * appends a path and query parameters in a fixed order. Most builders read the shared
 * LocationLoader instance for the current location, an optional real location and a search radius,
 * and DeviceUtil for a device id. When no real location is known, user_lat and user_lng repeat the
 * current location. Nothing is cached between calls, so every URL reflects the loader's values at
 * the moment it is built.
 */
package com.zalsanix.milan.api.utils;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.zalsanix.milan.api.location.LocationLoader;
import com.zalsanix.milan.api.pojo.Offer;

import java.net.URISyntaxException;

/**
 * All members are static and the class keeps no fields besides the log tag, so calls need no setup
 * and can come in any order.
 */
public class UrlUtil {

	/**
	 * Tag for the debug line that most builders log with their finished URL.
	 */
	private final static String TAG = "UrlUtil";

	/**
	 * Resolves the server root from a string resource whose id is looked up by name at run time
	 * rather than through a compiled R reference. Every other builder here begins its URL with
	 * this value.
	 */
	public static String getApiUrl(Context mContext) {

		// Stays null when the class lookup throws. A StringBuffer appends a null String as the
		// four letters null, so callers would then build a URL starting with that text.
		String url = null;

		try {
			// The string id is found by name through reflection on
			// com.zalsanix.milan.ui.R$string. Renaming that class or the app_root_url_release
			// resource breaks every URL built here.
			int resId = ResourceUtils.getResourceByName(Class.forName("com.zalsanix.milan.ui.R$string"), "app_root_url_release");

			// Callers pass their Application here, which works because Application is a Context
			// and can resolve string resources.
			url = mContext.getString(resId);

		} catch (ClassNotFoundException e) {
			// Only the class lookup is caught; anything thrown by getString propagates to the
			// caller.
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * Banner request: campaign, category, current coordinates, device id and target, then user
	 * coordinates. Unlike the list builders it sends no radius.
	 */
	public static String composeBannerUrl(Application application, String campaignId, int categoryId, String bannerTarget) {

		LocationLoader locationLoader = LocationLoader.getInstance(application);
		// getCurrentLocation must not return null, because its latitude and longitude are read
		// below without a check. getRealLocation may be null and is tested later.
		Location location = locationLoader.getCurrentLocation();
		Location realLocation = locationLoader.getRealLocation();

		// Values are appended as given, without URL encoding, so ids and targets must already be
		// safe inside a query string.
		StringBuffer urlBuffer = new StringBuffer();

		urlBuffer.append(getApiUrl(application));
		urlBuffer.append("/banner.xml?");
		urlBuffer.append("cid=");
		urlBuffer.append(campaignId);
		urlBuffer.append("&cat=");
		urlBuffer.append(categoryId);
		urlBuffer.append("&lat=");
		// A double is written with Double.toString, so a latitude of 45.0 appears as lat=45.0 and
		// 45.4642 as lat=45.4642.
		urlBuffer.append(location.getLatitude());
		urlBuffer.append("&lng=");
		urlBuffer.append(location.getLongitude());
		urlBuffer.append("&uid=");
		urlBuffer.append(DeviceUtil.getUUID(application));
		urlBuffer.append("&target=");
		urlBuffer.append(bannerTarget);

		// With a real fix at 45.47, 9.18 this yields user_lat=45.47&user_lng=9.18. With none, the
		// current location is repeated, so user_lat always matches lat in that case. The same
		// fallback closes every location-based builder below.
		if (realLocation != null) {

			urlBuffer.append("&user_lat=");
			urlBuffer.append(realLocation.getLatitude());
			urlBuffer.append("&user_lng=");
			urlBuffer.append(realLocation.getLongitude());
		} else {

			urlBuffer.append("&user_lat=");
			urlBuffer.append(location.getLatitude());
			urlBuffer.append("&user_lng=");
			urlBuffer.append(location.getLongitude());
		}

		Log.d(TAG, "@ composeBannerUrl " + urlBuffer.toString());

		return urlBuffer.toString();
	}

	/**
	 * Category list request for a campaign around the current location, limited by the loader's
	 * radius.
	 */
	public static String composeCategoriesUrl(Application mApplication, String campaignId, String locale) {

		LocationLoader locationLoader = LocationLoader.getInstance(mApplication);

		Location location = locationLoader.getCurrentLocation();
		Location realLocation = locationLoader.getRealLocation();

		// Radius is an int from the loader and is sent as given, with no unit conversion here.
		int radius = locationLoader.getRadius();

		StringBuffer urlBuffer = new StringBuffer();

		urlBuffer.append(getApiUrl(mApplication));
		urlBuffer.append("/api/brand/categories.xml?cid=");
		urlBuffer.append(campaignId);
		urlBuffer.append("&lat=");
		urlBuffer.append(location.getLatitude());
		urlBuffer.append("&lng=");
		urlBuffer.append(location.getLongitude());
		urlBuffer.append("&radius=");
		urlBuffer.append(radius);
		// Unlike the deals and offers builders, locale is appended unconditionally, so a null
		// locale is written as locale=null.
		urlBuffer.append("&locale=");
		urlBuffer.append(locale);

		if (realLocation != null) {

			urlBuffer.append("&user_lat=");
			urlBuffer.append(realLocation.getLatitude());
			urlBuffer.append("&user_lng=");
			urlBuffer.append(realLocation.getLongitude());
		} else {

			urlBuffer.append("&user_lat=");
			urlBuffer.append(location.getLatitude());
			urlBuffer.append("&user_lng=");
			urlBuffer.append(location.getLongitude());
		}

		Log.d(TAG, "@ composeCategoriesUrl " + urlBuffer.toString());

		return urlBuffer.toString();
	}

	/**
	 * Time-limited deals request. It uses a fixed category value of 1 and asks for no details.
	 */
	public static String composeTimeLimitedDealsUrl(Application mApplication, String campaignId, String locale) {

		LocationLoader locationLoader = LocationLoader.getInstance(mApplication);
		Location location = locationLoader.getCurrentLocation();
		Location realLocation = locationLoader.getRealLocation();

		int radius = locationLoader.getRadius();

		StringBuffer urlBuffer = new StringBuffer();

		urlBuffer.append(getApiUrl(mApplication));
		urlBuffer.append("/api/campaign/offers/time_limited.xml?cat=");
		urlBuffer.append(1);
		urlBuffer.append("&cid=");
		urlBuffer.append(campaignId);
		urlBuffer.append("&lat=");
		urlBuffer.append(location.getLatitude());
		urlBuffer.append("&lng=");
		urlBuffer.append(location.getLongitude());
		urlBuffer.append("&radius=");
		urlBuffer.append(radius);
		urlBuffer.append("&includedetails=");
		// A boolean is written as its text, giving includedetails=false.
		urlBuffer.append(false);
		urlBuffer.append("&uid=");
		urlBuffer.append(DeviceUtil.getUUID(mApplication));

		// The locale parameter is left out entirely when locale is null, so the server receives no
		// locale key at all.
		if (locale != null) {

			urlBuffer.append("&locale=");
			urlBuffer.append(locale);
		}

		if (realLocation != null) {

			urlBuffer.append("&user_lat=");
			urlBuffer.append(realLocation.getLatitude());
			urlBuffer.append("&user_lng=");
			urlBuffer.append(realLocation.getLongitude());
		} else {

			urlBuffer.append("&user_lat=");
			urlBuffer.append(location.getLatitude());
			urlBuffer.append("&user_lng=");
			urlBuffer.append(location.getLongitude());
		}

		Log.d(TAG, "@ composeTimeLimitedDealsUrl " + urlBuffer.toString());

		return urlBuffer.toString();
	}

	/**
	 * Offers list request. It uses a fixed category value of 0 and, unlike the time-limited
	 * request, asks for details.
	 */
	public static String composeOffersUrl(Application application, String campaignId, String locale) {

		LocationLoader locationLoader = LocationLoader.getInstance(application);
		Location location = locationLoader.getCurrentLocation();
		Location realLocation = locationLoader.getRealLocation();

		int radius = locationLoader.getRadius();
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(getApiUrl(application));
		urlBuffer.append("/api/brand/offers.xml?cat=");
		urlBuffer.append(0);
		urlBuffer.append("&cid=");
		urlBuffer.append(campaignId);
		urlBuffer.append("&lat=");
		urlBuffer.append(location.getLatitude());
		urlBuffer.append("&lng=");
		urlBuffer.append(location.getLongitude());
		urlBuffer.append("&radius=");
		urlBuffer.append(radius);
		urlBuffer.append("&includedetails=");
		urlBuffer.append(true);
		urlBuffer.append("&uid=");
		urlBuffer.append(DeviceUtil.getUUID(application));

		if (locale != null) {

			urlBuffer.append("&locale=");

			urlBuffer.append(locale);
		}

		if (realLocation != null) {

			urlBuffer.append("&user_lat=");
			urlBuffer.append(realLocation.getLatitude());
			urlBuffer.append("&user_lng=");
			urlBuffer.append(realLocation.getLongitude());
		} else {

			urlBuffer.append("&user_lat=");
			urlBuffer.append(location.getLatitude());
			urlBuffer.append("&user_lng=");
			urlBuffer.append(location.getLongitude());
		}

		Log.d(TAG, "@ composeOffersUrl " + urlBuffer.toString());

		return urlBuffer.toString();
	}

	/**
	 * Single offer request. The offer's id goes into the path and its category id becomes cat. The
	 * offer must be non-null because its getters are called unguarded.
	 */
	public static String composeOfferUrl(Application application, Offer offer, String campaignId) {

		LocationLoader locationLoader = LocationLoader.getInstance(application);
		Location location = locationLoader.getCurrentLocation();
		Location realLocation = locationLoader.getRealLocation();

		StringBuffer urlBuffer = new StringBuffer();

		urlBuffer.append(getApiUrl(application));
		urlBuffer.append("/offers/");
		urlBuffer.append(offer.getId());
		urlBuffer.append(".xml?");
		// Because the query opens with an ampersand right after the question mark, the string
		// reads .xml?&cid=, for example /offers/12.xml?&cid=7.
		urlBuffer.append("&cid=");
		urlBuffer.append(campaignId);
		urlBuffer.append("&cat=");
		urlBuffer.append(offer.getCategory_id());
		urlBuffer.append("&uid=");
		urlBuffer.append(DeviceUtil.getUUID(application));
		urlBuffer.append("&nodetails=");
		urlBuffer.append(true);
		urlBuffer.append("&lat=");
		urlBuffer.append(location.getLatitude());
		urlBuffer.append("&lng=");
		urlBuffer.append(location.getLongitude());

		if (realLocation != null) {

			urlBuffer.append("&user_lat=");
			urlBuffer.append(realLocation.getLatitude());
			urlBuffer.append("&user_lng=");
			urlBuffer.append(realLocation.getLongitude());
		} else {

			urlBuffer.append("&user_lat=");
			urlBuffer.append(location.getLatitude());
			urlBuffer.append("&user_lng=");
			urlBuffer.append(location.getLongitude());
		}

		Log.d(TAG, "@ composeOfferUrl " + urlBuffer.toString());

		return urlBuffer.toString();
	}

	/**
	 * Single location request without a caller-chosen category. cat is fixed at 0, and the click
	 * price and a timed flag of 1 are also sent.
	 */
	public static String composeLocationUrl(Application application, int locationId, String campaignId, float click_price) {

		LocationLoader locationLoader = LocationLoader.getInstance(application);

		Location location = locationLoader.getCurrentLocation();
		Location realLocation = locationLoader.getRealLocation();

		int radius = locationLoader.getRadius();

		StringBuffer urlBuffer = new StringBuffer();

		urlBuffer.append(getApiUrl(application));
		urlBuffer.append("/locations/");
		urlBuffer.append(locationId);
		urlBuffer.append(".xml?");
		urlBuffer.append("cat=");
		urlBuffer.append(0);
		urlBuffer.append("&cid=");
		urlBuffer.append(campaignId);
		urlBuffer.append("&lat=");
		urlBuffer.append(location.getLatitude());
		urlBuffer.append("&lng=");
		urlBuffer.append(location.getLongitude());
		urlBuffer.append("&radius=");
		urlBuffer.append(radius);
		urlBuffer.append("&price=");
		// A float is written with Float.toString, so a price of 0.25f appears as price=0.25.
		urlBuffer.append(click_price);
		urlBuffer.append("&uid=");
		urlBuffer.append(DeviceUtil.getUUID(application));
		urlBuffer.append("&timed=");
		urlBuffer.append(1);

		if (realLocation != null) {

			urlBuffer.append("&user_lat=");
			urlBuffer.append(realLocation.getLatitude());
			urlBuffer.append("&user_lng=");
			urlBuffer.append(realLocation.getLongitude());
		} else {

			urlBuffer.append("&user_lat=");
			urlBuffer.append(location.getLatitude());
			urlBuffer.append("&user_lng=");
			urlBuffer.append(location.getLongitude());
		}

		Log.d(TAG, "@ composeLocationUrl " + urlBuffer.toString());

		return urlBuffer.toString();
	}

	/**
	 * Same request as the overload above, but the caller supplies the category that is written as
	 * cat.
	 */
	public static String composeLocationUrl(Application application, int locationId, String campaignId, int categoryId, float click_price) {

		LocationLoader locationLoader = LocationLoader.getInstance(application);

		Location location = locationLoader.getCurrentLocation();
		Location realLocation = locationLoader.getRealLocation();

		int radius = locationLoader.getRadius();

		StringBuffer urlBuffer = new StringBuffer();

		urlBuffer.append(getApiUrl(application));
		urlBuffer.append("/locations/");
		urlBuffer.append(locationId);
		urlBuffer.append(".xml?");
		urlBuffer.append("cat=");
		urlBuffer.append(categoryId);
		urlBuffer.append("&cid=");
		urlBuffer.append(campaignId);
		urlBuffer.append("&lat=");
		urlBuffer.append(location.getLatitude());
		urlBuffer.append("&lng=");
		urlBuffer.append(location.getLongitude());
		urlBuffer.append("&radius=");
		urlBuffer.append(radius);
		urlBuffer.append("&price=");
		urlBuffer.append(click_price);
		urlBuffer.append("&uid=");
		urlBuffer.append(DeviceUtil.getUUID(application));
		urlBuffer.append("&timed=");
		urlBuffer.append(1);

		if (realLocation != null) {

			urlBuffer.append("&user_lat=");
			urlBuffer.append(realLocation.getLatitude());
			urlBuffer.append("&user_lng=");
			urlBuffer.append(realLocation.getLongitude());
		} else {

			urlBuffer.append("&user_lat=");
			urlBuffer.append(location.getLatitude());
			urlBuffer.append("&user_lng=");
			urlBuffer.append(location.getLongitude());
		}

		Log.d(TAG, "@ composeLocationUrl " + urlBuffer.toString());

		return urlBuffer.toString();
	}

	/**
	 * Paged list of locations for a category. The caller picks the page number and whether the
	 * response should include details.
	 */
	public static String composeLocationUrl(Application application, String campaignId, int category, int page_number, boolean includeDetails) {

		LocationLoader locationLoader = LocationLoader.getInstance(application);

		Location location = locationLoader.getCurrentLocation();
		Location realLocation = locationLoader.getRealLocation();
		int radius = locationLoader.getRadius();

		StringBuffer urlBuffer = new StringBuffer();

		urlBuffer.append(getApiUrl(application));
		urlBuffer.append("/locations.xml?");
		urlBuffer.append("cat=");
		urlBuffer.append(category);
		urlBuffer.append("&cid=");
		urlBuffer.append(campaignId);
		urlBuffer.append("&lat=");
		urlBuffer.append(location.getLatitude());
		urlBuffer.append("&lng=");
		urlBuffer.append(location.getLongitude());
		urlBuffer.append("&radius=");
		urlBuffer.append(radius);
		urlBuffer.append("&page=");
		// page_number is sent as given; this method does not check its range or whether numbering
		// starts at 0 or 1.
		urlBuffer.append(page_number);
		urlBuffer.append("&includedetails=");
		urlBuffer.append(includeDetails);
		urlBuffer.append("&uid=");
		urlBuffer.append(DeviceUtil.getUUID(application));

		if (realLocation != null) {

			urlBuffer.append("&user_lat=");
			urlBuffer.append(realLocation.getLatitude());
			urlBuffer.append("&user_lng=");
			urlBuffer.append(realLocation.getLongitude());
		} else {

			urlBuffer.append("&user_lat=");
			urlBuffer.append(location.getLatitude());
			urlBuffer.append("&user_lng=");
			urlBuffer.append(location.getLongitude());
		}

		Log.d(TAG, "@ composeLocationUrl " + urlBuffer.toString());

		return urlBuffer.toString();
	}

	/**
	 * Local buzz search around the current location. This is the only location builder that sends
	 * no campaign id, and it uses a fixed category value of 3.
	 */
	public static String composeLocalBuzzUrl(Application application, String keyword, String campaignId, boolean includeDetails) {

		LocationLoader locationLoader = LocationLoader.getInstance(application);
		Location location = locationLoader.getCurrentLocation();
		Location realLocation = locationLoader.getRealLocation();

		int radius = locationLoader.getRadius();

		StringBuffer urlBuffer = new StringBuffer();

		urlBuffer.append(getApiUrl(application));
		urlBuffer.append("/api/brand/locations/local_buzz.xml?");
		urlBuffer.append("lat=");
		urlBuffer.append(location.getLatitude());
		urlBuffer.append("&lng=");
		urlBuffer.append(location.getLongitude());
		urlBuffer.append("&radius=");
		urlBuffer.append(radius);
		urlBuffer.append("&keyword=");
		// The keyword is appended raw, so a space, ampersand or equals sign in it would change how
		// the query is split; callers must pass a query-safe keyword.
		urlBuffer.append(keyword);
		urlBuffer.append("&cat=");
		urlBuffer.append(3);
		urlBuffer.append("&uid=");
		urlBuffer.append(DeviceUtil.getUUID(application));
		urlBuffer.append("&includedetails=");
		urlBuffer.append(includeDetails);

		if (realLocation != null) {

			urlBuffer.append("&user_lat=");
			urlBuffer.append(realLocation.getLatitude());
			urlBuffer.append("&user_lng=");
			urlBuffer.append(realLocation.getLongitude());
		} else {

			urlBuffer.append("&user_lat=");
			urlBuffer.append(location.getLatitude());
			urlBuffer.append("&user_lng=");
			urlBuffer.append(location.getLongitude());
		}

		Log.d(TAG, "@ composeLocalBuzzUrl " + urlBuffer.toString());

		return urlBuffer.toString();
	}

	/**
	 * Plain endpoint URL for ratings. It has no query and does not touch location or device id, so
	 * it works before any location is known.
	 */
	public static String composeOfferRatingsUrl(Application application) {

		StringBuffer urlBuffer = new StringBuffer();

		urlBuffer.append(getApiUrl(application));
		urlBuffer.append("/ratings.xml");

		return urlBuffer.toString();
	}

	/**
	 * Same pattern as the ratings URL, pointing at the feedback endpoint.
	 */
	public static String composeFeedbackUrl(Application application) {

		StringBuffer urlBuffer = new StringBuffer();

		urlBuffer.append(getApiUrl(application));
		urlBuffer.append("/feedbacks.xml");

		return urlBuffer.toString();
	}

	/**
	 * Shares endpoint without a query. composeOfferShareRegistrationUrl reaches the same path but
	 * adds a locale.
	 */
	public static String composeOfferSharesUrl(Application application) {

		StringBuffer urlBuffer = new StringBuffer();

		urlBuffer.append(getApiUrl(application));
		urlBuffer.append("/offer_shares.xml");

		return urlBuffer.toString();
	}

	/**
	 * Offer share endpoint with a locale query. A null locale is written as locale=null, since no
	 * check is made.
	 */
	public static String composeOfferShareRegistrationUrl(Application application, String locale) {

		StringBuffer urlBuffer = new StringBuffer();

		urlBuffer.append(getApiUrl(application));
		urlBuffer.append("/offer_shares.xml?");
		urlBuffer.append("locale=");
		urlBuffer.append(locale);

		return urlBuffer.toString();
	}

	/**
	 * Builds a maps directions link from the user's position to the given destination, which
	 * arrives as floats rather than the doubles Location returns.
	 */
	public static Uri composeMapDirectionsUrl(Application application, float latitude, float longitude) throws URISyntaxException {

		final LocationLoader locationLoader = LocationLoader.getInstance(application);
		// The device position, or the current (fixed) location while no real one is known.
		Location currentLocation = locationLoader.getRealLocation();
		if (currentLocation == null) {
			// At least one of the loader's locations must be non-null, otherwise reading the
			// latitude below throws a NullPointerException.
			currentLocation = locationLoader.getCurrentLocation();
		}

		double currentLatitude = currentLocation.getLatitude();

		double currentLongitude = currentLocation.getLongitude();

		StringBuffer sb = new StringBuffer();
		// This link targets a fixed public maps host rather than the API root, so it does not
		// depend on getApiUrl.
		sb.append("http://maps.google.com/maps?");
		sb.append("saddr=");
		sb.append(currentLatitude);
		// saddr and daddr each take a comma-joined latitude,longitude pair, for example
		// saddr=45.4642,9.19&daddr=45.5,9.2.
		sb.append(',');
		sb.append(currentLongitude);
		sb.append("&daddr=");
		// A float destination is written with Float.toString, so 45.5f becomes 45.5. Float
		// precision can differ slightly from the double start coordinates.
		sb.append(latitude);
		sb.append(',');
		sb.append(longitude);

		Log.d(TAG, "@ composeMapDirectionsUrl: " + sb.toString());

		// The text is returned as an Android Uri, ready to use as the data of a view intent.
		return Uri.parse(sb.toString());
	}
}
