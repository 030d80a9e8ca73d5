/*
 * Holds the history section of a medical record as plain Strings: the visit date, chief complaint,
 * history of present illness, past medical history and noteworthy details. PatientRecords copies
 * these to and from JSON under the field names.
 */
package com.zalvitia.hp.origami.Modals.patient_medicalhistory;

import java.io.Serializable;

/** The history section of a medical record. */
public class PatientHistoryPojo implements Serializable {
    /**
     * The date is free text; no format is imposed or parsed here.
     */
    private String date;
    private String chiefComplaint;
    private String historyPresentIllness;
    private String pastMedicalHistory;
    private String noteWorthyDetails;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getChiefComplaint() { return chiefComplaint; }
    public void setChiefComplaint(String chiefComplaint) { this.chiefComplaint = chiefComplaint; }
    public String getHistoryPresentIllness() { return historyPresentIllness; }
    public void setHistoryPresentIllness(String historyPresentIllness) { this.historyPresentIllness = historyPresentIllness; }
    public String getPastMedicalHistory() { return pastMedicalHistory; }
    public void setPastMedicalHistory(String pastMedicalHistory) { this.pastMedicalHistory = pastMedicalHistory; }
    public String getNoteWorthyDetails() { return noteWorthyDetails; }
    public void setNoteWorthyDetails(String noteWorthyDetails) { this.noteWorthyDetails = noteWorthyDetails; }
}
