package com.zalsanix.milan.api.assistants;

import org.json.JSONException;
import org.json.JSONObject;

import com.zalsanix.milan.api.pojo.Offer;

/**
 * Builds the attachment of an offer's Facebook post (stream.publish): the offer's headline and
 * details, and a link to the offer on the API's site.
 */
public class OfferShowFacebookAssistant {

	/**
	 * Returns the attachment as JSON, e.g. {"name":"Half off","description":"...",
	 * "href":"http://host/offers/7?cid=12&locale=en"}.
	 */
	public static String composeFacebookAttachment(Offer offer, String apiUrl, String campaignId, String locale) {

		StringBuffer href = new StringBuffer();
		href.append(apiUrl);
		href.append("/offers/");
		href.append(offer.getId());
		href.append("?cid=");
		href.append(campaignId);
		href.append("&locale=");
		href.append(locale);

		JSONObject attachment = new JSONObject();
		try {
			attachment.put("name", offer.getHeadline());
			attachment.put("description", offer.getDetails());
			attachment.put("href", href.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return attachment.toString();
	}
}
