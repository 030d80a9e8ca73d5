/*
 * Holds a follow-up's noteworthy investigation results, treatment and remarks as strings.
 * PatientFollowUpPojo places them under the treatment key through PatientRecords.toJson.
 */
package com.zalvitia.hp.origami.Modals.patient_followUp;

import java.io.Serializable;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientRecords;

/** The treatment section of a follow-up. */
public class FollowUpTreatmentPojo implements Serializable {
    private String noteworthyInvestigationResults;
    private String treatment;
    private String remarks;

    public String getNoteworthyInvestigationResults() { return noteworthyInvestigationResults; }
    public void setNoteworthyInvestigationResults(String noteworthyInvestigationResults) { this.noteworthyInvestigationResults = noteworthyInvestigationResults; }
    public String getTreatment() { return treatment; }
    public void setTreatment(String treatment) { this.treatment = treatment; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }

    /**
     * toString returns the JSON text from PatientRecords.toJson, so the printed form matches the
     * saved section.
     */
    @Override
    public String toString() { return PatientRecords.toJson(this).toString(); }
}
