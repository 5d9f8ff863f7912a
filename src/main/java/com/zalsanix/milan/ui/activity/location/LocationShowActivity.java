/*
 * Builds a detail screen for one Loc that arrives as a Parcelable extra, fills text views from its
 * fields and wires each control to another screen. All of the setup happens in onCreate. The Loc
 * is read first, and every listener below reads that same currentLoc field. Offers, when present,
 * are listed through LimitedTimeOfferAdapter, and a click is recorded through TrackUtil before the
 * offer screen opens. The photo loads asynchronously unless its path names the default image. The
 * website, about, photo and feedback controls are disabled or hidden when their data is empty or a
 * configuration string turns them off.
 */
package com.zalsanix.milan.ui.activity.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.imageloader.ImageLoader;
import com.zalsanix.milan.api.animations.ImageViewFadeInTask;
import com.zalsanix.milan.api.app.MilanApp;
import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.api.pojo.Offer;
import com.zalsanix.milan.api.utils.TrackUtil;
import com.zalsanix.milan.api.utils.UrlUtil;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.activity.feedback.FeedbackActivity;
import com.zalsanix.milan.ui.activity.map.LocationsMapActivity;
import com.zalsanix.milan.ui.activity.offer.OfferShowActivity;
import com.zalsanix.milan.ui.activity.photo.PhotoShareActivity;
import com.zalsanix.milan.ui.activity.web.WebSiteViewerActivity;
import com.zalsanix.milan.ui.adapters.LimitedTimeOfferAdapter;

import java.util.ArrayList;

/**
 * Shows one location's details and its offers, with buttons for the website, a call, the about
 * text, the map, photo sharing and feedback. The launching intent must carry the Loc under
 * "com.zalsanix.milan.api.pojos.Loc".
 */
public class LocationShowActivity extends Activity {
    /**
     * Tag used only to log the image bind result.
     */
    private final String MY_DEBUG_TAG = "MilanMarketplaceDebugTag";
	private Loc currentLoc;
	public ImageLoader imageLoader;

