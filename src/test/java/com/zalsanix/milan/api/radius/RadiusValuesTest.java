/*
 * Checks that the radius picker's labels and index map match RadiusValues.RADIUS_VALUES: entry i
 * is labelled as the value followed by " miles" and maps back to i. It also checks that the stored
 * default radius is one of the values, so the wheel has a position to show.
 */
package com.zalsanix.milan.api.radius;

import static com.zalsanix.bargainbees.AppDriver.app;
import static org.junit.Assert.*;

import com.zalsanix.milan.api.persistence.RadiusSettingsPersistor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RadiusValuesTest {

	@Test
	public void labelsAndIndexesFollowTheValues() throws Exception {
		String[] labels = RadiusValues.getRadiusValuesForUi(app());
		Map<Integer, Integer> index = RadiusValues.getRadiusHashMap();
		assertEquals(RadiusValues.RADIUS_VALUES.length, labels.length);
		for (int i = 0; i < labels.length; i++) {
			assertEquals(RadiusValues.RADIUS_VALUES[i] + " miles", labels[i]);
			assertEquals(i, (int) index.get(RadiusValues.RADIUS_VALUES[i]));
		}
		// the wheel shows the default radius
		assertTrue(index.containsKey(RadiusSettingsPersistor.restoreRadius(app())));
	}
}
