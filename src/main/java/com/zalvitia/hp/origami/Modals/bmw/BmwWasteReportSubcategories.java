/*
 * One waste subcategory and its quantity. The quantity is a boxed Double, so it can be null, and
 * toString then prints null. A set quantity prints like "sharps=1.5".
 */
package com.zalvitia.hp.origami.Modals.bmw;

import java.io.Serializable;

/** One subcategory line of a waste report. */
public class BmwWasteReportSubcategories implements Serializable {
    private String subcategory;
    private Double quantity;

    public String getSubcategory() { return subcategory; }
    public void setSubcategory(String subcategory) { this.subcategory = subcategory; }
    public Double getQuantity() { return quantity; }
    public void setQuantity(Double quantity) { this.quantity = quantity; }

    @Override
    public String toString() { return subcategory + "=" + quantity; }
}
