/*
 * Shares a link or attachment on Facebook, reusing a stored session when it is still valid and
 * otherwise showing a login dialog first. onCreate resolves the host app's R$string class by
 * reflection and reads the attachment and message extras. obtainFacebookObject then restores the
 * saved token and expiry into a new Facebook object. A valid session is registered with
 * FacebookObjectManager and goes straight to postToWall; otherwise LoginDialogListener saves the
 * new credentials and then calls postToWall. Every outcome of the post dialog shows a toast and
 * finishes the activity.
 */
package com.zalsanix.milan.ui.activity.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.zalsanix.milan.api.utils.FacebookTokenUtil;
import com.zalsanix.milan.api.utils.ResourceUtils;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.managers.FacebookObjectManager;

public class FacebookShareActivity extends Activity {

    private Facebook facebook;
    /**
     * Requested at login so the later stream.publish dialog can post on the user's behalf.
     */
    private static final String[] PERMISSIONS = new String[] { "publish_stream" };
    private String messageToPost;
    private String contentToShare = "";
    /**
     * The calling app's R$string class, looked up from the package name, so facebook_app_id is
     * read from the host app's resources through ResourceUtils.
     */
    private Class<?> rClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.milan_lib_ui_facebook_share_layout);
	try {
	    // If no R$string class exists under the package name, the error is toasted and the
	    // activity finishes before any Facebook work starts.
	    rClass = Class.forName(getPackageName() + ".R$string");
	} catch (ClassNotFoundException e) {
	    e.printStackTrace();
	    Toast.makeText(getApplicationContext(), e.getMessage(),
		    Toast.LENGTH_LONG).show();
	    finish();
	    return;
	}
	// Left as "" when the intent has no extras; the existing catch treats that as no attachment.
	try {
	    contentToShare = getIntent().getExtras().getString(
		    "facebook.attachment");
	} catch (NullPointerException e) {
	    // Ignore this error. It's just no attachment available
	} catch (Exception e) {
	}

	String msgToPost = getIntent().getStringExtra("facebookMessage");
	// Null becomes "", so postToWall always receives a non-null message.
	messageToPost = msgToPost != null ? msgToPost : "";
	obtainFacebookObject();

    }

    private void obtainFacebookObject() {
	// The app id is resolved through rClass, so this must run after onCreate has set it.
	facebook = new Facebook(getString(ResourceUtils.getResourceByName(
		rClass, "facebook_app_id")));
	facebook.setAccessToken(FacebookTokenUtil
		.restoreFacebookToken(FacebookShareActivity.this));
	facebook.setAccessExpires(FacebookTokenUtil
		.restoreFacebookExpiration(FacebookShareActivity.this));
	if (facebook.isSessionValid() && facebook != null) {
	    FacebookObjectManager.getInstance().setFacebook(facebook);
	    postToWall(messageToPost);
	} else {
	    // FORCE_DIALOG_AUTH makes the SDK log in through its own dialog; the result arrives in
	    // LoginDialogListener.
	    facebook.authorize(this, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH,
		    new LoginDialogListener());
	}

    }

    private void postToWall(final String pMessage) {
	Bundle parameters = new Bundle();
	parameters.putString("message", pMessage);
	// Content that passes URLUtil.isValidUrl, such as an http URL, is sent as link; anything else,
	// including plain text, is sent as attachment.
	if (URLUtil.isValidUrl(contentToShare)) {
	    parameters.putString("link", contentToShare);
	} else {
	    parameters.putString("attachment", contentToShare);
	}
	facebook.dialog(FacebookShareActivity.this, "stream.publish",
		parameters, new WallPostDialogListener());

    }

    /**
     * Show a toast message
     * 
     * @param pMessage
     *            - message to show
     */
    private void showToast(final String pMessage) {
	// Also finishes the activity, so any caller that shows a toast closes the screen.
	Toast.makeText(getApplicationContext(), pMessage, Toast.LENGTH_SHORT)
		.show();
	finish();
    }

    class LoginDialogListener implements Facebook.DialogListener {
	public void onComplete(Bundle values) {
	    // Persists the new token and expiry so the next launch can skip the login dialog while the
	    // session is still valid.
	    FacebookTokenUtil.saveFacebookCredentials(
		    facebook.getAccessToken(), facebook.getAccessExpires(),
		    FacebookShareActivity.this);
	    if (messageToPost != null) {
		postToWall(messageToPost);
	    }

	}

	public void onFacebookError(FacebookError error) {
	    showToast("Authentication with Facebook failed..");
	    finish();
	}

	public void onError(DialogError error) {
	    showToast("Authentication with Facebook failed..");
	    finish();
	}

	public void onCancel() {
	    showToast("Authentication with Facebook cancelled..");
	    finish();
	}
    }

    class WallPostDialogListener implements Facebook.DialogListener {
	public void onComplete(Bundle values) {
	    // post_id decides the toast: when present the post is reported as made, and when absent it
	    // is reported as cancelled.
	    final String postId = values.getString("post_id");
	    if (postId != null) {
		showToast("Message posted to your facebook wall..");
	    } else {
		showToast("Wall post cancelled..");
	    }
	    finish();
	}

	public void onFacebookError(FacebookError e) {
	    showToast("Something went wrong while trying to post..");
	    e.printStackTrace();
	    finish();

	}

	public void onError(DialogError e) {
	    showToast("Something went wrong while trying to post..");
	    e.printStackTrace();
	    finish();
	}

	public void onCancel() {
	    showToast("Wall post cancelled..");
	    finish();

	}

    }

}
