/*
 * Gets the text for a Twitter share of an offer. It builds an offer_share XML record with share
 * type Twitter and the device id, and POSTs it with basic credentials to the given URL. It reads
 * the first mini_offer_url from the XML reply and joins the caller's share text, that URL and the
 * offer headline with single spaces. The network work runs on a new thread, but the caller blocks
 * on join, so the result is ready when runObtainShareTextThread returns. The result passes between
 * the threads through one static field.
 */
package com.zalsanix.milan.api.assistants;

import android.app.Activity;
import android.util.Log;

import com.zalsanix.milan.api.utils.DeviceUtil;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OfferShareTwitterTweetAssistant {
	
	private static final String TAG = "TwitterTweetAssistant";
	/**
	 * Written by the worker thread and read by the caller after join; it is null when the last
	 * request failed.
	 */
	private static String TWEET_SHARE_TEXT;
	
	/*
	<offer_share>
		<offer_id></offer_id>
		<campaign_id></campaign_id>
		<share_type></share_type>
		<udid></udid>
		<category_id></category_id>
	</offer_share>
	*/
	
	private static String composeTwitterTweetXmlContent(Activity activity, String campaignId
			, int offerId, int categoryId) {

		// Values are appended as given, so a null campaignId is written as the text null.
		StringBuffer sb = new StringBuffer();
		sb.append("<offer_share>");
		
		sb.append("<offer_id>");
		sb.append(offerId);
		sb.append("</offer_id>");
		
		sb.append("<campaign_id>");
		sb.append(campaignId);
		sb.append("</campaign_id>");

		sb.append("<share_type>");
		sb.append("Twitter");
		sb.append("</share_type>");
		
		sb.append("<udid>");
		sb.append(DeviceUtil.getUUID(activity));
		sb.append("</udid>");

		sb.append("<category_id>");
		sb.append(categoryId);
		sb.append("</category_id>");
		
		sb.append("</offer_share>");
		
		Log.i(TAG, "xml: " + sb.toString());
		
		return sb.toString();
	}
	
	/**
	 * Sends the share record and stores the composed tweet text in TWEET_SHARE_TEXT rather than
	 * returning it. Any exception along the way, including a reply that is not XML, sets the field
	 * to null.
	 */
	private static void composeTweetShareText(String offerSharesUrl, String xmlContent, 
			String secureLoginName, String securePassword, String shareText, String offerHeadline) {
		
		try {
			StringEntity se = new StringEntity(xmlContent, "UTF-8");
			se.setContentType("text/xml");
			
			HttpPost httppost = new HttpPost(offerSharesUrl);
			httppost.setHeader("Content-Type","text/xml;charset=UTF-8");
			httppost.setEntity(se);
			
			// Create client and set the login credentials
			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials(secureLoginName, securePassword));
			
			// NOTE: HttpResponse is returned by the POST method.
			// Execute HTTP Post Request
			BasicHttpResponse httpResponse = (BasicHttpResponse)httpclient.execute(httppost);
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations where the parser supports it (no external entities)
			try {
				// Parsers that do not know this feature throw, and the empty catch lets parsing go
				// on with default settings.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(httpResponse.getEntity().getContent()));
			
			doc.getDocumentElement().normalize();

			//tweetUrl
			NodeList tweetUrlNodes = null;
			String tweetUrl = null;
			///// Retrieve the mini offer url elements.
			tweetUrlNodes = doc.getDocumentElement().getElementsByTagName("mini_offer_url");
			// Takes the text of the first child of the first mini_offer_url element; if that
			// element is missing, item(0) is null, so the call throws and the catch below sets the
			// result to null.
			tweetUrl = tweetUrlNodes.item(0).getChildNodes().item(0).getNodeValue();
			
			// With shareText "Look", url U and headline "Sale", the result is "Look U Sale".
			StringBuffer sb = new StringBuffer();
			sb.append(shareText);
			sb.append(' ');
			sb.append(tweetUrl);
			sb.append(' ');
			sb.append(offerHeadline);
			
			// SUPPLY SHARE TEXT
			TWEET_SHARE_TEXT = sb.toString();
		}
		catch (Exception e) {
			e.printStackTrace();
			
			TWEET_SHARE_TEXT = null;
		}
		
	}
	
	/**
	 * Builds the XML on the calling thread, because it needs the activity for the device id. Only
	 * the HTTP exchange and parsing run on the worker thread.
	 */
	public static String runObtainShareTextThread(Activity activity, final String offerSharesUrl, final String campaignId
			, final int offerId, final int categoryId, final String offerHeadline, final String shareText
			, final String secureLoginName, final String securePassword) {
		
		final String xmlContent = composeTwitterTweetXmlContent(activity, campaignId, offerId, categoryId);
		
		Log.i(TAG, "url: " + offerSharesUrl);
		
		Thread obtainShareTextThread = new Thread() {
			
			public void run() {
				composeTweetShareText(offerSharesUrl, xmlContent, secureLoginName
						, securePassword, shareText, offerHeadline);
			}
		};
		
		obtainShareTextThread.start();
		
		try {
			// Waits for the worker so the static field holds this request's result; if the wait is
			// interrupted, the current field value is returned as is.
			obtainShareTextThread.join();
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		
		Log.d(TAG, "tweet share text: " + TWEET_SHARE_TEXT);

		return TWEET_SHARE_TEXT;
	}
}
