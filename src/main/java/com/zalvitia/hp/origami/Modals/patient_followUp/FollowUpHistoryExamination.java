/*
 * Holds a follow-up's date, interim complaints, examination findings and adverse events, all as
 * strings. PatientFollowUpPojo passes it through PatientRecords.toJson to build its
 * historyExamination entry, and toString prints the same JSON.
 */
package com.zalvitia.hp.origami.Modals.patient_followUp;

import java.io.Serializable;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientRecords;

/** The history and examination section of a follow-up. */
public class FollowUpHistoryExamination implements Serializable {
    private String followUpDate;
    private String interinComplaints_Symptoms;
    private String noteworthyExaminationFindings;
    private String adverseEventsAftertt;

    public String getFollowUpDate() { return followUpDate; }
    public void setFollowUpDate(String followUpDate) { this.followUpDate = followUpDate; }
    public String getInterinComplaints_Symptoms() { return interinComplaints_Symptoms; }
    public void setInterinComplaints_Symptoms(String interinComplaints_Symptoms) { this.interinComplaints_Symptoms = interinComplaints_Symptoms; }
    public String getNoteworthyExaminationFindings() { return noteworthyExaminationFindings; }
    public void setNoteworthyExaminationFindings(String noteworthyExaminationFindings) { this.noteworthyExaminationFindings = noteworthyExaminationFindings; }
    public String getAdverseEventsAftertt() { return adverseEventsAftertt; }
    public void setAdverseEventsAftertt(String adverseEventsAftertt) { this.adverseEventsAftertt = adverseEventsAftertt; }

    /**
     * toString uses the same PatientRecords.toJson that the saved follow-up uses, so the logged
     * text matches the saved section. That helper decides the keys.
     */
    @Override
    public String toString() { return PatientRecords.toJson(this).toString(); }
}
