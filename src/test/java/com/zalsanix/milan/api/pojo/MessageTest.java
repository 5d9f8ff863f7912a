/*
 * Checks how Message instances order: they sort newest date first, a zone written as just +01 must
 * still parse, two equal instants compare as 0, and any message ranks above null. The default
 * locale is set to German and put back in the finally block, which shows that date parsing does
 * not follow the device locale.
 */
package com.zalsanix.milan.api.pojo;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MessageTest {

	private static Message message(String title, String date) {
		Message message = new Message();
		message.setTitle(title);
		message.setDate(date);
		return message;
	}

	/** On a German device too: the feed's dates are English. */
	@Test
	public void newestFirstAndShortZonesPadded() {
		Locale device = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Message old = message("old", "Mon, 06 Sep 2010 10:00:00 +0100");
			List<Message> messages = Arrays.asList(old, message("new", "Tue, 07 Sep 2010 10:00:00 +01"));
			Collections.sort(messages);
			assertEquals("new", messages.get(0).getTitle());
			// 09:00 +0000 is the same instant as 10:00 +0100, so compareTo must return 0 even
			// though the text differs.
			assertEquals(0, message("same", "Mon, 06 Sep 2010 09:00:00 +0000").compareTo(old));
			assertEquals(1, old.compareTo(null));
		} finally {
			Locale.setDefault(device);
		}
	}
}
