package com.zalsanix.milan.ui.activity.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.api.utils.TwitterKeysUtil;
import com.zalsanix.milan.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.MarketplaceServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterAuthActivityTest {

	private static final String UPDATE = "/twitter/statuses/update.json";
	private static final String TWEET = "Check out this deal on Bargain Bees: http://localhost/offers/1002 Free Apple Pie";

	/** The tweet screen that the auth screen opens; with its text replaced when given, tweeted. */
	private static TwitterTweetActivity tweet(TwitterAuthActivity auth, String text) {
		TwitterTweetActivity screen = AppDriver.follow(auth);
		if (text != null) {
			((EditText) screen.findViewById(R.id.twitter_text_edit_text)).setText(text);
		}
		screen.findViewById(R.id.twitter_tweet_button).performClick();
		return screen;
	}

	/** Twitter's callback to the auth screen, with the verifier that the authorize page issued or another. */
	private static TwitterAuthActivity authorize(Intent share, boolean issued) {
		TwitterAuthActivity auth = AppDriver.open(share);
		WebView web = auth.findViewById(R.id.twitter_auth_web_view);
		String token = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("oauth_token");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"bargainbees://twitter-callback?oauth_token=" + token + "&oauth_verifier=" + (issued ? "verifier-" + token : "v"));
		return auth;
	}

	@Test
	public void authorizesTweetsTheEditedTextThenReusesTheKeysUntilAPostFails() {
		MarketplaceServer server = AppDriver.server();
		Intent share = new Intent(AppDriver.app(), TwitterAuthActivity.class).putExtra("content.to.tweet", TWEET);
		// a verifier the server did not issue: the exchange fails, no keys are kept and no tweet screen opens
		TwitterAuthActivity auth = authorize(share, false);
		assertTrue(auth.isFinishing());
		assertNull(shadowOf(auth).getNextStartedActivity());
		assertNull(TwitterKeysUtil.restoreOAuthToken(auth));
		auth = authorize(share, true);
		String key = TwitterKeysUtil.restoreOAuthToken(auth);
		assertTrue(key, key.endsWith("-access"));
		TwitterTweetActivity screen = AppDriver.follow(auth);
		EditText text = screen.findViewById(R.id.twitter_text_edit_text);
		TextView count = screen.findViewById(R.id.twitter_text_count);
		assertEquals(TWEET + " " + (140 - TWEET.length()), text.getText() + " " + count.getText());
		text.append("!");
		assertEquals(String.valueOf(139 - TWEET.length()), count.getText().toString());
		screen.findViewById(R.id.twitter_tweet_button).performClick();
		assertEquals(TWEET + "!", server.posts(UPDATE).get(0).get("status"));
		assertEquals("Your tweet was posted.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// the stored keys go straight to the tweet screen; over 140 characters the stand-in answers 403:
		// the text is refused, the keys kept
		auth = AppDriver.open(share);
		assertNull(shadowOf((WebView) auth.findViewById(R.id.twitter_auth_web_view)).getLastLoadedUrl());
		screen = tweet(auth, TWEET + TWEET);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Status is over 140 characters."));
		assertFalse(screen.isFinishing());
		assertEquals(key, TwitterKeysUtil.restoreOAuthToken(screen));
		assertEquals(1, server.posts(UPDATE).size());
		// keys the server does not take: the failed post clears them and asks for new ones
		TwitterKeysUtil.saveOAuthKeys(screen, "0-stale", "secret");
		screen = tweet(AppDriver.open(share), null);
		assertNull(TwitterKeysUtil.restoreOAuthToken(screen));
		Intent again = shadowOf(screen).getNextStartedActivity();
		assertEquals(TwitterAuthActivity.class.getName() + " " + TWEET, again.getComponent().getClassName() + " " + again.getStringExtra("content.to.tweet"));
	}
}
