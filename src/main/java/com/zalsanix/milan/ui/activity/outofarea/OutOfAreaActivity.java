/*
 * Shows a screen with a settings button and a website link, and offers the app's main options menu
 * for radius selection, social pages, feedback email, about and notifications. The settings button
 * opens that same menu. onPrepareOptionsMenu drops each social item whose link resource is the
 * literal "REMOVE". Picking a radius starts the selector for a result, and when it returns
 * RESULT_OK this screen is replaced by the category list.
 */
package com.zalsanix.milan.ui.activity.outofarea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsanix.milan.api.app.MilanApp;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.activity.about.AboutActivity;
import com.zalsanix.milan.ui.activity.lists.CategoryListActivity;
import com.zalsanix.milan.ui.activity.radius.RadiusSelectActivity;
import com.zalsanix.milan.ui.activity.web.WebSiteViewerActivity;
import com.zalsanix.milan.ui.notifications.MilanNotificationsActivity;

public class OutOfAreaActivity extends Activity {

	/**
	 * The request code that onActivityResult checks to recognize the radius selector's result.
	 */
	private final static int RADIUS_SELECT = 1;

	// Activity Lifecycle Methods
	// //////////////////////////////

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.milan_lib_ui_out_of_area_layout);

		// Failures while finding views or attaching listeners are shown as a short toast with the
		// exception message instead of ending the activity.
		try {

			final Button settings = (Button) findViewById(R.id.button_settings);
			settings.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					OutOfAreaActivity.this.openOptionsMenu();
				}

			});

			final TextView link = (TextView) findViewById(R.id.TextView03);
			link.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String url = OutOfAreaActivity.this.getString(R.string.app_website);
					// The link does nothing when the website resource is empty.
					if (url != null && !url.contentEquals("")) {

						Intent i_web_page = new Intent(OutOfAreaActivity.this, WebSiteViewerActivity.class);
						i_web_page.putExtra("url", url);
						OutOfAreaActivity.this.startActivity(i_web_page);
					}
				}
			});

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Initialize the contents of the Activity's standard options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		getMenuInflater().inflate(R.menu.milan_lib_ui_main_menu, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {

		// Runs each time the menu is about to show, so setting a link resource to "REMOVE" hides
		// that item without changing the menu XML.
		if (getString(R.string.facebook_page_link).equals("REMOVE")) {
			menu.removeItem(R.id.milan_on_facebook);
		}

		if (getString(R.string.twitter_page_link).equals("REMOVE")) {
			menu.removeItem(R.id.milan_on_twitter);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handle actions from the Menu.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean handled = false;

		switch (item.getItemId()) {

			case R.id.search_radius:

				final Intent intent = new Intent(this, RadiusSelectActivity.class);
				// Started for a result so that onActivityResult can move on to the category list
				// once a radius is chosen.
				startActivityForResult(intent, RADIUS_SELECT);
				handled = true;
				break;

			case R.id.milan_on_facebook:

				final Intent i_web_pageFacebook = new Intent(OutOfAreaActivity.this, WebSiteViewerActivity.class);
				i_web_pageFacebook.putExtra("url", (OutOfAreaActivity.this.getResources().getString(R.string.facebook_page_link)));
				this.startActivity(i_web_pageFacebook);

				handled = true;
				break;

			case R.id.milan_on_twitter:

				final Intent i_web_pageTwitter = new Intent(OutOfAreaActivity.this, WebSiteViewerActivity.class);
				i_web_pageTwitter.putExtra("url", (OutOfAreaActivity.this.getResources().getString(R.string.twitter_page_link)));
				this.startActivity(i_web_pageTwitter);

				handled = true;
				break;

			case R.id.feedback_and_support:

				final android.content.Intent emailIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);

				emailIntent.setType("text/html");
				// EXTRA_EMAIL expects an array of addresses, even for a single recipient.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.support_email_to) });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.feedback_support_email_subject));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				startActivity(emailIntent);
				handled = true;
				break;

			case R.id.about_milan_marketplace:

				final Intent i_about_milan = new Intent(this, AboutActivity.class);
				this.startActivity(i_about_milan);
				handled = true;
				break;

			case R.id.milan_notifications:

				final Intent i_notifications = new Intent(getApplicationContext(), MilanNotificationsActivity.class);
				this.startActivity(i_notifications);
				handled = true;
				break;

			default:

				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Callback invoked when child activities finish.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Get the result code returned by the child activity.
		if (requestCode == RADIUS_SELECT && resultCode == RESULT_OK) {

			// Only a successful radius choice leads here; finish() removes this screen so Back
			// does not return to it, while a cancelled choice leaves it showing.
			final Intent intent = new Intent(this, CategoryListActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Starts the home activity class reported by the application, which must be a MilanApp for the
	 * cast to succeed.
	 */
	public void onClickHome(View v) {
		final Intent intent = new Intent(getApplicationContext(), ((MilanApp) getApplication())
				.getHomeActivityClass());
		startActivity(intent);
	}
}
