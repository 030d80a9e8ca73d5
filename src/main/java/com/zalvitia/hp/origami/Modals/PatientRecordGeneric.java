/*
 * Holds a patient's registration details, all as strings, and turns them into a JSONObject for
 * saving. The fields are set one by one through setters with no checks. getJsonToSave then copies
 * eleven of the twelve fields into a fresh JSON object, renaming some keys on the way. patientId
 * is the one field left out of that object, though toString includes it.
 */
package com.zalvitia.hp.origami.Modals;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class PatientRecordGeneric implements Serializable {
    private String firstName;
    private String gender;
    private String patientAge;
    /**
     * The age's unit, kept apart from patientAge. Both are free text, and nothing checks that they
     * fit together.
     */
    private String patientAgeType;
    private String patientMobile;
    private String patientCareOf;
    private String emergencyContactNo;
    private String bloodGroupType;
    private String address;
    private String email;
    private String hospitalRegNo;
    /**
     * Kept for lookups and printing only. getJsonToSave never writes it.
     */
    private String patientId;

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public String getPatientAgeType() {
        return patientAgeType;
    }

    public void setPatientAgeType(String patientAgeType) {
        this.patientAgeType = patientAgeType;
    }

    public String getPatientMobile() {
        return patientMobile;
    }

    public void setPatientMobile(String patientMobile) {
        this.patientMobile = patientMobile;
    }

    public String getPatientCareOf() {
        return patientCareOf;
    }

    public void setPatientCareOf(String patientCareOf) {
        this.patientCareOf = patientCareOf;
    }

    public String getEmergencyContactNo() {
        return emergencyContactNo;
    }

    public void setEmergencyContactNo(String emergencyContactNo) {
        this.emergencyContactNo = emergencyContactNo;
    }


    public String getBloodGroupType() {
        return bloodGroupType;
    }

    public void setBloodGroupType(String bloodGroupType) {
        this.bloodGroupType = bloodGroupType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHospitalRegNo() {
        return hospitalRegNo;
    }

    public void setHospitalRegNo(String hospitalRegNo) {
        this.hospitalRegNo = hospitalRegNo;
    }

    /**
     * Builds a new object on each call. Several keys differ from the field names: firstName goes
     * to "patientName", emergencyContactNo to "emergencyContact", bloodGroupType to "bloodGroup"
     * and patientCareOf to "careOf". With org.json, putting a null value removes that key, so a
     * field that was never set is left out of the JSON instead of being written as null.
     */
    public JSONObject getJsonToSave() {

        JSONObject json = new JSONObject();
        // The puts share one try, so if one of them fails, the keys already added stay and the
        // rest are skipped.
        try {
            json.put("patientName",firstName);
            json.put("gender",gender);
            json.put("patientAge",patientAge);
            json.put("patientAgeType",patientAgeType);
            json.put("patientMobile",patientMobile);
            json.put("emergencyContact",emergencyContactNo);
            json.put("email",email);
            json.put("address",address);
            json.put("bloodGroup",bloodGroupType);
            json.put("hospitalRegNo",hospitalRegNo);
            json.put("careOf",patientCareOf);

        } catch (Exception e) {
            // The error is only logged and the object is still returned below, so callers cannot
            // tell a partly filled object from a full one.
            Log.e("PatientRecord", "JsonToSave Issue: "+e.getMessage());
        }

        return json;
    }

    /**
     * Unlike the JSON, this text includes patientId, with every value in single quotes and null
     * printing as 'null'.
     */
    @Override
    public String toString() {
        return "PatientRecordGeneric{" +
                "firstName='" + firstName + '\'' +
                ", gender='" + gender + '\'' +
                ", patientAge='" + patientAge + '\'' +
                ", patientAgeType='" + patientAgeType + '\'' +
                ", patientMobile='" + patientMobile + '\'' +
                ", patientCareOf='" + patientCareOf + '\'' +
                ", emergencyContactNo='" + emergencyContactNo + '\'' +
                ", bloodGroupType='" + bloodGroupType + '\'' +
                ", address='" + address + '\'' +
                ", email='" + email + '\'' +
                ", hospitalRegNo='" + hospitalRegNo + '\'' +
                ", patientId='" + patientId + '\'' +
                '}';
    }
}
