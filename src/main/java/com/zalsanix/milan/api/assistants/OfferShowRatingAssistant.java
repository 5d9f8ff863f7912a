/*
 * Records a thumbs-up or thumbs-down rating for an offer. Each public method builds a rating XML
 * record from the offer's id and category, the campaign id, a fixed rating value and the device
 * id. It then POSTs the record synchronously with basic credentials and returns whether the server
 * answered with a status below 300. The caller's thread blocks for the whole request.
 */
package com.zalsanix.milan.api.assistants;

import android.app.Activity;
import android.util.Log;

import com.zalsanix.milan.api.pojo.Offer;
import com.zalsanix.milan.api.utils.DeviceUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;

public class OfferShowRatingAssistant {
	
	private static final String TAG = "OfferShowAssistant";
	/**
	 * Sent as text inside the value element, so the server gets the literal "5.0" or "-5.0".
	 */
	private static final String POSITIVE_RATING = "5.0";
	private static final String NEGATIVE_RATING = "-5.0";
	
	/*
	<rating>
	  <offer_id></offer_id>
	  <campaign_id></campaign_id>
	  <value></value>
	  <udid></udid>
	  <category_id></category_id>
	</rating>
	*/
	
	private static String composeOfferRatingXmlContent(Activity activity, Offer offer, String campaignId, String value) {

		// Offer id and category come from the offer, so offer must be non-null; campaignId is
		// appended as given.
		StringBuffer sb = new StringBuffer();
		sb.append("<rating>");
		
		sb.append("<offer_id>");
		sb.append(offer.getId());
		sb.append("</offer_id>");
		
		sb.append("<campaign_id>");
		sb.append(campaignId);
		sb.append("</campaign_id>");

		sb.append("<value>");
		sb.append(value);
		sb.append("</value>");
		
		sb.append("<udid>");
		sb.append(DeviceUtil.getUUID(activity));
		sb.append("</udid>");

		sb.append("<category_id>");
		sb.append(offer.getCategory_id());
		sb.append("</category_id>");
		
		sb.append("</rating>");
		
		Log.d(TAG, "@ composeOfferXmlContent: " + sb.toString());
		
		return sb.toString();
	}

	/**
	 * Returns false when the request throws, for example on a connection failure, or when the
	 * status is 300 or higher.
	 */
	private static boolean postRating(String offerRatingsUrl, String xmlContent, String secureLoginName, String securePassword) {

		boolean isPostSuccessful = false;

		try {
			StringEntity se = new StringEntity(xmlContent, "UTF-8");
			se.setContentType("text/xml");

			HttpPost httpPost = new HttpPost(offerRatingsUrl);
			httpPost.setHeader("Content-Type","text/xml;charset=UTF-8");
			httpPost.setEntity(se);

			// Create client and set the login credentials
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// A null host with port -1 makes these credentials apply to any host and port the
			// client is challenged by.
			httpClient.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials(secureLoginName, securePassword));

			// NOTE: HttpResponse is returned by the POST method.
			// Execute HTTP Post Request
			BasicHttpResponse httpResponse = (BasicHttpResponse)httpClient.execute(httpPost);

			// true when a 2xx response arrives; any other status or exception leaves it false.
			isPostSuccessful = httpResponse.getStatusLine().getStatusCode() < 300;
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "@ postRating: " + isPostSuccessful);
		
		return (isPostSuccessful);
	}
	
	/**
	 * Blocks until the server answers, so it should not run on the main thread.
	 */
	public static boolean postPositiveRating(Activity activity, String offerRatingsUrl, Offer offer, String campaignId, String secureLoginName, String securePassword) {
		String xmlContent = composeOfferRatingXmlContent(activity, offer, campaignId, POSITIVE_RATING);
		return (postRating(offerRatingsUrl, xmlContent, secureLoginName, securePassword));
	}
	
	/**
	 * Identical to postPositiveRating except for the value "-5.0".
	 */
	public static boolean postNegativeRating(Activity activity, String offerRatingsUrl, Offer offer, String campaignId, String secureLoginName, String securePassword) {
		String xmlContent = composeOfferRatingXmlContent(activity, offer, campaignId, NEGATIVE_RATING);
		return (postRating(offerRatingsUrl, xmlContent, secureLoginName, securePassword));
	}
	
}
