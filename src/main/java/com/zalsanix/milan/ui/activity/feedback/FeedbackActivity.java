/*
 * Collects a free-text comment about one location and sends it in the background. onCreate reads
 * the Loc parcelable from the intent, hides the header's map button, and wires the send button.
 * Non-empty text goes to FeedbackAssistant together with the feedback URL built from the app, the
 * location id, and the campaign and login strings from resources. A thank-you toast then shows and
 * the activity finishes without waiting for the post. Empty text only shows a prompt toast.
 */
package com.zalsanix.milan.ui.activity.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsanix.milan.api.app.MilanApp;
import com.zalsanix.milan.api.assistants.FeedbackAssistant;
import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.api.utils.UrlUtil;
import com.zalsanix.milan.ui.R;

public class FeedbackActivity extends Activity {

	/**
	 * Starts the activity class the MilanApp names as home; getApplication must return a MilanApp
	 * or the cast throws.
	 */
	public void onClickHome(View view) {
		Intent intent = new Intent(this.getApplicationContext(),
				((MilanApp) getApplication()).getHomeActivityClass());
		startActivity(intent);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.milan_lib_ui_feedback_layout);
		// The extras must hold a Loc under this key; if either the extras or the Loc is missing,
		// onCreate throws a NullPointerException.
		Loc currentLoc = getIntent().getExtras().getParcelable(
				"com.zalsanix.milan.api.pojos.Loc");
		// Copied into a final local so the click listener can capture it.
		final int currentLocId = currentLoc.getId();
		final EditText feedbackEditText = (EditText) findViewById(R.id.feedback_comments);
		// Hide Map Button on title bar
		Button mapBtn = (Button) findViewById(R.id.header_button_map);
		mapBtn.setVisibility(View.GONE);
		Button feedbackSend = (Button) findViewById(R.id.feedback_send_button);

		feedbackSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only null or zero-length text is rejected; whitespace-only text is sent as
				// feedback.
				if (!(feedbackEditText.getText()==null || feedbackEditText.getText().length()==0) ) {
					FeedbackAssistant
							.runPostFeedbackThread(
									FeedbackActivity.this,
									UrlUtil.composeFeedbackUrl((MilanApp) getApplication()),
									currentLocId,
									getString(R.string.configurable_campaign_id),
									feedbackEditText.getText().toString(),
									getString(R.string.configurable_login_name),
									getString(R.string.configurable_login_password));
					// Shown as soon as the thread is started, so it does not confirm that the post
					// succeeded.
					Toast.makeText(getApplicationContext(),
							getString(R.string.feedback_thankyou),
							Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_entertext),
							Toast.LENGTH_LONG).show();
				}

			}
		});

		((TextView) findViewById(R.id.titleBarTitle)).setText("FeedBack");
	}
}
