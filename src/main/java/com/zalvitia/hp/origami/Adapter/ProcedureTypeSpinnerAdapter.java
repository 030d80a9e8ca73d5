/*
 * Binds procedure types to a spinner. ArrayAdapter shows each item by its toString, which is the
 * procedure name, and the drop-down rows use the platform's standard spinner layout.
 */
package com.zalvitia.hp.origami.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zalvitia.hp.origami.Modals.ProcedureType;

import java.util.List;

/** The procedure types of a spinner; each shows its name. */
public class ProcedureTypeSpinnerAdapter extends ArrayAdapter<ProcedureType> {
    public ProcedureTypeSpinnerAdapter(Context context, int resource, List<ProcedureType> items) {
        super(context, resource, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
