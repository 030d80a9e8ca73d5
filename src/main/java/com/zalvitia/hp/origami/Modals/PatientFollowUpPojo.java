/*
 * Serializable holder for one patient follow-up: the consultation, follow-up and patient ids, the
 * patient's name and four date values kept as plain text. The setters store values as given, with
 * no checking or parsing, so the Integer ids may be null and the date strings may be in any form.
 * toString prints every field for logging.
 */
package com.zalvitia.hp.origami.Modals;

import java.io.Serializable;

public class PatientFollowUpPojo implements Serializable {
    /**
     * Boxed Integer ids can stay null when a value is absent, unlike int, which would default to
     * 0.
     */
    private Integer doctorConsultationId;
    private Integer patientFollowUpId;
    private Integer patientId;
    private String patientName;
    /**
     * followUpDate and dateOfFollowUp are set on their own, and nothing here keeps the two equal
     * or in the same format.
     */
    private String followUpDate;
    private String dateOfFollowUp;
    /**
     * createdDate and createdAt are likewise separate strings with no link between them.
     */
    private String createdDate;
    private String createdAt;

    public Integer getDoctorConsultationId() {
        return doctorConsultationId;
    }

    public void setDoctorConsultationId(Integer doctorConsultationId) {
        this.doctorConsultationId = doctorConsultationId;
    }

    public Integer getPatientFollowUpId() {
        return patientFollowUpId;
    }

    public void setPatientFollowUpId(Integer patientFollowUpId) {
        this.patientFollowUpId = patientFollowUpId;
    }

    public Integer getPatientId() {
        return patientId;
    }

    public void setPatientId(Integer patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getFollowUpDate() {
        return followUpDate;
    }

    public void setFollowUpDate(String followUpDate) {
        this.followUpDate = followUpDate;
    }

    public String getDateOfFollowUp() {
        return dateOfFollowUp;
    }

    public void setDateOfFollowUp(String dateOfFollowUp) {
        this.dateOfFollowUp = dateOfFollowUp;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * String fields are wrapped in single quotes and the ids are not, so a null id prints as null
     * and a null name prints as 'null'.
     */
    @Override
    public String toString() {
        return "PatientFollowUpPojo{" +
                "doctorConsultationId=" + doctorConsultationId +
                ", patientFollowUpId=" + patientFollowUpId +
                ", patientId=" + patientId +
                ", patientName='" + patientName + '\'' +
                ", followUpDate='" + followUpDate + '\'' +
                ", dateOfFollowUp='" + dateOfFollowUp + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", createdAt='" + createdAt + '\'' +
                '}';
    }
}
