/*
 * Holds an ABHA holder's profile in plain getter and setter fields. It is Serializable so it can
 * be passed whole, for example inside CreateAbhaResponse, which is also Serializable.
 */
package com.zalvitia.hp.origami.activities.abha.modal;

import java.io.Serializable;
import java.util.List;

/** The profile of an ABHA. */
public class ABHAProfile implements Serializable {
    private String firstName;
    private String lastName;
    private String abhaNumber;
    /**
     * A list, so one holder can carry several PHR addresses. It stays null until setPhrAddress is
     * called, which is not the same as an empty list.
     */
    private List<String> phrAddress;
    private String gender;
    /**
     * Kept as the text it arrived in; nothing here parses or checks its format.
     */
    private String dob;
    private String mobile;
    /**
     * A String, so any image it carries is held as text rather than bytes.
     */
    private String photo;
    /**
     * Free text with no fixed set of values enforced here.
     */
    private String abhaStatus;

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getAbhaNumber() { return abhaNumber; }
    public void setAbhaNumber(String abhaNumber) { this.abhaNumber = abhaNumber; }
    public List<String> getPhrAddress() { return phrAddress; }
    public void setPhrAddress(List<String> phrAddress) { this.phrAddress = phrAddress; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getDob() { return dob; }
    public void setDob(String dob) { this.dob = dob; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getAbhaStatus() { return abhaStatus; }
    public void setAbhaStatus(String abhaStatus) { this.abhaStatus = abhaStatus; }
}
