/*
 * Binds genders to a spinner. ArrayAdapter shows each item by its toString, which is the gender
 * name, and the drop-down rows use the platform's standard layout.
 */
package com.zalvitia.hp.origami.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zalvitia.hp.origami.Modals.GenderPojo;

import java.util.List;

/** The genders of a spinner; each shows its name. */
public class GenderSpinnerAdapter extends ArrayAdapter<GenderPojo> {
    public GenderSpinnerAdapter(Context context, int resource, List<GenderPojo> items) {
        super(context, resource, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
