/*
 * Parses a single <banner> XML document from the inherited input stream into one Banner, copying
 * the text of its id, htmltext and name children through SAX end-text callbacks. Parse errors are
 * printed and swallowed, so the caller gets the Banner back even when some fields were never set.
 */
package com.zalsanix.milan.api.parsers;

import android.content.Context;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.zalsanix.milan.api.pojo.Banner;

public class BannerXmlParser extends BaseFeedParser {

	static private final String HTMLTEXT = "htmltext";
	static private final String NAME = "name";
	static private final String BANNER = "banner";
	static private final String ID = "id";

	public BannerXmlParser(String feedUrl, Context context, String login_name, String login_password) {
		super(feedUrl, context, login_name, login_password);
	}

	public Banner parse() throws Exception{

		final Banner currentBanner = new Banner();
		RootElement root = new RootElement(BANNER);

		root.setEndElementListener(new EndElementListener() {
			public void end() {
			}
		});

		// Only an <id> directly under <banner> is matched, and each callback overwrites the field,
		// so a repeated element leaves the last value.
		root.getChild(ID).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentBanner.setId(body);
			}
		});

		root.getChild(HTMLTEXT).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentBanner.setHtmltext(body);
			}
		});

		root.getChild(NAME).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentBanner.setName(body);
			}
		});

		try {
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();  
		}
		return currentBanner;
	}


}
