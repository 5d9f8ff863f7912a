/*
 * Checks both email bodies. The offer mail wraps the headline in bold and ends the headline,
 * details, location name and offer code each with a line break. The share mail contains the page
 * link, the app name followed by its platform line, and the two store links after the prompt.
 */
package com.zalsanix.milan.api.assistants;

import static org.junit.Assert.*;

import com.zalsanix.milan.api.pojo.Offer;

import org.junit.Test;

public class EmailAssistantTest {

	@Test
	public void mailsCarryTheOfferAndThePage() {
		Offer offer = new Offer();
		offer.setHeadline("Free Apple Pie");
		offer.setDetails("A slice with whipped cream");
		offer.setLocation_name("Grachtenhuis Eetcafe");
		offer.setOffercode("PIE");
		assertEquals("<html><body><b>Free Apple Pie</b><br/>A slice with whipped cream<br/>Grachtenhuis Eetcafe<br/>PIE<br/></body></html>",
				EmailAssistant.composeOfferEmail(offer, "1", "en"));

		String page = EmailAssistant.composeShareEmail("http://example.com/a", "Title", "Bargain Bees", "for Android", "Get it at",
				"Apple", "Android", "http://apple.example", "http://android.example");
		for (String part : new String[] { "<a href=\"http://example.com/a\">Title</a>", "Bargain Bees for Android",
				"Get it at <a href=\"http://apple.example\">Apple</a> <a href=\"http://android.example\">Android</a>" }) {
			// Each expected piece doubles as the failure message, so a failure names the missing
			// piece.
			assertTrue(part, page.contains(part));
		}
	}
}
