/*
 * Launching from the launcher intent reaches the home screen, and its first row is the first
 * category served by the local marketplace server.
 */
package com.zalsanix.milan.api.app;

import static org.junit.Assert.assertEquals;

import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.ui.activity.lists.CategoryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherReachesHomeWithTheServersCategories() {
		CategoryListActivity home = AppDriver.home();
		assertEquals("Time Limited Offers", home.getListAdapter().getItem(0).toString());
	}
}
