/*
 * Builds offer rows and picks one of two layouts per row: offers whose timed flag is the string
 * "true" get the limited-time layout with a time-left field, and the rest get the plain offer
 * layout. The isLocShowList flag then chooses between a location-name-plus-distance row and a
 * subheading-only row with the distance hidden. A new view is inflated on every call, so rows of
 * the two layouts are never recycled into each other.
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

public class LimitedTimeOfferAdapter extends ArrayAdapter<Offer> {

    private ArrayList<Offer> items;

    private Activity activity;
    /**
     * Only the four-argument constructor sets this; otherwise it stays false and the distance is
     * shown.
     */
    private boolean isLocShowList;

    public LimitedTimeOfferAdapter(Activity activity, int textViewResourceId,
            ArrayList<Offer> items) {
        super(activity, textViewResourceId, items);
        this.items = items;
        this.activity = activity;
    }

    public LimitedTimeOfferAdapter(Activity activity, int textViewResourceId,
            ArrayList<Offer> items, boolean isLocShowList) {
        super(activity, textViewResourceId, items);
        this.items = items;
        this.activity = activity;
        this.isLocShowList = isLocShowList;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a fresh row and fills a fresh holder.
        ViewHolder holder = new ViewHolder();

        View returnedView = null;

        // Exact, case-sensitive comparison: "true" selects the timed layout, while null, "TRUE" or
        // "false" select the plain one.
        if (items.get(position).getTimed() != null && items.get(position).getTimed().equals("true")) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            returnedView = inflater.inflate(R.layout.milan_lib_ui_list_item_limited_time_offer,
                    parent, false);

            holder.toptext = (TextView) returnedView.findViewById(R.id.toptext);
            holder.bottomtext = (TextView) returnedView.findViewById(R.id.bottomtext);
            holder.distance = (TextView) returnedView.findViewById(R.id.distance);
            holder.timeleftvalue = (TextView) returnedView.findViewById(R.id.timeleftvalue);
            returnedView.setTag(holder);
        } else {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            returnedView = inflater.inflate(R.layout.milan_lib_ui_list_item_offer, parent, false);

            holder.toptext = (TextView) returnedView.findViewById(R.id.toptext);
            holder.bottomtext = (TextView) returnedView.findViewById(R.id.bottomtext);
            holder.distance = (TextView) returnedView.findViewById(R.id.distance);
            returnedView.setTag(holder);
        }
        TextView toptext = holder.toptext;
        toptext.setText(items.get(position).getHeadline());

        // Same test as above, so timeleftvalue was set from the timed layout and is not null here.
        if (items.get(position).getTimed() != null && items.get(position).getTimed().equals("true")) {
            TextView timedText = holder.timeleftvalue;
            timedText.setText(items.get(position).getTime_left());
        }

        if (!isLocShowList) {
            TextView bottomtext = holder.bottomtext;
            // The location name wins when non-empty; null or "" falls back to the subheading.
            if (items.get(position).getLocation_name() != null
                    && items.get(position).getLocation_name().length() > 0) {
                bottomtext.setText(items.get(position).getLocation_name());
            } else {
                bottomtext.setText(items.get(position).getSubheading());
            }

            float distance;
            String unitSmall = activity.getResources().getString(R.string.unit_small);
            // The unit_small resource chooses kilometres only when it is exactly "km"; any other
            // value uses miles and is shown as the unit label.
            if (unitSmall.equals("km")) {
                distance = LocationUtil.getDistanceInKilometersToPoint(
                        items.get(position).getLocation_lat(),
                        items.get(position).getLocation_lng(), activity);
            } else {
                distance = LocationUtil.getDistanceInMilesToPoint(items.get(position)
                        .getLocation_lat(), items.get(position).getLocation_lng(), activity);
            }

            TextView distanceTextView = holder.distance;
            // Two decimals then the unit, e.g. 3.14159 with "km" gives "3.14 km". String.format
            // uses the default locale, so the decimal separator may be a comma.
            distanceTextView.setText(new StringBuilder(String.format("%.2f", distance)).append(" ")
                    .append(unitSmall).toString());
        } else {
            // Because rows are never reused, hiding distance here cannot leak into another row and
            // needs no restoring.
            holder.distance.setVisibility(TextView.GONE);
            TextView bottomtext = holder.bottomtext;
            bottomtext.setText(items.get(position).getSubheading());
        }

        return returnedView;
    }

    public static class ViewHolder {
        public TextView toptext;
        public TextView bottomtext;
        public TextView distance;
        public TextView timeleftvalue;
    }

}
