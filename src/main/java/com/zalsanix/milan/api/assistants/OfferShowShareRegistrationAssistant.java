/*
 * Tells the server that an offer was shared through Facebook, Twitter or Email. It builds an
 * offer_share XML record with the offer id and category, the campaign id, the share type and the
 * device id. It then POSTs the record with basic credentials on the calling thread, which blocks
 * until the request completes. Success means only that the request completed without an exception.
 */
package com.zalsanix.milan.api.assistants;

import android.app.Activity;

import com.zalsanix.milan.api.pojo.Offer;
import com.zalsanix.milan.api.utils.DeviceUtil;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;

public class OfferShowShareRegistrationAssistant {
	
	/**
	 * Share type values written verbatim into the share_type element.
	 */
	public static final String FACEBOOK = "Facebook";
	public static final String TWITTER = "Twitter";
	public static final String EMAIL = "Email";
		
	/*
	<offer_share>
		<offer_id></offer_id>
		<campaign_id></campaign_id>
		<share_type></share_type>
		<udid></udid>
		<category_id></category_id>
	</offer_share>
	*/
	
	private static String composeOfferShowShareRegistrationXmlContent(Activity activity, Offer currentOffer
			, String campaignId, String shareType) {

		// shareType is appended as given, so callers should pass one of the constants above.
		StringBuffer sb = new StringBuffer();
		sb.append("<offer_share>");
		
		sb.append("<offer_id>");
		sb.append(currentOffer.getId());
		sb.append("</offer_id>");
		
		sb.append("<campaign_id>");
		sb.append(campaignId);
		sb.append("</campaign_id>");

		sb.append("<share_type>");
		sb.append(shareType);
		sb.append("</share_type>");
		
		sb.append("<udid>");
		sb.append(DeviceUtil.getUUID(activity));
		sb.append("</udid>");

		sb.append("<category_id>");
		sb.append(currentOffer.getCategory_id());
		sb.append("</category_id>");
		
		sb.append("</offer_share>");

		return sb.toString();
	}

	/**
	 * Synchronous network call that returns false only when building or executing the request
	 * throws.
	 */
	public static boolean postRegistration(Activity activity, String shareRegistrationUrl
			, String locale, Offer currentOffer, String campaignId
			, String shareType, String secureLoginName, String securePassword) {
		
		final String xmlContent = composeOfferShowShareRegistrationXmlContent(activity, currentOffer
				, campaignId, shareType);
		boolean isPostSuccessful = false;

		try {
			StringEntity se = new StringEntity(xmlContent, "UTF-8");
			se.setContentType("text/xml");

			HttpPost httppost = new HttpPost(shareRegistrationUrl);
			httppost.setHeader("Content-Type","text/xml;charset=UTF-8");
			httppost.setEntity(se);

			// Create client and set the login credentials
			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials(secureLoginName, securePassword));

			// NOTE: HttpResponse is returned by the POST method.
			// Execute HTTP Post Request
			BasicHttpResponse httpResponse = (BasicHttpResponse)httpclient.execute(httppost);
			
			// The response status is not read, so a reply of 500 still returns true.
			isPostSuccessful = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return isPostSuccessful;
	}

}
