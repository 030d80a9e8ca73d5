/*
 * A gender with an id and a name. It is Serializable so it can be carried inside a serialized
 * PatientsGeneric, and toString gives the name that a spinner shows.
 */
package com.zalvitia.hp.origami.Modals;

import java.io.Serializable;

/** A gender as the backend lists it. */
public class GenderPojo implements Serializable {
    private int genderId;
    private String genderName;

    public int getGenderId() { return genderId; }
    public void setGenderId(int genderId) { this.genderId = genderId; }
    public String getGenderName() { return genderName; }
    public void setGenderName(String genderName) { this.genderName = genderName; }

    @Override
    public String toString() { return genderName; }
}
