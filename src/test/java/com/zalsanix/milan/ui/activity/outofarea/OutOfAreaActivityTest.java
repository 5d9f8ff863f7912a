/*
 * Launches the app at coordinates far from the server's places and follows the home screen to
 * OutOfAreaActivity, which finishes home. From there it checks the options menu that the settings
 * button opens, the website link, and that a successful radius selection starts
 * CategoryListActivity and finishes the out-of-area screen.
 */
package com.zalsanix.milan.ui.activity.outofarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toolbar;

import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.activity.lists.CategoryListActivity;
import com.zalsanix.milan.ui.activity.radius.RadiusSelectActivity;
import com.zalsanix.milan.ui.activity.web.WebSiteViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OutOfAreaActivityTest {

	@Test
	public void farStartEndsOutOfAreaWhoseNewRadiusLeadsBackToCategories() {
		Activity home = AppDriver.launch(40.7128, -74.0060);
		OutOfAreaActivity out = AppDriver.follow(home);
		assertTrue(home.isFinishing());
		ShadowActivity shadow = shadowOf(out);

		// the settings button opens the options menu, which the action bar holds
		out.findViewById(R.id.button_settings).performClick();
		// The action bar is found by the platform's action_bar id and read as a Toolbar so its
		// menu can be counted.
		Toolbar bar = out.getWindow().getDecorView().findViewById(out.getResources().getIdentifier("action_bar", "id", "android"));
		assertEquals(6, bar.getMenu().size());
		out.findViewById(R.id.TextView03).performClick();
		Intent web = shadow.getNextStartedActivity();
		assertEquals(WebSiteViewerActivity.class.getName(), web.getComponent().getClassName());
		// TextView03 opens the web viewer on the app_website string resource.
		assertEquals(out.getString(R.string.app_website), web.getStringExtra("url"));

		shadow.clickMenuItem(R.id.search_radius);
		Intent radius = shadow.getNextStartedActivity();
		assertEquals(RadiusSelectActivity.class.getName(), radius.getComponent().getClassName());
		// Returning RESULT_OK with no data from the radius screen is what starts the category
		// list.
		shadow.receiveResult(radius, Activity.RESULT_OK, null);
		assertEquals(CategoryListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(out.isFinishing());
	}
}
