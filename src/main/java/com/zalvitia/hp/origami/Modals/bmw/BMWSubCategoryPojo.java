/*
 * Serializable pair of a biomedical-waste subcategory id and its name. toString returns just the
 * name, so anything that shows the object through toString shows that name alone.
 */
package com.zalvitia.hp.origami.Modals.bmw;

import java.io.Serializable;

public class BMWSubCategoryPojo implements Serializable {

    private Long bmwSubcategoryId;
    private String bmwSubcategoryName;

    public Long getBmwSubcategoryId() {
        return bmwSubcategoryId;
    }

    public void setBmwSubcategoryId(Long bmwSubcategoryId) {
        this.bmwSubcategoryId = bmwSubcategoryId;
    }

    public String getBmwSubcategoryName() {
        return bmwSubcategoryName;
    }

    public void setBmwSubcategoryName(String bmwSubcategoryName) {
        this.bmwSubcategoryName = bmwSubcategoryName;
    }


    /**
     * Returns the name alone, so the id never appears in this text, and a null name is returned as
     * null.
     */
    @Override
    public String toString() {
        return bmwSubcategoryName;
    }
}
