/*
 * Serializable entry for one waste category in a report: its total quantity, its category name and
 * its list of subcategory entries. The values are stored exactly as set.
 */
package com.zalvitia.hp.origami.Modals.bmw;

import java.io.Serializable;
import java.util.List;

public class BmwWasteReport implements Serializable {
    /**
     * A nullable Double, stored as given. Nothing here works it out from, or checks it against,
     * the subcategory entries.
     */
    private Double total_quantity;
    private String category;
    private List<BmwWasteReportSubcategories> subcategories;

    public Double getTotal_quantity() {
        return total_quantity;
    }

    public void setTotal_quantity(Double total_quantity) {
        this.total_quantity = total_quantity;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<BmwWasteReportSubcategories> getSubcategories() {
        return subcategories;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getSubcategories.
     */
    public void setSubcategories(List<BmwWasteReportSubcategories> subcategories) {
        this.subcategories = subcategories;
    }

    /**
     * Each subcategory entry is printed through the list's own toString.
     */
    @Override
    public String toString() {
        return "BmwWasteReport{" +
                "total_quantity=" + total_quantity +
                ", category='" + category + '\'' +
                ", subcategories=" + subcategories +
                '}';
    }
}
