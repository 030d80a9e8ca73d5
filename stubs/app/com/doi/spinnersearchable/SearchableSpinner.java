/*
 * A Spinner whose click, when its ArrayAdapter has items, opens a dialog listing them under a
 * search box that keeps the items containing the trimmed query in any case; picking one selects it
 * in the spinner and closes the dialog.
 */
package com.doi.spinnersearchable;

/*
 * Stand-in for the SearchableSpinner library, which no package registry serves: a Spinner whose
 * tap opens a searchable list of its adapter's items and selects the one picked. Written for this
 * app from its callers; only what the app calls.
 */

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

public class SearchableSpinner extends AppCompatSpinner {
    private ArrayAdapter<Object> items;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes an ArrayAdapter, or null to empty the spinner. */
    @Override
    @SuppressWarnings("unchecked")
    public void setAdapter(SpinnerAdapter adapter) {
        items = (ArrayAdapter<Object>) adapter;
        super.setAdapter(adapter);
    }

    @Override
    public boolean performClick() {
        if (items == null || items.getCount() == 0) return true;
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) shown.add(items.getItem(i));
        ArrayAdapter<Object> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(shown));
        EditText search = new EditText(getContext());
        search.setHint("Search");
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(list);
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(layout).setNegativeButton("Close", null).create();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.clear();
                for (Object item : shown) {
                    if (String.valueOf(item).toLowerCase().contains(s.toString().trim().toLowerCase())) adapter.add(item);
                }
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            setSelection(shown.indexOf(adapter.getItem(position)));
            dialog.dismiss();
        });
        dialog.show();
        return true;
    }
}
