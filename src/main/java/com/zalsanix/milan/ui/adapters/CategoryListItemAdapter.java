/*
 * Builds category list rows, showing each category's name and, for a few special negative ids, a
 * small icon. Rows are recycled through convertView, so every bound row sets the icon's visibility
 * again rather than relying on the layout default.
 */
package com.zalsanix.milan.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsanix.milan.api.pojo.Category;
import com.zalsanix.milan.ui.R;

import java.util.List;

public class CategoryListItemAdapter extends ArrayAdapter<Category> {

    private List<Category> categoryList;

    private Activity activity;

    public CategoryListItemAdapter(Activity activity, int textViewResourceId, List<Category> items) {
        super(activity, textViewResourceId, items);
        this.categoryList = items;
        this.activity = activity;
    }

    /**
     * Lets the adapter's context differ from the activity used to get the layout inflater.
     */
    public CategoryListItemAdapter(Context context, int textViewResourceId, List<Category> items,
            Activity activity) {
        super(context, textViewResourceId, items);
        this.categoryList = items;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View categoryItemView = convertView;

        // categoryList is the same list handed to ArrayAdapter, so positions from the framework
        // index it directly.
        Category categoryItem = this.categoryList.get(position);

        if (categoryItemView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            categoryItemView = inflater.inflate(R.layout.milan_lib_ui_list_item_category, parent,
                    false);
        }

        ImageView imageView = (ImageView) categoryItemView.findViewById(R.id.category_image);
        TextView nameText = (TextView) categoryItemView.findViewById(R.id.category_text);

        // A null item leaves a recycled row showing its previous name and icon.
        if (categoryItem != null) {
            nameText.setText(categoryItem.getName());

            // Special ids pick an icon, e.g. id -2 shows the alarm clock. Any other id, e.g. 7,
            // hides the icon, so a recycled row that showed an icon does not keep it.
            switch (categoryList.get(position).getId()) {
                case -3: // Buzz Bee
                    imageView.setImageResource(R.drawable.milan_lib_ui_list_smal_buzz_bee);
                    imageView.setVisibility(ViewGroup.VISIBLE);
                    break;
                case -2: // Alarm clock
                    imageView.setImageResource(R.drawable.milan_lib_ui_list_small_alarm_clock);
                    imageView.setVisibility(ViewGroup.VISIBLE);
                    break;
                case -1: // Top Ten
                    imageView.setImageResource(R.drawable.milan_lib_ui_list_small_top_ten);
                    imageView.setVisibility(ViewGroup.VISIBLE);
                    break;
                default:
                    imageView.setVisibility(ViewGroup.GONE);
                    break;
            }
        }

        return categoryItemView;
    }

}
