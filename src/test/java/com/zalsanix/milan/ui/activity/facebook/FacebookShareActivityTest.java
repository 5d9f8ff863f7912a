/*
 * Drives the share and post screens through the dialogs of the test's login and post pages. The
 * share screen first asks to log in; accepting stores a token with a future expiry, and the next
 * dialog's text shows what is being posted. A URL attachment goes out as a link and other text as
 * an attachment. Cancelling the post still keeps the stored token.
 */
package com.zalsanix.milan.ui.activity.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.api.utils.FacebookTokenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareActivityTest {

	private static final String DEAL = "{\"name\":\"Free Apple Pie\"}";

	/**
	 * Starts the screen with the given text in its facebook.attachment extra, and returns the
	 * activity that AppDriver opened.
	 */
	private static <T extends Activity> T open(Class<T> screen, String attachment) {
		return AppDriver.open(new Intent(AppDriver.app(), screen).putExtra("facebook.attachment", attachment));
	}

	/** Presses a button of the shown dialog (the stand-in's login or post page); returns the dialog's text. */
	private static String press(int button) {
		return String.valueOf(shadowOf(AppDriver.tap(button)).getMessage());
	}

	@Test
	public void logsInStoresTheTokenThenPostsTheLinkOrAttachment() {
		FacebookShareActivity share = open(FacebookShareActivity.class, "http://example.com/grachtenhuis");
		assertEquals("Log in to Facebook?", press(DialogInterface.BUTTON_POSITIVE));
		// The stored expiry lies in the future, so the second share goes straight to the post
		// dialog without asking to log in again.
		assertTrue(FacebookTokenUtil.restoreFacebookExpiration(share) > System.currentTimeMillis());
		String token = FacebookTokenUtil.restoreFacebookToken(share);
		assertTrue(press(DialogInterface.BUTTON_POSITIVE).contains("\nlink: http://example.com/grachtenhuis"));
		assertEquals("Message posted to your facebook wall..", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
		share = open(FacebookShareActivity.class, DEAL);
		// The negative button on the post page cancels the wall post, yet the dialog text still
		// shows the attachment that would have been sent.
		assertTrue(press(DialogInterface.BUTTON_NEGATIVE).contains("\nattachment: " + DEAL));
		assertEquals("Wall post cancelled..", ShadowToast.getTextOfLatestToast());
		assertEquals(token, FacebookTokenUtil.restoreFacebookToken(share));
	}

	@Test
	public void postActivityPostsTheAttachment() {
		// FacebookPostActivity shows the post dialog at once and finishes after posting.
		FacebookPostActivity post = open(FacebookPostActivity.class, DEAL);
		assertTrue(press(DialogInterface.BUTTON_POSITIVE).contains("\nattachment: " + DEAL));
		assertTrue(post.isFinishing());
	}
}
