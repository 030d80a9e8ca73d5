package com.zalvitia.hp.origami.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zalvitia.hp.origami.Modals.AgeTypesPojo;

import java.util.List;

/** The age types of a spinner; each shows its name. */
public class AgeTypesSpinnerAdapter extends ArrayAdapter<AgeTypesPojo> {
    public AgeTypesSpinnerAdapter(Context context, int resource, List<AgeTypesPojo> items) {
        super(context, resource, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
