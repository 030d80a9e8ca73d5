/*
 * Presents a list of TagsPojo as adapter rows, each labelled with the tag name. The list is stored
 * by reference rather than copied, so the count and the rows follow whatever that list holds.
 */
package com.zalvitia.hp.origami.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvitia.hp.origami.Modals.TagsPojo;
import com.zalvitia.hp.origami.R;

import java.util.List;

/** The clinic's tags as rows of a list. */
public class TagsListAdapter extends BaseAdapter {
    private final Context context;
    private final List<TagsPojo> tags;

    public TagsListAdapter(Context context, List<TagsPojo> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getCount() { return tags.size(); }

    @Override
    public TagsPojo getItem(int position) { return tags.get(position); }

    /**
     * The position serves as the id, so an item's id changes if the list is reordered.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a view is inflated only when no old one is handed in. The text is set
        // on every call, so a reused row never keeps an earlier tag name.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tag_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tagName)).setText(tags.get(position).getTagName());
        return convertView;
    }
}
