/*
 * Checks the application's memory callbacks after the app has reached its home screen. onLowMemory
 * empties the cached location lists and the current list, but keeps the same cache object and the
 * loaded categories. onTerminate then discards the cache, the category manager and the location
 * loader, so each getInstance afterwards returns a new object, and leaves no task runner manager.
 */
package com.zalsanix.milan.api.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.api.location.LocationLoader;
import com.zalsanix.milan.api.managers.CategoryListManager;
import com.zalsanix.milan.api.managers.LocationsListManager;
import com.zalsanix.milan.api.managers.LocationsListsCacheManager;
import com.zalsanix.milan.api.taskrunners.MilanTaskRunnerManager;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MilanAppTest {

	@Test
	public void lowMemoryEmptiesListCachesAndTerminateReleasesManagers() {
		AppDriver.home();
		MilanApp app = (MilanApp) AppDriver.app();
		LocationsListsCacheManager cache = LocationsListsCacheManager.getInstance();
		// Seeds the cache under a made-up key, reusing the current location list as the data.
		cache.addLocationDataSet("0~1", LocationsListManager.getInstance().getLocationList(), new Date());
		CategoryListManager categories = CategoryListManager.getInstance();
		LocationLoader loader = LocationLoader.getInstance(app);

		app.onLowMemory();
		assertFalse(cache.containsKey("0~1"));
		assertNull(LocationsListManager.getInstance().getLocationList());
		// Low memory keeps the cache object itself; only its contents go.
		assertSame(cache, LocationsListsCacheManager.getInstance());
		assertTrue(categories.getHasList());

		app.onTerminate();
		assertNotSame(cache, LocationsListsCacheManager.getInstance());
		assertNotSame(categories, CategoryListManager.getInstance());
		assertNotSame(loader, LocationLoader.getInstance(app));
		// After termination, asking the task runner manager for its instance with a null context
		// returns null.
		assertNull(MilanTaskRunnerManager.getInstance(null));
	}
}
