/*
 * Follows location 101's photo button to PhotoShareActivity and covers both photo sources. Either
 * a camera capture or a gallery pick has to end in an email send intent carrying the photo as
 * EXTRA_STREAM. A cancelled capture only shows a toast. The screen finishes only after the mail
 * activity returns.
 */
package com.zalsanix.milan.ui.activity.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.activity.location.LocationShowActivity;
import com.zalsanix.milan.ui.activity.location.LocationShowActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoShareActivityTest {

	@Test
	public void mailsTheTakenOrPickedPhotoForTheLocation() throws Exception {
		LocationShowActivity show = LocationShowActivityTest.show(101);
		show.findViewById(R.id.header_button_photo).performClick();
		PhotoShareActivity photo = AppDriver.follow(show);
		ShadowActivity screen = shadowOf(photo);
		// Draining this entry means the next read returns the camera request.
		screen.getNextStartedActivityForResult(); // the start of this screen
		photo.findViewById(R.id.photo_share_take_photo_button).performClick();
		Intent camera = screen.getNextStartedActivityForResult().intent;
		screen.receiveResult(camera, Activity.RESULT_CANCELED, null);
		// A cancelled capture shows a toast and starts no mail, which the null read below
		// confirms.
		assertEquals("Picture was not taken", ShadowToast.getTextOfLatestToast());
		assertNull(screen.getNextStartedActivityForResult());
		photo.findViewById(R.id.photo_share_take_photo_button).performClick();
		camera = screen.getNextStartedActivityForResult().intent;
		// The camera result carries no data. The mail uses the URI the screen itself put in
		// EXTRA_OUTPUT.
		screen.receiveResult(camera, Activity.RESULT_OK, null);
		Uri taken = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(taken);
		assertEquals(taken, screen.getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_STREAM));
		photo.findViewById(R.id.photo_share_choose_button).performClick();
		Intent pick = screen.getNextStartedActivityForResult().intent;
		// Choosing a photo starts an ACTION_PICK on external images.
		assertEquals(Intent.ACTION_PICK + " " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getAction() + " " + pick.getData());
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		// The picked URI comes from the returned intent's data and goes into the mail unchanged.
		screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
		Intent mail = screen.getNextStartedActivityForResult().intent;
		assertEquals(chosen, mail.getParcelableExtra(Intent.EXTRA_STREAM));
		// The send intent has type message/rfc822, one recipient, and a subject ending in the
		// location's name.
		assertEquals("android.intent.action.SEND message/rfc822 [photos@bargainbees.com] Bargain Bees photo of Grachtenhuis Eetcafe",
				mail.getAction() + " " + mail.getType() + " " + Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)) + " "
						+ mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertFalse(photo.isFinishing());
		// Only the mail activity's result finishes the screen, not the start of the mail.
		screen.receiveResult(mail, Activity.RESULT_OK, null);
		assertTrue(photo.isFinishing());
	}
}
