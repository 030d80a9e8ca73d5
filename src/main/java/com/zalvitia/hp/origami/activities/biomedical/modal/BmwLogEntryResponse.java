/*
 * Holds one entry of a daily log: category and subcategory names, a quantity in grams, disposal
 * details and a creation time, as plain serializable fields with getters, setters and a debug
 * toString.
 */
package com.zalvitia.hp.origami.activities.biomedical.modal;

import java.io.Serializable;

public class BmwLogEntryResponse implements Serializable {

    private Long bmwLogEntriesId;
    private String categoryName;
    private String subcategoryName;
    /**
     * Boxed Double, so it can be null; unboxing the getter's result into a primitive double throws
     * NullPointerException when unset.
     */
    private Double quantityGrams;

    /**
     * Boxed Integer rather than a boolean; like the quantity it may be null, and nothing here
     * limits which values it takes.
     */
    private Integer isDisposed;
    /**
     * Disposal time is kept as text; nothing here parses or checks its format.
     */
    private String disposedAt;
    private String disposalMethod;

    private String createdDate;

    public Long getBmwLogEntriesId() {
        return bmwLogEntriesId;
    }

    public void setBmwLogEntriesId(Long bmwLogEntriesId) {
        this.bmwLogEntriesId = bmwLogEntriesId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSubcategoryName() {
        return subcategoryName;
    }

    public void setSubcategoryName(String subcategoryName) {
        this.subcategoryName = subcategoryName;
    }

    public Double getQuantityGrams() {
        return quantityGrams;
    }

    public void setQuantityGrams(Double quantityGrams) {
        this.quantityGrams = quantityGrams;
    }

    public Integer getIsDisposed() {
        return isDisposed;
    }

    public void setIsDisposed(Integer isDisposed) {
        this.isDisposed = isDisposed;
    }

    public String getDisposedAt() {
        return disposedAt;
    }

    public void setDisposedAt(String disposedAt) {
        this.disposedAt = disposedAt;
    }

    public String getDisposalMethod() {
        return disposalMethod;
    }

    public void setDisposalMethod(String disposalMethod) {
        this.disposalMethod = disposalMethod;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public String toString() {
        // Unlike the name and method fields, disposedAt and createdDate are printed without
        // surrounding quotes.
        return "BmwLogEntryResponse{" +
                "bmwLogEntriesId=" + bmwLogEntriesId +
                ", categoryName='" + categoryName + '\'' +
                ", subcategoryName='" + subcategoryName + '\'' +
                ", quantityGrams=" + quantityGrams +
                ", isDisposed=" + isDisposed +
                ", disposedAt=" + disposedAt +
                ", disposalMethod='" + disposalMethod + '\'' +
                ", createdDate=" + createdDate +
                '}';
    }
}
