/*
 * Keeps one shared follow-up across screens. getInstance always returns the same object; screens
 * set the patient, next date, tags and the three section objects, and getFullJsonFollowup
 * assembles them into a single JSON object. Nothing resets the object between uses except clear(),
 * so a new follow-up starts empty only after clear() has run.
 */
package com.zalvitia.hp.origami.Modals.patient_followUp;

import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientRecords;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The follow-up being edited or shown (one at a time): its three sections, the next follow-up
 * date, the tags and the patient. getFullJsonFollowup() is what is saved and read back.
 */
public class PatientFollowUpPojo {
    /**
     * The instance is created when the class loads, and the private constructor keeps it the only
     * one.
     */
    private static final PatientFollowUpPojo instance = new PatientFollowUpPojo();

    private String patientId;
    private String nextFollowUpDate;
    private String tags;
    private FollowUpHistoryExamination followUpHistoryExamination;
    private FollowUpTreatmentPojo followUpTreatmentPojo;
    private FollowUpProcedurePojo followUpProcedurePojo;

    private PatientFollowUpPojo() {
    }

    public static PatientFollowUpPojo getInstance() {
        return instance;
    }

    /**
     * This drops the references to the section objects rather than emptying them, so a screen that
     * still holds an old section keeps its values.
     */
    public void clear() {
        patientId = null;
        nextFollowUpDate = null;
        tags = null;
        followUpHistoryExamination = null;
        followUpTreatmentPojo = null;
        followUpProcedurePojo = null;
    }

    public String getPatientId() { return patientId; }
    public void setPatientId(String patientId) { this.patientId = patientId; }
    public String getNextFollowUpDate() { return nextFollowUpDate; }
    public void setNextFollowUpDate(String nextFollowUpDate) { this.nextFollowUpDate = nextFollowUpDate; }
    public String getTags() { return tags; }
    public void setTags(String tags) { this.tags = tags; }
    public FollowUpHistoryExamination getFollowUpHistoryExamination() { return followUpHistoryExamination; }
    public void setFollowUpHistoryExamination(FollowUpHistoryExamination pojo) { this.followUpHistoryExamination = pojo; }
    public FollowUpTreatmentPojo getFollowUpTreatmentPojo() { return followUpTreatmentPojo; }
    public void setFollowUpTreatmentPojo(FollowUpTreatmentPojo pojo) { this.followUpTreatmentPojo = pojo; }
    public FollowUpProcedurePojo getFollowUpProcedurePojo() { return followUpProcedurePojo; }
    public void setFollowUpProcedurePojo(FollowUpProcedurePojo pojo) { this.followUpProcedurePojo = pojo; }

    public JSONObject getFullJsonFollowup() {
        try {
            // The keys are patientId, nextFollowUpDate, tags, historyExamination, treatment and
            // procedure. A null top-level value makes put remove that key. Each section goes
            // through PatientRecords.toJson even when it is null, so that helper decides what an
            // unset section becomes.
            return new JSONObject().put("patientId", patientId).put("nextFollowUpDate", nextFollowUpDate)
                    .put("tags", tags).put("historyExamination", PatientRecords.toJson(followUpHistoryExamination))
                    .put("treatment", PatientRecords.toJson(followUpTreatmentPojo))
                    .put("procedure", PatientRecords.toJson(followUpProcedurePojo));
        } catch (JSONException e) {
            // put declares JSONException, so it is rethrown here as an unchecked exception and
            // callers need no handling of their own.
            throw new IllegalStateException(e);
        }
    }
}