	private LimitedTimeOfferAdapter offerAdapter;
	/**
	 * Filled from string resources in onCreate and sent with every offer-click tracking call; they
	 * hold empty strings until then.
	 */
	private String loginName = "";
	private String loginPassword = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.milan_lib_ui_layout_location_show);

		Bundle extras = this.getIntent().getExtras();
		// The key must match the one the launching screen used; the same key is reused when
		// handing the Loc on to the photo and feedback screens.
		currentLoc = extras
				.getParcelable("com.zalsanix.milan.api.pojos.Loc");
		loginName = getResources().getString(R.string.configurable_login_name);
		loginPassword = getResources().getString(
				R.string.configurable_login_password);

		((TextView) findViewById(R.id.locshow_name)).setText(currentLoc
				.getName());

		((TextView) findViewById(R.id.locshow_address1)).setText(currentLoc
				.getAddress1());
		((TextView) findViewById(R.id.locshow_citystatezip))
				.setText(new StringBuilder().append(currentLoc.getCity())
						.append(getString(R.string.comma)).append(" ")
						.append(currentLoc.getState()).append(" ")
						.append(currentLoc.getZip()).toString());

		((TextView) findViewById(R.id.locshow_phonenumber))
				.setText(currentLoc.getFormatted_phone_number());

		((TextView) findViewById(R.id.locshow_paymenttypes))
				.setText(currentLoc.getPayment_types());

		TextView titleBarTitle = (TextView) findViewById(R.id.titleBarTitle);
		titleBarTitle.setText(currentLoc.getTitle());

		Button headerMapButton = (Button) findViewById(R.id.header_button_map);
		// On this screen, mapping goes through locshow_button_mapit, so the header map button is
		// hidden.
		headerMapButton.setVisibility(View.GONE);

		final ImageButton headerPhotoButton = (ImageButton) findViewById(R.id.header_button_photo);
		// Made visible here and possibly hidden again further down by the dissablePhotoShare
		// setting.
		headerPhotoButton.setVisibility(View.VISIBLE);

		final ImageButton headerFeedbackButton = (ImageButton) findViewById(R.id.header_button_feedback);
		// Made visible here and possibly hidden again further down by the dissableFeedback
		// setting.
		headerFeedbackButton.setVisibility(View.VISIBLE);

		// With a null or empty offer list, the list view gets no adapter and offerAdapter stays
		// null.
		if (currentLoc.getOffers() != null && currentLoc.getOffers().size() > 0) {
			final ListView offerlist = (ListView) findViewById(R.id.locshow_offerlistview);
			offerAdapter = new LimitedTimeOfferAdapter(this,
					R.layout.milan_lib_ui_list_item_limited_time_offer,
					currentLoc.getOffers(), true);
			offerlist.setAdapter(offerAdapter);
			offerlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row id, cast to int, is used as the adapter index; this picks the
					// clicked row only when the adapter's item ids equal positions.
					Offer clickedOffer = (Offer) offerlist.getAdapter()
							.getItem((int) id);
					TrackUtil offerClickUtil = new TrackUtil();
					// The click is tracked before navigating, using the API base URL, the
					// configured credentials and the campaign id.
					offerClickUtil.trackOfferClick(
							UrlUtil.getApiUrl(LocationShowActivity.this),
							loginName, loginPassword, clickedOffer,
							getString(R.string.configurable_campaign_id),
							LocationShowActivity.this);

					Bundle bundle = new Bundle();
					// The Offer is passed as a Serializable under its own key, while the Loc is
					// passed as a Parcelable.
					bundle.putSerializable(
							"com.zalsanix.milan.api.pojos.Offer",
							clickedOffer);
					Intent intent = new Intent(LocationShowActivity.this,
							OfferShowActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);

				}
			});
		}

		String urlString = currentLoc.getPhoto();

		// A path containing the default image name skips the network load, so the layout's own
		// image stays in place.
		if (!urlString.contains("locationDefault100x100.jpg")) {
			imageLoader = new ImageLoader();
            final ImageView photoView = (ImageView) findViewById(R.id.locshow_photo);
            // The URL is the API base URL with the Loc's photo path appended; the callbacks run
            // when the load finishes.
            final ImageLoader.BindResult bindResult = imageLoader.bind(
                    photoView,
                    UrlUtil.getApiUrl(LocationShowActivity.this) + urlString,
                    new ImageLoader.Callback() {
                        public void onImageLoaded(ImageView imageView,
                                String url) {
                            // The loaded image is made fully transparent first so that
                            // ImageViewFadeInTask can fade it in.
                            imageView.setAlpha(0);
                            ImageViewFadeInTask task = new ImageViewFadeInTask();
                            task.execute(imageView);
                        }
                        // Errors are ignored, so the default drawable set below stays visible.
                        public void onImageError(ImageView imageView,
                                String url, Throwable error) {
                        }
                    });
            // Placeholder drawable that shows while the bind is still loading.
            photoView.setImageResource(R.drawable.milan_lib_ui_location_default_medium);
            Log.i(MY_DEBUG_TAG,bindResult.toString());

		}

		//Setup Button for visiting Retailer website
		Button websiteButton = (Button) findViewById(R.id.locshow_button_website);
		// A null or empty URL leaves the button with no click listener and greys its text with an
		// opaque light grey.
		if(currentLoc.getUrl() == null || currentLoc.getUrl().length()==0){
			websiteButton.setEnabled(false);
			websiteButton.setTextColor(0xffbcbcbc);
		} else {
			websiteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent websiteIntent = new Intent(LocationShowActivity.this, WebSiteViewerActivity.class);
					websiteIntent.putExtra("url", currentLoc.getUrl());
					startActivity(websiteIntent);
				}
			});
		}
		//END Setup Button for visiting Retailer website

		//Add Phone Number Text Clicker
		final TextView phoneNumber = (TextView) findViewById(R.id.locshow_phonenumber);
		phoneNumber.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The number is trimmed and prefixed with "tel:". ACTION_CALL places the call
				// directly rather than opening the dialer.
				String number = currentLoc.getFormatted_phone_number().trim();
				String dialLinkString = "tel:"+ number;
				Uri uri = Uri.parse(dialLinkString);
				Intent callIntent = new Intent(android.content.Intent.ACTION_CALL, uri);
				startActivity(callIntent);
                // The toast shows the untrimmed formatted number.
                Toast.makeText(getApplicationContext(),
                        "About to dial: "+ currentLoc.getFormatted_phone_number(),
                        Toast.LENGTH_LONG).show();
			}
		});

		//Setup About Button
		Button aboutButton = (Button) findViewById(R.id.locshow_button_about);
		// The about dialog needs a description; opening hours are optional and are added in front
		// of it.
		if(currentLoc.getDescription() == null || currentLoc.getDescription().length()==0){
			aboutButton.setEnabled(false);
			aboutButton.setTextColor(0xffbcbcbc);
		} else {
			aboutButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(LocationShowActivity.this);
					dialog.setTitle(getString(R.string.locshow_buttontext_about));
					String message = "";
					if(currentLoc.getHours_of_operation()!=null && currentLoc.getHours_of_operation().length()>0){
						// "; " is replaced first so that no leading space is left, then any bare
						// ";" is replaced. For example, "Mon 9-5; Tue 9-5;Wed 9-1" becomes three
						// lines under the hours heading.
						message += getString(R.string.hours)+ "\n" + currentLoc.getHours_of_operation().replace("; ", "\n").replaceAll(";", "\n") + "\n";
					}
					message += currentLoc.getDescription();
					dialog.setMessage(message);
					// The go-back button has no action of its own; the dialog simply closes.
					dialog.setNegativeButton(getString(R.string.go_back),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					});
					dialog.show();
				}
			});
		}

		//Setup Map It Button
		Button mapButton = (Button) findViewById(R.id.locshow_button_mapit);
		mapButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LocationShowActivity.this, LocationsMapActivity.class);
				// A one-element list under the m_locs key makes the map screen take its
				// single-location path, with the location name as the title.
				ArrayList<Loc> locList = new ArrayList<Loc>();
				locList.add(currentLoc);
				intent.putParcelableArrayListExtra("com.zalsanix.milan.m_locs", locList);
				intent.putExtra("MapTitle", currentLoc.getName());
				startActivity(intent);
			}
		});

		//Photo share button, hidden when disabled by configuration
		if (getString(R.string.dissablePhotoShare).equalsIgnoreCase("true")) {
			headerPhotoButton.setVisibility(View.GONE);
		} else {
			headerPhotoButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(LocationShowActivity.this,
							PhotoShareActivity.class);
					intent.putExtra("com.zalsanix.milan.api.pojos.Loc", currentLoc);
					startActivity(intent);
				}
			});
		}

		//Feedback button, hidden when disabled by configuration
		if (getString(R.string.dissableFeedback).equalsIgnoreCase("true")) {
			headerFeedbackButton.setVisibility(View.GONE);
		} else {
			headerFeedbackButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(LocationShowActivity.this,
							FeedbackActivity.class);
					intent.putExtra("com.zalsanix.milan.api.pojos.Loc", currentLoc);
					startActivity(intent);
				}
			});
		}
	}

    /**
     * Public with a View parameter so that a layout can name it as a click handler. It opens
     * whatever home activity class the MilanApp application supplies.
     */
    public void onClickHome(View v) {
        Intent intent = new Intent(getApplicationContext(),
                ((MilanApp) getApplication()).getHomeActivityClass());
        startActivity(intent);
    }
}
