/*
 * Opens the Facebook stream.publish dialog for an attachment passed in the intent extra
 * "facebook.attachment". The dialog listener reads post_id from the result and, when it is
 * present, queues an asynchronous request for that id through the shared runner. Every callback of
 * both listeners ends in finish(), so the activity closes as soon as the dialog completes, fails
 * or is cancelled.
 */
package com.zalsanix.milan.ui.activity.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.zalsanix.milan.ui.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookPostActivity extends Activity {

	/**
	 * Created in onCreate; asyncRunner wraps this same object, so the follow-up request uses the
	 * dialog's session.
	 */
	private Facebook facebook;
	private AsyncFacebookRunner asyncRunner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.milan_lib_ui_facebook_share_layout);
		// getExtras returns null when the launching intent has no extras, and the next line then
		// throws, so callers must supply the attachment extra.
		Bundle bundle = getIntent().getExtras();
		String attachment = bundle.getString("facebook.attachment");

		facebook = new Facebook(getString(R.string.facebook_app_id));
		asyncRunner = new AsyncFacebookRunner(facebook);
		Bundle params = new Bundle();
		params.putString("app_id", getString(R.string.facebook_app_id));
		// An empty message is sent, so only the attachment carries content.
		params.putString("message", "");
		params.putString("attachment", attachment);
		facebook.dialog(this, "stream.publish", params,
				new WallPostDialogListener());
	}

	private class WallPostDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			// No follow-up request is sent when the dialog result lacks post_id.
			final String postId = values.getString("post_id");
			if (postId != null) {
				asyncRunner.request(postId, new WallPostRequestListener());
			}
			// Runs right after the request is queued rather than after it answers, so
			// WallPostRequestListener's callbacks may arrive once the activity is already
			// finishing.
			finish();
		}

		public void onFacebookError(FacebookError e) {
			e.printStackTrace();
			finish();

		}

		public void onError(DialogError e) {
			e.printStackTrace();
			finish();
		}

		public void onCancel() {
			finish();

		}

	}

	/**
	 * Each callback only logs any error and calls finish; the response body and state are ignored.
	 */
	private class WallPostRequestListener implements AsyncFacebookRunner.RequestListener {

		public void onComplete(final String response, final Object state) {
			finish();

		}

		public void onIOException(final IOException e, final Object state) {
			e.printStackTrace();
			finish();

		}

		public void onFileNotFoundException(final FileNotFoundException e,
				final Object state) {
			e.printStackTrace();
			finish();

		}

		public void onMalformedURLException(final MalformedURLException e,
				final Object state) {
			e.printStackTrace();
			finish();

		}

		public void onFacebookError(final FacebookError e, final Object state) {
			e.printStackTrace();
			finish();

		}
	}
}
