/*
 * A text view that acts as a multi-choice picker over a list of items, each shown by its toString.
 * The current choice lives in an ordered set. refresh writes it as a comma list, or as the default
 * text when nothing is chosen. setItems and setSelectedItems report changes to the listener. A tap
 * opens a dialog that edits a copy of the choice with a filter box and commits it only when Select
 * is pressed.
 */
package com.zalvitia.hp.origami.Presentation;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalvitia.hp.origami.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the chosen items (or a default text); a tap opens a searchable list where the user ticks
 * items. Each change of the choice goes to the listener.
 */
public class MultiSelectSpinner<T> extends AppCompatTextView {

    public interface MultiSelectListener<T> {
        void onItemsSelected(List<T> selectedItems);
    }

    private List<T> items = new ArrayList<>();
    /**
     * Insertion order gives the display order, and duplicates are dropped.
     */
    private final Set<T> selected = new LinkedHashSet<>();
    private String defaultText = "";
    private MultiSelectListener<T> listener;

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showDialog());
    }

    public void setItems(List<T> items) {
        this.items = new ArrayList<>(items);
        // Choices no longer among the items are dropped, and the listener is told only if
        // something was dropped. For example, with {A, C} chosen and items [A, B], C goes and the
        // listener gets [A].
        boolean changed = selected.retainAll(this.items);
        refresh();
        if (changed && listener != null) listener.onItemsSelected(new ArrayList<>(selected));
    }

    public void setSelectedItems(List<T> chosen) {
        selected.clear();
        selected.addAll(chosen);
        refresh();
        // The listener is called on every call, even when the choice is unchanged.
        if (listener != null) listener.onItemsSelected(new ArrayList<>(selected));
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
        refresh();
    }

    public void setListener(MultiSelectListener<T> listener) {
        this.listener = listener;
    }

    private void refresh() {
        StringBuilder text = new StringBuilder();
        for (T item : selected) text.append(text.length() == 0 ? "" : ", ").append(item);
        setText(text.length() == 0 ? defaultText : text);
    }

    private void showDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_multiselect_searchable);
        EditText search = dialog.findViewById(R.id.etSearch);
        ListView list = dialog.findViewById(R.id.resultListView);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<T> shown = new ArrayList<>(items);
        // Ticks change this copy, so closing the dialog without Select leaves the choice
        // untouched.
        Set<T> picked = new LinkedHashSet<>(selected);
        ArrayAdapter<T> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, shown);
        list.setAdapter(adapter);
        // Re-applies the ticks by item after the filtered list changes, because list positions
        // then point at different items.
        Runnable check = () -> {
            for (int i = 0; i < shown.size(); i++) list.setItemChecked(i, picked.contains(shown.get(i)));
        };
        check.run();
        list.setOnItemClickListener((parent, view, position, id) -> {
            T item = shown.get(position);
            if (list.isItemChecked(position)) picked.add(item); else picked.remove(item);
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.clear();
                for (T item : items) {
                    // Case-insensitive substring match on the trimmed query. An empty query shows
                    // all items, and typing ab keeps Abc.
                    if (item.toString().toLowerCase().contains(s.toString().trim().toLowerCase())) shown.add(item);
                }
                adapter.notifyDataSetChanged();
                check.run();
            }
        });
        dialog.findViewById(R.id.btnSelect).setOnClickListener(v -> {
            dialog.dismiss();
            setSelectedItems(new ArrayList<>(picked));
        });
        dialog.show();
    }
}
