/*
 * Shows one offer, passed in the launching intent's extras, on a detail layout and lets the user
 * rate it or share it. onCreate reads the offer and four configurable strings from resources into
 * fields, and the rating click handlers and the three share methods all reuse them. The header
 * share button and the menu key open the same share menu, whose Facebook, Twitter and email items
 * dispatch to the matching shareVia method. The offer image is fetched asynchronously and faded in
 * only after it has loaded.
 */
package com.zalsanix.milan.ui.activity.offer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.imageloader.ImageLoader;
import com.zalsanix.milan.api.animations.ImageViewFadeInTask;
import com.zalsanix.milan.api.app.MilanApp;
import com.zalsanix.milan.api.assistants.EmailAssistant;
import com.zalsanix.milan.api.assistants.OfferShareTwitterTweetAssistant;
import com.zalsanix.milan.api.assistants.OfferShowFacebookAssistant;
import com.zalsanix.milan.api.assistants.OfferShowRatingAssistant;
import com.zalsanix.milan.api.assistants.OfferShowShareRegistrationAssistant;
import com.zalsanix.milan.api.interfaces.IShareActivity;
import com.zalsanix.milan.api.pojo.Offer;
import com.zalsanix.milan.api.utils.UrlUtil;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.activity.facebook.FacebookShareActivity;
import com.zalsanix.milan.ui.activity.twitter.TwitterAuthActivity;

import java.text.SimpleDateFormat;

public class OfferShowActivity extends Activity implements IShareActivity {

	/**
	 * Set once in onCreate and read by every click handler and share method, so those must not run
	 * before onCreate has completed.
	 */
	private Offer currentOffer;

	/**
	 * Static and shared by all instances; renders the end date as a four-digit year, two-digit
	 * month and two-digit day joined by hyphens.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * These four start empty and are filled from string resources in onCreate; the rating and
	 * share calls send them along with the offer.
	 */
	private String loginName = "";
	private String loginPassword = "";
	private String campaignId = "";
	private String locale = "";

	/**
	 * Starts whatever activity class the application reports as home; the cast requires the
	 * Application object to be a MilanApp, otherwise it throws ClassCastException.
	 */
	public void onClickHome(View v) {
		final Intent intent = new Intent(getApplicationContext(), ((MilanApp) getApplication())
				.getHomeActivityClass());
		startActivity(intent);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.milan_lib_ui_layout_details_offer_show);

		// getExtras() returns null when the intent carries no extras, and the cast fails on any
		// other type, so this screen must be launched with a serialized Offer under exactly this
		// key.
		currentOffer = (Offer) (this.getIntent().getExtras()).getSerializable("com.zalsanix.milan.api.pojos.Offer");

		loginName = this.getResources().getString(R.string.configurable_login_name);
		loginPassword = this.getResources().getString(R.string.configurable_login_password);
		campaignId = this.getResources().getString(R.string.configurable_campaign_id);
		locale = this.getResources().getString(R.string.configurable_locale);

		// BIND THE OFFER INFORMATION TO THE SCREEN

		TextView titleView = (TextView) findViewById(R.id.offershow_headline);
		titleView.setText(currentOffer.getHeadline());

		TextView subTitleView = (TextView) findViewById(R.id.offershow_subheading);
		subTitleView.setText(currentOffer.getSubheading());

		TextView detailView = (TextView) findViewById(R.id.offershow_details);
		detailView.setText(currentOffer.getDetails());

		TextView expiresView = (TextView) findViewById(R.id.offershow_expires);
		// The text is the localized label, a colon and a space, then the formatted end date.
		expiresView.setText(new StringBuilder()

		.append(getString(R.string.offer_show_expires_text) + ": ")
		.append(sdf.format(currentOffer
				.getActive_end_date())).toString());

		TextView couponCodeView = (TextView) findViewById(R.id.offershow_couponcode);
		couponCodeView.setText(currentOffer.getOffercode());
		
		final TextView  timeLeftValueView = (TextView)findViewById(R.id.timeleftvalue);
		timeLeftValueView.setText(currentOffer.getTime_left());
		
		TextView titleBarTitle = (TextView)findViewById(R.id.titleBarTitle);
		titleBarTitle.setText("Offer");
		
		final Button headerShareButton = (Button) findViewById(R.id.header_button_share);
		headerShareButton.setVisibility(View.VISIBLE);
		
		String timed = currentOffer.getTimed();
		// The comparison is exact and case-sensitive, so the time-limited section stays visible
		// only for the string "true"; null, "false" or "TRUE" all hide it.
		if(timed == null || !timed.equals("true")){
			
			final View timeLimitView = findViewById(R.id.RelativeLayoutTimeLimited);
			timeLimitView.setVisibility(View.GONE);
			
		}
		
		String urlString = currentOffer.getImageurl();
		// The image is skipped when the path is null, empty or names the missing.png placeholder,
		// leaving the layout's default image in place.
		if (urlString != null && urlString.length() > 0 && !urlString.contains("missing.png")) {

			final ImageView imageView = (ImageView) findViewById(R.id.offershow_image);

			final ImageLoader imageLoader = new ImageLoader();
			// The full URL is the API base plus the offer's relative path joined without adding a
			// separator, so the stored path must supply any leading slash.
			imageLoader.bind(imageView, UrlUtil.getApiUrl(this) + urlString, new ImageLoader.Callback() {

				public void onImageLoaded(final ImageView imageView, final String url) {
					
					
					// Alpha is set to zero before ImageViewFadeInTask runs so the image does not
					// flash at full opacity before its fade begins.
					imageView.setAlpha(0);
					final ImageViewFadeInTask ivTaskLoader = new ImageViewFadeInTask();
					ivTaskLoader.execute(imageView);
				}

				// Load failures are ignored, and the view keeps whatever it showed before.
				public void onImageError(final ImageView imageView, final String url, final Throwable error) {

				}
				
				

			});
		}

