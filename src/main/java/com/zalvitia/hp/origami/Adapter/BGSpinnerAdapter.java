package com.zalvitia.hp.origami.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zalvitia.hp.origami.Modals.BGPojo;

import java.util.List;

/** The blood groups of a spinner; each shows its name. */
public class BGSpinnerAdapter extends ArrayAdapter<BGPojo> {
    public BGSpinnerAdapter(Context context, int resource, List<BGPojo> items) {
        super(context, resource, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
