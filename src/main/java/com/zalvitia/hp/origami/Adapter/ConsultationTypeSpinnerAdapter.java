/*
 * Binds consultation types to a spinner. ArrayAdapter shows each item by its toString, which for
 * ConsultationTypePojo is the description, and the drop-down rows use the platform's standard
 * spinner item layout.
 */
package com.zalvitia.hp.origami.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zalvitia.hp.origami.Modals.ConsultationTypePojo;

import java.util.List;

/** The consultation types of a spinner; each shows its name. */
public class ConsultationTypeSpinnerAdapter extends ArrayAdapter<ConsultationTypePojo> {
    public ConsultationTypeSpinnerAdapter(Context context, int resource, List<ConsultationTypePojo> items) {
        super(context, resource, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
