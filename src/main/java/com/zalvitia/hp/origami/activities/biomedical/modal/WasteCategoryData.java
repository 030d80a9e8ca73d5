package com.zalvitia.hp.origami.activities.biomedical.modal;

import java.io.Serializable;

import java.util.List;

/** One colour's share of a day's waste log: its entries, their count and grams. */
public class WasteCategoryData implements Serializable {
    private List<BmwLogEntryResponse> items;
    private int count;
    private double totalQuantity;

    public List<BmwLogEntryResponse> getItems() { return items; }
    public void setItems(List<BmwLogEntryResponse> items) { this.items = items; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public double getTotalQuantity() { return totalQuantity; }
    public void setTotalQuantity(double totalQuantity) { this.totalQuantity = totalQuantity; }
}