		final Button likeButton = (Button) findViewById(R.id.offershow_button_like);
		final Button dislikeButton = (Button) findViewById(R.id.offershow_button_dislike);

		likeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View view) {

				OfferShowRatingAssistant.postPositiveRating(OfferShowActivity.this, UrlUtil.composeOfferRatingsUrl((MilanApp) getApplication()),
						currentOffer, campaignId, loginName, loginPassword);
				// Padding is set again after the background because replacing a background
				// drawable can replace the view's padding.
				likeButton.setBackgroundDrawable(OfferShowActivity.this.getResources().getDrawable(R.drawable.milan_lib_ui_button_selected));
				likeButton.setPadding(20, 10, 20, 10);
				// Both buttons are disabled so this screen instance can post at most one rating,
				// positive or negative.
				likeButton.setEnabled(false);
				dislikeButton.setEnabled(false);
			}

		});

		dislikeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View view) {

				OfferShowRatingAssistant.postNegativeRating(OfferShowActivity.this, UrlUtil.composeOfferRatingsUrl((MilanApp) getApplication()),
						currentOffer, campaignId, loginName, loginPassword);
				dislikeButton.setBackgroundDrawable(OfferShowActivity.this.getResources().getDrawable(R.drawable.milan_lib_ui_button_selected));
				dislikeButton.setPadding(10, 10, 10, 10);
				dislikeButton.setEnabled(false);
				likeButton.setEnabled(false);
			}

		});

		headerShareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  // Opens the same share menu that onCreateOptionsMenu inflates.
				  OfferShowActivity.this.openOptionsMenu();
				
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		getMenuInflater().inflate(R.menu.milan_lib_ui_share_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean handled = false;
		switch (item.getItemId()) {

			case R.id.facebook:

				shareViaFacebook();
				handled = true;
				break;

			case R.id.twitter:

				shareViaTwitter();
				handled = true;
				break;

			case R.id.email:

				shareViaEmail();
				handled = true;
				break;

			default:

				// Any item other than the three share targets falls through to the framework's
				// default handling.
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	/**
	 * The attachment is built from the offer, the API base URL, the campaign id and the locale,
	 * and passed under the key "facebook.attachment", which the receiving screen must read.
	 */
	public void shareViaFacebook() {

		// Each share path first registers the share with its network name (Twitter through the
		// request for the tweet text), then leaves the screen.
		OfferShowShareRegistrationAssistant.postRegistration(this, UrlUtil.composeOfferShareRegistrationUrl(getApplication(), locale), locale, currentOffer, campaignId,
				OfferShowShareRegistrationAssistant.FACEBOOK, loginName, loginPassword);

		final String facebookAttachment = OfferShowFacebookAssistant.composeFacebookAttachment(currentOffer, UrlUtil.getApiUrl(this),
				campaignId, locale);

		final Bundle bundle = new Bundle();
		bundle.putString("facebook.attachment", facebookAttachment);

		final Intent facebookPostIntent = new Intent(this, FacebookShareActivity.class);
		facebookPostIntent.putExtras(bundle);

		
		
		startActivity(facebookPostIntent);
	}

	public void shareViaTwitter() {

		// The tweet text is returned by the assistant and is passed on as is; the credentials come
		// straight from the same resources that fill loginName and loginPassword, so the values
		// match.
		String offerShowTweet = OfferShareTwitterTweetAssistant.runObtainShareTextThread(this,
				UrlUtil.composeOfferSharesUrl((MilanApp) this.getApplication()), campaignId, currentOffer.getId(),
				currentOffer.getCategory_id(), currentOffer.getHeadline(), this.getString(R.string.share_text),
				this.getString(R.string.configurable_login_name), this.getString(R.string.configurable_login_password));

		final Bundle bundle = new Bundle();
		bundle.putString("content.to.tweet", offerShowTweet);

		final Intent twitterIntent = new Intent(this, TwitterAuthActivity.class);
		twitterIntent.putExtras(bundle);

		startActivity(twitterIntent);
	}

	/**
	 * The share is registered before the send intent is started, so it is counted even when no
	 * email app opens.
	 */
	public void shareViaEmail() {

		OfferShowShareRegistrationAssistant.postRegistration(this, UrlUtil.composeOfferShareRegistrationUrl(getApplication(), locale), locale, currentOffer, campaignId, OfferShowShareRegistrationAssistant.EMAIL,
				loginName, loginPassword);

		android.content.Intent emailIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
		String email = EmailAssistant.composeOfferEmail(currentOffer, this.getResources().getString(
				R.string.configurable_campaign_id), this.getResources().getString(R.string.configurable_locale));
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, currentOffer.getHeadline());
		emailIntent.setType("text/html");
		// Html.fromHtml turns the composed HTML into styled text, so the body is sent as a
		// CharSequence rather than raw markup.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(email));

		try {
			// startActivity throws ActivityNotFoundException when no app handles ACTION_SEND, and
			// this catch turns that into a toast instead of a crash.
			startActivity(emailIntent);
		} catch (Exception e) {
			Toast toast = Toast.makeText(getApplicationContext(), "Please set up an email client and try again.",
					Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
