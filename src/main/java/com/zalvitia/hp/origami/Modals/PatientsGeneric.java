/*
 * Holds one patient's record as plain fields with getters and setters. Serialization requires
 * every referenced object to be Serializable too, which GenderPojo, AgeTypesPojo and BGPojo are.
 * Phone numbers and the creation date are stored as long values, and toString prints only the id,
 * name and mobile number.
 */
package com.zalvitia.hp.origami.Modals;

import java.io.Serializable;

/** A registered patient; it travels between screens as the patient_object extra. */
public class PatientsGeneric implements Serializable {
    private long patientId;
    private String patientName;
    /**
     * The age is text, and its unit lives separately in ageId, e.g. "5" together with an age type
     * whose name is the unit.
     */
    private String patientAge;
    private String careOf;
    /**
     * Numbers are stored as longs, so a leading zero or a plus sign cannot be kept, and an unset
     * number reads as 0.
     */
    private long patientMobile;
    private long emergencyMobile;
    private String address;
    private String email;
    private String hospitalRegNo;
    private boolean active;
    private long createdDate;
    private boolean deleted;
    private GenderPojo gender;
    /**
     * ageId and bgId hold complete AgeTypesPojo and BGPojo objects, not numbers, so either can be
     * null until it is set.
     */
    private AgeTypesPojo ageId;
    private BGPojo bgId;

    public long getPatientId() { return patientId; }
    public void setPatientId(long patientId) { this.patientId = patientId; }
    public String getPatientName() { return patientName; }
    public void setPatientName(String patientName) { this.patientName = patientName; }
    public String getPatientAge() { return patientAge; }
    public void setPatientAge(String patientAge) { this.patientAge = patientAge; }
    public String getCareOf() { return careOf; }
    public void setCareOf(String careOf) { this.careOf = careOf; }
    public long getPatientMobile() { return patientMobile; }
    public void setPatientMobile(long patientMobile) { this.patientMobile = patientMobile; }
    public long getEmergencyMobile() { return emergencyMobile; }
    public void setEmergencyMobile(long emergencyMobile) { this.emergencyMobile = emergencyMobile; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getHospitalRegNo() { return hospitalRegNo; }
    public void setHospitalRegNo(String hospitalRegNo) { this.hospitalRegNo = hospitalRegNo; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public long getCreatedDate() { return createdDate; }
    public void setCreatedDate(long createdDate) { this.createdDate = createdDate; }
    public boolean isDeleted() { return deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }
    public GenderPojo getGender() { return gender; }
    public void setGender(GenderPojo gender) { this.gender = gender; }
    public AgeTypesPojo getAgeId() { return ageId; }
    public void setAgeId(AgeTypesPojo ageId) { this.ageId = ageId; }
    public BGPojo getBgId() { return bgId; }
    public void setBgId(BGPojo bgId) { this.bgId = bgId; }

    @Override
    public String toString() {
        // Only three fields are printed, e.g. PatientsGeneric{patientId=4, patientName='Test',
        // patientMobile=9000000000}.
        return "PatientsGeneric{patientId=" + patientId + ", patientName='" + patientName + "', patientMobile=" + patientMobile + "}";
    }
}
