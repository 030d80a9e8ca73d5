/*
 * Keeps one shared medical record in memory and turns it into one JSON object and back. The record
 * is made of a patient id, a follow-up date, tags and four section objects. Callers fill the
 * sections through the setters and read getFullJson, which nests each section under its own key.
 * toJson and fromJson copy a section's String fields by reflection, keyed by field name. The
 * record persists between uses, so clear must be called before another record is started.
 */
package com.zalvitia.hp.origami.Modals.patient_medicalhistory;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The medical record being edited or shown (one at a time): its four sections, the follow-up
 * date, the tags and the patient. getFullJson() is what is saved and what JsonParse reads back.
 */
public class PatientRecords {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same fields.
     */
    private static final PatientRecords instance = new PatientRecords();

    private String patientId;
    private String followUpDate;
    private String tags;
    private PatientHistoryPojo patientHistoryPojo;
    private PatientExaminationPojo patientExaminationPojo;
    private PatientDiagnosisPojo patientDiagnosis;
    private PatientProcedurePojo patientProcedurePojo;

    private PatientRecords() {
    }

    public static PatientRecords getInstance() {
        return instance;
    }

    /**
     * Resets all seven fields to null. Afterwards getFullJson gives the four sections as empty
     * objects and has no patientId, followUpDate or tags keys, because org.json drops a key that
     * is put with a null value.
     */
    public void clear() {
        patientId = null;
        followUpDate = null;
        tags = null;
        patientHistoryPojo = null;
        patientExaminationPojo = null;
        patientDiagnosis = null;
        patientProcedurePojo = null;
    }

    public String getPatientId() { return patientId; }
    public void setPatientId(String patientId) { this.patientId = patientId; }
    public String getFollowUpDate() { return followUpDate; }
    public void setFollowUpDate(String followUpDate) { this.followUpDate = followUpDate; }
    public String getTags() { return tags; }
    public void setTags(String tags) { this.tags = tags; }
    public PatientHistoryPojo getPatientHistoryPojo() { return patientHistoryPojo; }
    public void setPatientHistoryPojo(PatientHistoryPojo pojo) { this.patientHistoryPojo = pojo; }
    public PatientExaminationPojo getPatientExaminationPojo() { return patientExaminationPojo; }
    public void setPatientExaminationPojo(PatientExaminationPojo pojo) { this.patientExaminationPojo = pojo; }
    public PatientDiagnosisPojo getPatientDiagnosis() { return patientDiagnosis; }
    public void setPatientDiagnosis(PatientDiagnosisPojo pojo) { this.patientDiagnosis = pojo; }
    public PatientProcedurePojo getPatientProcedurePojo() { return patientProcedurePojo; }
    public void setPatientProcedurePojo(PatientProcedurePojo pojo) { this.patientProcedurePojo = pojo; }

    public JSONObject getHistoryJson() { return toJson(patientHistoryPojo); }
    public JSONObject getExaminationJson() { return toJson(patientExaminationPojo); }
    public JSONObject getDiagnosisJson() { return toJson(patientDiagnosis); }
    public JSONObject getProcedureHistoryJson() { return toJson(patientProcedurePojo); }

    public JSONObject getFullJson() {
        try {
            return new JSONObject().put("patientId", patientId).put("followUpDate", followUpDate)
                    .put("tags", tags).put("history", getHistoryJson()).put("examination", getExaminationJson())
                    .put("diagnosis", getDiagnosisJson()).put("procedure", getProcedureHistoryJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The String fields of a section as JSON under their own names; an absent section is {}. */
    public static JSONObject toJson(Object section) {
        JSONObject json = new JSONObject();
        if (section == null) return json;
        try {
            // Only fields declared by the section's own class are read, not inherited ones, and
            // the JVM does not fix their order.
            for (Field field : section.getClass().getDeclaredFields()) {
                // Static fields, such as a serialVersionUID, are skipped so that only record data
                // is written.
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                // A null field value drops the key, which fromJson then treats as unset and leaves
                // null.
                json.put(field.getName(), field.get(section));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** The inverse of toJson; an absent or empty object gives null. */
    public static <T> T fromJson(JSONObject json, Class<T> type) {
        // Returning null for {} makes the round trip exact: an absent section becomes {} in toJson
        // and null again here.
        if (json == null || json.length() == 0) return null;
        try {
            // Needs a no-argument constructor; the four section classes rely on their implicit
            // one.
            T section = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName()) || json.isNull(field.getName())) continue;
                field.setAccessible(true);
                // Every field is set from getString, so a field of any type other than String
                // fails here and comes out as an IllegalStateException.
                field.set(section, json.getString(field.getName()));
            }
            return section;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
