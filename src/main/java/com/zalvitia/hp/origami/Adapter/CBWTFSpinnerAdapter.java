/*
 * Binds a list of CBWTFPojo items to a spinner. ArrayAdapter shows each row as the item's toString
 * text, and the drop-down rows use the platform's standard spinner layout.
 */
package com.zalvitia.hp.origami.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zalvitia.hp.origami.activities.biomedical.modal.CBWTFPojo;

import java.util.List;

/** The CBWTFs of a spinner; each shows its name. */
public class CBWTFSpinnerAdapter extends ArrayAdapter<CBWTFPojo> {
    public CBWTFSpinnerAdapter(Context context, int resource, List<CBWTFPojo> items) {
        super(context, resource, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
