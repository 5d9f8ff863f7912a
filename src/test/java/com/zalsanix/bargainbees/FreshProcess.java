package com.zalsanix.bargainbees;

import com.zalsanix.milan.api.location.LocationLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Each test starts the app as a new process would: with a serial AsyncTask queue of its own. The
 * earlier test's queue is shut down (its running task, such as a category load polling up to 10 s
 * for a fix, is interrupted and let end) and a location loader that it made for that app after it
 * ended is dropped.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

	private static ExecutorService tasks;

	@Override
	public void onSetupApplicationState() {
		if (tasks != null) {
			tasks.shutdownNow();
			try {
				tasks.awaitTermination(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		tasks = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		LocationLoader.destroyInstance();
	}
}
