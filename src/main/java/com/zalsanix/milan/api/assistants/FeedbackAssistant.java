package com.zalsanix.milan.api.assistants;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zalsanix.milan.api.utils.DeviceUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;

/**
 * Builds a feedback XML document and posts it with basic credentials on a worker thread, then
 * reports the outcome as a toast.
 */
public class FeedbackAssistant {

	private static final String TAG = "FeedbackAssistant";
	
	/*
	<feedback>
		<location_id></location_id>
		<campaign_id></campaign_id>
		<udid></udid>
		<feedback></feedback>
	</feedback>
	*/
	
	private static String composeFeedbackXmlContent(Activity activity, int locationId, String campaignId, String feedback) {

		StringBuffer sb = new StringBuffer();
		sb.append("<feedback>");
		
		sb.append("<location_id>");
			// Only the feedback text is escaped. campaignId and the device id go in as they are,
			// so they must not contain XML markup.
			sb.append(locationId);
		sb.append("</location_id>");
		
		sb.append("<campaign_id>");
			sb.append(campaignId);
		sb.append("</campaign_id>");
		
		sb.append("<udid>");
		sb.append(DeviceUtil.getUUID(activity));
		sb.append("</udid>");
		
		// user text is escaped so it cannot break the XML structure
		sb.append("<feedback>");
		// A null feedback is appended as the four letters "null", giving
		// <feedback>null</feedback>.
		sb.append(feedback == null ? null : TextUtils.htmlEncode(feedback));
		sb.append("</feedback>");
		
		sb.append("</feedback>");
		
		Log.d(TAG, "@ composeFeedbackXmlContent: " + sb.toString());
		
		return sb.toString();
	}
	
	/**
	 * Send feedback through POST
	 * @param feedbackUrl
	 * @param xmlContent
	 * @param secureLoginName
	 * @param securePassword
	 * @return boolean success or failure
	 */
	private static boolean postFeedback(String feedbackUrl, String xmlContent, String secureLoginName, String securePassword) {
			
		boolean isPostSuccessful = false;
		
		try {
			StringEntity se = new StringEntity(xmlContent, "UTF-8");
			se.setContentType("text/xml");
			
			HttpPost httppost = new HttpPost(feedbackUrl);
			httppost.setHeader("Content-Type","text/xml;charset=UTF-8");
			httppost.setEntity(se);
			
			// Create client and set the login credentials
			DefaultHttpClient httpclient = new DefaultHttpClient();
			// AuthScope(null, -1) matches any host and port, so these credentials answer any
			// authentication challenge.
			httpclient.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials(secureLoginName, securePassword));
			
			// NOTE: HttpResponse is returned by the POST method.
			// Execute HTTP Post Request
			BasicHttpResponse httpResponse = (BasicHttpResponse)httpclient.execute(httppost);
			
			// Only a 2xx answer counts as success; a 4xx or 5xx response is a failure.
			isPostSuccessful = httpResponse.getStatusLine().getStatusCode() < 300;
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.d(TAG, "@ postFeedback: " + isPostSuccessful);
		
		return (isPostSuccessful);
	}
	
	public static void runPostFeedbackThread(Activity activity, final String feedbackUrl, int locationId, final String campaignId, final String feedback, final String loginName, final String loginPassword) {
		// The XML is built on the calling thread because it needs the Activity; the worker keeps
		// only the Application for its toast.
		final String xmlContent = composeFeedbackXmlContent(activity, locationId, campaignId, feedback);
		final Application app = activity.getApplication();
		
		Thread feedbackPostThread = new Thread() {
			
			public void run() {
				// The network call runs off the main thread, since Android throws
				// NetworkOnMainThreadException there.
				final boolean isPostSuccessful = FeedbackAssistant.postFeedback(feedbackUrl, xmlContent, loginName, loginPassword);
				
				// Toasts must be shown on the main thread
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (isPostSuccessful) {
							Toast.makeText(app, "Feedback Post Successful!", 
									Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(app, "Feedback Post Failed!", 
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				
			}
		};
		
		feedbackPostThread.start();
	}
	

}
