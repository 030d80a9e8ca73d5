/*
 * Shows BmwLogEntryResponse entries as rows of item_subcategory, each with the subcategory name,
 * its quantity with a " g" suffix and an icon chosen by the entry's category colour name. There is
 * no view holder, so the three child views are looked up again on every bind, including for
 * recycled rows.
 */
package com.zalvitia.hp.origami.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.activities.biomedical.modal.BmwLogEntryResponse;

import java.util.List;

public class SubCategoryAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The caller's list is used directly, so the row count and contents follow whatever that list
     * holds when the view rebinds.
     */
    private List<BmwLogEntryResponse> list;

    public SubCategoryAdapter(Activity activity, List<BmwLogEntryResponse> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an entry's id changes when entries are added or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Uses the activity's inflater, and only when no recycled row is offered.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_subcategory, parent, false);
        }

        TextView tvName = convertView.findViewById(R.id.tvName);
        TextView etQuantity = convertView.findViewById(R.id.etQuantity);
        ImageView imgView = convertView.findViewById(R.id.imgIcon);

        BmwLogEntryResponse item = list.get(position);
        tvName.setText(item.getSubcategoryName());
        // The quantity is joined to " g" by string concatenation, so a quantity of 250 shows as
        // "250 g".
        etQuantity.setText(item.getQuantityGrams() + " g");


        // The four name checks are separate and ignore case, and at most one can match. Only
        // "Red", "Yellow", "White" or "Blue" sets an image here.
        if (item.getCategoryName().equalsIgnoreCase("Red")) {
            imgView.setImageResource(R.drawable.red_waste);
        }
        if (item.getCategoryName().equalsIgnoreCase("Yellow")) {
            imgView.setImageResource(R.drawable.yellow_waste);
        }
        if (item.getCategoryName().equalsIgnoreCase("White")) {
            imgView.setImageResource(R.drawable.white_waste);
        }
        if (item.getCategoryName().equalsIgnoreCase("Blue")) {
            imgView.setImageResource(R.drawable.blue_waste);
        }

        return convertView;
    }
}
