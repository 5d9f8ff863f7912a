package com.zalsanix.milan.api.parsers;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;

/**
 * Base of the feed parsers: reads the feed URL with basic credentials.
 */
public abstract class BaseFeedParser {

	private final String feedUrl;
	private final String loginName;
	private final String loginPassword;

	protected BaseFeedParser(String feedUrl, Context context, String login_name, String login_password) {
		this.feedUrl = feedUrl;
		this.loginName = login_name;
		this.loginPassword = login_password;
	}

	/**
	 * GETs the feed and returns the response body.
	 */
	protected InputStream getInputStream() throws IOException {
		HttpGet httpget = new HttpGet(feedUrl);

		// Create client and set the login credentials
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// AuthScope(null, -1) matches any host and port.
		httpclient.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials(loginName, loginPassword));

		BasicHttpResponse httpResponse = (BasicHttpResponse)httpclient.execute(httpget);
		return httpResponse.getEntity().getContent();
	}
}
