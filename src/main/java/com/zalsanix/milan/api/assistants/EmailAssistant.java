package com.zalsanix.milan.api.assistants;

import com.zalsanix.milan.api.pojo.Offer;

/**
 * Builds the HTML bodies of the share mails: one for an offer, one for a web page.
 */
public class EmailAssistant {

	/**
	 * The offer's headline, subheading, details, place and code, each on its own line; fields the
	 * offer does not have are left out.
	 */
	public static String composeOfferEmail(Offer offer, String campaignId, String locale) {

		StringBuffer sb = new StringBuffer();
		sb.append("<html><body>");

		sb.append("<b>");
		sb.append(offer.getHeadline());
		sb.append("</b><br/>");

		appendLine(sb, offer.getSubheading());
		appendLine(sb, offer.getDetails());
		appendLine(sb, offer.getLocation_name());
		appendLine(sb, offer.getOffercode());

		sb.append("</body></html>");

		return sb.toString();
	}

	/**
	 * A link to the page under its title, then where to download the app.
	 */
	public static String composeShareEmail(String url, String title, String appName, String androidApp,
			String downloadTheAppAt, String apple, String android, String appleDownloadLink, String androidDownloadLink) {

		StringBuffer sb = new StringBuffer();
		sb.append("<html><body>");

		sb.append("<a href=\"");
		sb.append(url);
		sb.append("\">");
		sb.append(title);
		sb.append("</a><br/>");
		sb.append(url);
		sb.append("<br/><br/>");

		sb.append(appName);
		sb.append(' ');
		sb.append(androidApp);
		sb.append("<br/>");

		sb.append(downloadTheAppAt);
		sb.append(" <a href=\"");
		sb.append(appleDownloadLink);
		sb.append("\">");
		sb.append(apple);
		sb.append("</a> <a href=\"");
		sb.append(androidDownloadLink);
		sb.append("\">");
		sb.append(android);
		sb.append("</a>");

		sb.append("</body></html>");

		return sb.toString();
	}

	private static void appendLine(StringBuffer sb, String text) {
		if (text != null && text.length() > 0) {
			sb.append(text);
			sb.append("<br/>");
		}
	}
}
