/*
 * Shows a list of label and value pairs in a RecyclerView: the constructor takes the pairs,
 * onCreateViewHolder inflates an item_localized row and keeps its two TextViews in a Holder, and
 * onBindViewHolder writes the pair at each position into them.
 */
package com.zalvitia.hp.origami.activities.abha.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitia.hp.origami.R;

import java.util.List;

/** Label and value rows of the profile in the holder's language. */
public class LocalizedAdapter extends RecyclerView.Adapter<LocalizedAdapter.Holder> {
    /**
     * Kept as passed in, with no copy. If the caller later changes the list, the adapter must be
     * notified before the screen shows the change.
     */
    private final List<Pair<String, String>> rows;

    public LocalizedAdapter(List<Pair<String, String>> rows) {
        this.rows = rows;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_localized, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // first goes to the label and second to the value, so the pair ("Gender", "F") shows
        // Gender beside F.
        holder.label.setText(rows.get(position).first);
        holder.value.setText(rows.get(position).second);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView value;

        Holder(View view) {
            super(view);
            label = view.findViewById(R.id.tvLabel);
            value = view.findViewById(R.id.tvValue);
        }
    }
}
