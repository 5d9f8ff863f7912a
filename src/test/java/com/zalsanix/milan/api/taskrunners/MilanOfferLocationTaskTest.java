/*
 * Runs MilanOfferLocationTask over three offers, where the middle offer points at a location id
 * the server does not know. The first offer's location must still reach the cache. The listener
 * must get an "Error:" progress text and never onPostExecute. After the failure, getInstance must
 * hand out a new task, so the failed one is not reused.
 */
package com.zalsanix.milan.api.taskrunners;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.api.managers.OfferListManager;
import com.zalsanix.milan.api.managers.OfferLocationCacheManager;
import com.zalsanix.milan.api.pojo.Offer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MilanOfferLocationTaskTest {

	@Test
	public void aMissingLocationStopsTheTaskAndReleasesIt() {
		AppDriver.home();
		final StringBuilder said = new StringBuilder();
		final MilanOfferLocationTask task = MilanOfferLocationTask.getInstance(AppDriver.app(), null);
		task.setListener(new MilanTaskRunnerManager.LoadingDataListener() {
			public void onPreExecute() {
			}

			public void onPostExecute() {
				said.append("done");
			}

			public void onProgressUpdate(String text) {
				said.append(text);
			}
		});
		Offer first = OfferListManager.getInstance().getOfferList().get(0), missing = new Offer();
		missing.setLocation_id(999);
		task.execute(first, missing, OfferListManager.getInstance().getOfferList().get(2));
		AppDriver.until("the task", 20, () -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(OfferLocationCacheManager.getInstance().getOfferLocations().containsKey(first.getLocation_id()));
		// indexOf > 0 also requires some progress text before the error, not the error alone at
		// the start; the message text is printed if the assertion fails.
		assertTrue(said.toString(), said.indexOf("Error:") > 0 && said.indexOf("done") < 0);
		assertNotSame(task, MilanOfferLocationTask.getInstance(AppDriver.app(), null));
	}
}
