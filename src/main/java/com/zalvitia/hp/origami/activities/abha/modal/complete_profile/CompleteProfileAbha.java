/*
 * Holds the full profile of an ABHA holder in getter and setter fields, Serializable so it can be
 * passed whole. The part in the holder's own language sits in a nested LocalizedDetails, which is
 * also Serializable, as serializing this class requires.
 */
package com.zalvitia.hp.origami.activities.abha.modal.complete_profile;

import java.io.Serializable;

/** The full ABHA profile. */
public class CompleteProfileAbha implements Serializable {
    private String name;
    private String verificationStatus;
    private String gender;
    /**
     * Spelled ABHANumber here and in its accessors, unlike abhaNumber in ABHAProfile.
     */
    private String ABHANumber;
    private String preferredAbhaAddress;
    private String mobile;
    private String address;
    /**
     * The birth date arrives as three separate Strings, unlike the single dob of ABHAProfile. To
     * show a date they must be joined, for example day 5, month 3 and year 1990 become 5/3/1990.
     */
    private String dayOfBirth;
    private String monthOfBirth;
    private String yearOfBirth;
    /**
     * The profile photo and the KYC photo are kept apart, both held as text.
     */
    private String profilePhoto;
    private String kycPhoto;
    /**
     * Null until set, so check for null before reading the name, gender or labels from it.
     */
    private LocalizedDetails localizedDetails;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getVerificationStatus() { return verificationStatus; }
    public void setVerificationStatus(String verificationStatus) { this.verificationStatus = verificationStatus; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getABHANumber() { return ABHANumber; }
    public void setABHANumber(String ABHANumber) { this.ABHANumber = ABHANumber; }
    public String getPreferredAbhaAddress() { return preferredAbhaAddress; }
    public void setPreferredAbhaAddress(String preferredAbhaAddress) { this.preferredAbhaAddress = preferredAbhaAddress; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getDayOfBirth() { return dayOfBirth; }
    public void setDayOfBirth(String dayOfBirth) { this.dayOfBirth = dayOfBirth; }
    public String getMonthOfBirth() { return monthOfBirth; }
    public void setMonthOfBirth(String monthOfBirth) { this.monthOfBirth = monthOfBirth; }
    public String getYearOfBirth() { return yearOfBirth; }
    public void setYearOfBirth(String yearOfBirth) { this.yearOfBirth = yearOfBirth; }
    public String getProfilePhoto() { return profilePhoto; }
    public void setProfilePhoto(String profilePhoto) { this.profilePhoto = profilePhoto; }
    public String getKycPhoto() { return kycPhoto; }
    public void setKycPhoto(String kycPhoto) { this.kycPhoto = kycPhoto; }
    public LocalizedDetails getLocalizedDetails() { return localizedDetails; }
    public void setLocalizedDetails(LocalizedDetails localizedDetails) { this.localizedDetails = localizedDetails; }
}
