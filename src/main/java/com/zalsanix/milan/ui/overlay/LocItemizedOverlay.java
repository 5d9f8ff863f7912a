/*
 * Draws one map pin per Loc and opens a dialog when a pin is tapped. Each call to addOverlay
 * appends a Loc and calls populate, which makes ItemizedOverlay read size() and build every pin
 * through createItem. A tap arrives as a pin index, and onTap maps it back to the same Loc. The
 * dialog's three buttons open the details activity, dismiss the dialog, or hand a directions URL
 * to whatever app views it.
 */
package com.zalsanix.milan.ui.overlay;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.api.utils.LocationUtil;
import com.zalsanix.milan.api.utils.UrlUtil;
import com.zalsanix.milan.ui.activity.location.LocationShowActivity;

import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * The map's pins, one per location added. A tapped pin offers the location's details, the way back
 * to the map, or directions to it.
 */
public class LocItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private final static String TAG = "LocItemizedOverlay";

	/**
	 * The list position of each Loc is the item index that ItemizedOverlay passes to createItem
	 * and onTap, so entries must only be appended.
	 */
	private final ArrayList<Loc> locs = new ArrayList<Loc>();
	private final Context context;
	private final String viewDetails;
	private final String goBackToMap;
	private final String getDirections;

	public LocItemizedOverlay(Drawable pin, Context context, String viewDetails, String goBackToMap, String getDirections) {
		// boundCenterBottom sets the drawable's bounds so that the bottom middle of the pin image
		// sits on the geographic point.
		super(boundCenterBottom(pin));
		this.context = context;
		this.viewDetails = viewDetails;
		this.goBackToMap = goBackToMap;
		this.getDirections = getDirections;
	}

	public void addOverlay(Loc loc) {
		locs.add(loc);
		// populate must follow every change to the list; otherwise the overlay keeps its old item
		// count and the new pin neither draws nor taps.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		Loc loc = locs.get(i);
		// The pin's title is the location name and its snippet is the first address line.
		return new OverlayItem(LocationUtil.convertLatLngToGeoPoint(loc.getLat(), loc.getLng()), loc.getName(), loc.getAddress1());
	}

	@Override
	public int size() {
		return locs.size();
	}

	@Override
	protected boolean onTap(int index) {
		// Declared final so that the button listeners below can capture it.
		final Loc loc = locs.get(index);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(loc.getName());
		builder.setPositiveButton(viewDetails, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(context, LocationShowActivity.class);
				// The details screen gets the whole Loc object under this key.
				intent.putExtra("com.zalsanix.milan.api.pojos.Loc", loc);
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton(goBackToMap, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.setNeutralButton(getDirections, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					// The cast assumes the context's application object is an Application, which
					// composeMapDirectionsUrl takes.
					Application application = (Application) context.getApplicationContext();
					context.startActivity(new Intent(Intent.ACTION_VIEW, UrlUtil.composeMapDirectionsUrl(application, loc.getLat(), loc.getLng())));
				} catch (URISyntaxException e) {
					// If the URL cannot be composed, the tap is only logged. String.valueOf turns
					// a null message into the text "null".
					Log.e(TAG, String.valueOf(e.getMessage()));
				}
			}
		});
		builder.show();
		// Returning true marks the tap as handled.
		return true;
	}
}
