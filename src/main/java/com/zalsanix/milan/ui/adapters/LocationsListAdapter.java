/*
 * Supplies list rows for Loc items by reusing convertView or inflating the location row layout;
 * the returned row's views are not filled from the item.
 */
package com.zalsanix.milan.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.ui.R;

import java.util.List;

public class LocationsListAdapter extends ArrayAdapter<Loc> {

    private List<Loc> locList;

    private Activity activity;
    
    public LocationsListAdapter(Activity activity, int textViewResourceId, List<Loc> items) {
        super(activity, textViewResourceId, items);
        this.locList = items;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        // A recycled row comes back as is; only a missing row is inflated.
        View listItemView = converView;
        
        Loc locItem = this.locList.get(position);
        
        if (listItemView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listItemView = inflater.inflate(R.layout.milan_lib_ui_list_item_location, null);
        }
        
        return listItemView;
    }
    
}
