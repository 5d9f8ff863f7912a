/*
 * Checks that the horizontal auto-scroll starts a TextView's text just beyond its right edge and
 * ends with all of it past the left edge, notifying the listener when finished.
 */
package com.zalsanix.milan.api.animations;

import static com.zalsanix.bargainbees.AppDriver.*;
import static org.junit.Assert.*;

import android.graphics.Rect;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollViewAutoScrollTextHorizontalTest {

	@Test
	public void textScrollsInFromTheRightAndOut() throws Exception {
		String line = "Buzz around town: new deals every day!";
		TextView text = new TextView(app());
		text.setText(line);
		// Gives the view a 60 px width, which sets the starting scroll.
		text.layout(0, 0, 60, 20);
		// A one-element array, so the listener can set a flag that the waiting lambda reads.
		boolean[] done = new boolean[1];
		new ScrollViewAutoScrollTextHorizontal(app(), text, new ScrollViewAutoScrollTextHorizontal.AutoScrollTextListener() {
			public void onPreExecute() {
			}

			public void onPostExecute() {
				done[0] = true;
			}
		}).execute();
		// Checked straight after execute: a scroll of minus the width puts the text just outside
		// the right edge.
		assertEquals(-60, text.getScrollX());
		until("the scroll", 30, () -> done[0]);
		Rect bounds = new Rect();
		text.getPaint().getTextBounds(line, 0, line.length(), bounds);
		// A scroll greater than the text's pixel width means the whole line has moved out on the
		// left.
		assertTrue(text.getScrollX() > bounds.width());
	}
}
