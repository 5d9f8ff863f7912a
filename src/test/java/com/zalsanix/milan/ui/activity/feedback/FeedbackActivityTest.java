/*
 * Drives feedback from a location screen. The feedback header button opens FeedbackActivity.
 * Sending with no text is refused with a toast and the screen stays open; sending with text closes
 * it and posts once to /feedbacks.xml with the location id, campaign id and text. A second post
 * sent directly through FeedbackAssistant with wrong credentials shows the failure toast and
 * leaves the server's record unchanged.
 */
package com.zalsanix.milan.ui.activity.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.api.assistants.FeedbackAssistant;
import com.zalsanix.milan.api.utils.UrlUtil;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.activity.location.LocationShowActivity;
import com.zalsanix.milan.ui.activity.location.LocationShowActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.MarketplaceServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Test
	public void refusesEmptyTextAndPostsTheTextForTheLocation() throws Exception {
		LocationShowActivity show = LocationShowActivityTest.show(103);
		final MarketplaceServer server = AppDriver.server();
		show.findViewById(R.id.header_button_feedback).performClick();
		FeedbackActivity feedback = AppDriver.follow(show);
		feedback.findViewById(R.id.feedback_send_button).performClick();
		assertEquals("Please enter your feedback.", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.feedback_comments)).setText("Pancakes <3 & more");
		feedback.findViewById(R.id.feedback_send_button).performClick();
		assertTrue(feedback.isFinishing());
		// The screen closes before the post completes, so the test waits for the success toast
		// before reading the server's posts.
		AppDriver.until("the feedback post", 20, new Callable<Boolean>() {
			public Boolean call() {
				return "Feedback Post Successful!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		List<Map<String, String>> posts = server.posts("/feedbacks.xml");
		assertEquals(1, posts.size());
		assertEquals("103 1 Pancakes <3 & more", posts.get(0).get("location_id") + " " + posts.get(0).get("campaign_id") + " " + posts.get(0).get("feedback"));
		// the server refuses the credentials (401): the user is told the post failed
		FeedbackAssistant.runPostFeedbackThread(show, UrlUtil.composeFeedbackUrl(show.getApplication()), 103, "1", "More pancakes", "bargainbees", "wrong");
		AppDriver.until("the failed feedback post", 20, new Callable<Boolean>() {
			public Boolean call() {
				return "Feedback Post Failed!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Still one post: the refused request adds nothing to what the server recorded.
		assertEquals(1, server.posts("/feedbacks.xml").size());
	}
}
