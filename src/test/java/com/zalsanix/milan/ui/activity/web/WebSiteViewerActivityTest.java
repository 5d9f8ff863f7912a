/*
 * Runs WebSiteViewerActivity under Robolectric through one scenario. The activity is opened with a
 * url extra. Robolectric's WebView loads nothing, so the test plays the page events itself through
 * the WebViewClient the activity installed. Along the way it checks the cancel, back, forward and
 * refresh buttons, the share menu intents, and the hand-off of a video link to another activity.
 */
package com.zalsanix.milan.ui.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebSiteViewerActivityTest {

	private static final String A = "http://example.com/grachtenhuis", B = "http://example.com/menu";

	@Test
	public void loadsTheUrlGoesBackForwardRefreshesStopsAndSharesThePage() {
		WebSiteViewerActivity web = AppDriver.open(new Intent(AppDriver.app(), WebSiteViewerActivity.class).putExtra("url", A));
		WebView view = web.findViewById(R.id.web_view);
		ShadowWebView page = shadowOf(view);
		WebViewClient client = page.getWebViewClient();
		assertEquals(A, page.getLastLoadedUrl());
		// The shadow's history holds only A here, so after A finishes Back must stay disabled;
		// pushing B before B finishes is what lets Back turn on.
		page.pushEntryToHistory(A);
		client.onPageStarted(view, A, null);
		assertEquals(View.VISIBLE, web.findViewById(R.id.btnCancel).getVisibility());
		web.findViewById(R.id.btnCancel).performClick();
		client.onPageFinished(view, A);
		assertFalse(web.findViewById(R.id.btnPageBack).isEnabled());
		// False means the client lets the WebView load B itself instead of handling the link.
		assertFalse(client.shouldOverrideUrlLoading(view, B));
		page.pushEntryToHistory(B);
		client.onPageFinished(view, B);
		assertTrue(web.findViewById(R.id.btnPageBack).isEnabled());
		web.findViewById(R.id.btnPageBack).performClick();
		assertEquals(A, view.getUrl());
		web.findViewById(R.id.btnPageForward).performClick();
		assertEquals(B, view.getUrl());
		web.findViewById(R.id.btnPageRefresh).performClick();
		assertEquals(1, page.getReloadInvocations());
		shadowOf(web).clickMenuItem(R.id.twitter);
		assertEquals(B, shadowOf(web).getNextStartedActivity().getStringExtra("content.to.tweet"));
		shadowOf(web).clickMenuItem(R.id.email);
		assertTrue(shadowOf(web).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains(B));
		// A .mp4 url is expected to leave the view and start an ACTION_VIEW intent on that url.
		client.onPageStarted(view, "http://example.com/tour.mp4", null);
		Intent video = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://example.com/tour.mp4", video.getAction() + " " + video.getData());
	}
}
