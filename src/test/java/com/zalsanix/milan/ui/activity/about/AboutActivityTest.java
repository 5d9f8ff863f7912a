/*
 * Opens AboutActivity through AppDriver and checks two views. The body must equal the about_text
 * string resource, and the footer must read the exact version line, so a change to either resource
 * or to the way the footer text is put together fails here.
 */
package com.zalsanix.milan.ui.activity.about;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsTheTextAndTheVersionFooter() {
		AboutActivity about = AppDriver.open(new Intent(AppDriver.app(), AboutActivity.class));
		assertEquals(about.getString(R.string.about_text), ((TextView) about.findViewById(R.id.about_text)).getText().toString());
		assertEquals("Version 1.0 of Bargain Bees", ((TextView) about.findViewById(R.id.about_footer)).getText().toString());
	}
}
