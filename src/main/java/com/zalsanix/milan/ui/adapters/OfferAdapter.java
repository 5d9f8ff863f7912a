/*
 * Builds plain offer rows showing headline, location name and the distance from the device to the
 * offer's coordinates, in the unit named by the unit_small resource. Rows are recycled through
 * convertView, and each non-null offer rewrites all three text fields.
 */
package com.zalsanix.milan.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalsanix.milan.api.pojo.Offer;
import com.zalsanix.milan.api.utils.LocationUtil;
import com.zalsanix.milan.ui.R;

import java.util.ArrayList;

public class OfferAdapter extends ArrayAdapter<Offer> {

    private ArrayList<Offer> offersList;
    
    private Activity activity;

    public OfferAdapter(Activity activity, int textViewResourceId, ArrayList<Offer> items) {
        super(activity, textViewResourceId, items);
        this.offersList = items;
        this.activity = activity;
    }

    /**
     * Lets the adapter's context differ from the activity used for inflation, resources and
     * distance lookups.
     */
    public OfferAdapter(Context context, int textViewResourceId, ArrayList<Offer> items,
            Activity activity) {
        super(context, textViewResourceId, items);
        this.offersList = items;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        
        // offersList is the list given to ArrayAdapter, so the framework's position indexes it
        // directly.
        Offer offer = this.offersList.get(position);
        
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.milan_lib_ui_list_item_offer, parent, false);
        }
        
        TextView topText = (TextView) view.findViewById(R.id.toptext);
        TextView bottomText = (TextView) view.findViewById(R.id.bottomtext);
        TextView distanceText = (TextView) view.findViewById(R.id.distance);
        
        // A null offer leaves a recycled row showing the previous offer's texts.
        if (offer != null) {
            topText.setText(offer.getHeadline());
            // The location name is shown as is, with no subheading fallback when it is null or
            // empty.
            bottomText.setText(offer.getLocation_name());
            
            float distance;
            String unitSmall = activity.getResources().getString(R.string.unit_small);
            // Exactly "km" selects kilometres; any other unit_small value selects miles and is
            // appended as the label.
            if (unitSmall.equals("km")) {
                distance = LocationUtil.getDistanceInKilometersToPoint(offer.getLocation_lat(),offer.getLocation_lng(), activity);
            } else {
                distance = LocationUtil.getDistanceInMilesToPoint(offer.getLocation_lat(),offer.getLocation_lng(), activity);
            }
            StringBuffer sb = new StringBuffer();
            // Formats to two decimals in the default locale, e.g. 0.5 miles becomes "0.50 mi" if
            // unit_small is "mi".
            sb.append(String.format("%.2f", distance));
            sb.append(' ');
            sb.append(unitSmall);
            distanceText.setText(sb.toString());
           
        }
        
        return view;
    }
}
