/*
 * Holds the examination section of a medical record as plain Strings, from the general examination
 * text through the vital signs to free-text extra and specific findings. PatientRecords.toJson and
 * fromJson copy these fields to and from JSON by reflection, using each field name as the key.
 */
package com.zalvitia.hp.origami.Modals.patient_medicalhistory;

import java.io.Serializable;

/** The examination section of a medical record. */
public class PatientExaminationPojo implements Serializable {
    private String generalExamination;
    /**
     * Vital signs are kept as text, so nothing here checks units, format or range. They must stay
     * String fields, because fromJson sets every field from getString, and a numeric field type
     * would make the reflective set fail with an IllegalStateException.
     */
    private String heightValue;
    private String weightValue;
    /**
     * Blood pressure is split into two fields, systolic and diastolic, and each is saved under its
     * own key.
     */
    private String bpSystolicValue;
    private String bpDiastolicValue;
    private String pulseValue;
    private String temperatureValue;
    private String respiratoryRateValue;
    private String anyOtherExamination;
    private String etSpecificExamination;

    public String getGeneralExamination() { return generalExamination; }
    public void setGeneralExamination(String generalExamination) { this.generalExamination = generalExamination; }
    public String getHeightValue() { return heightValue; }
    public void setHeightValue(String heightValue) { this.heightValue = heightValue; }
    public String getWeightValue() { return weightValue; }
    public void setWeightValue(String weightValue) { this.weightValue = weightValue; }
    public String getBpSystolicValue() { return bpSystolicValue; }
    public void setBpSystolicValue(String bpSystolicValue) { this.bpSystolicValue = bpSystolicValue; }
    public String getBpDiastolicValue() { return bpDiastolicValue; }
    public void setBpDiastolicValue(String bpDiastolicValue) { this.bpDiastolicValue = bpDiastolicValue; }
    public String getPulseValue() { return pulseValue; }
    public void setPulseValue(String pulseValue) { this.pulseValue = pulseValue; }
    public String getTemperatureValue() { return temperatureValue; }
    public void setTemperatureValue(String temperatureValue) { this.temperatureValue = temperatureValue; }
    public String getRespiratoryRateValue() { return respiratoryRateValue; }
    public void setRespiratoryRateValue(String respiratoryRateValue) { this.respiratoryRateValue = respiratoryRateValue; }
    public String getAnyOtherExamination() { return anyOtherExamination; }
    public void setAnyOtherExamination(String anyOtherExamination) { this.anyOtherExamination = anyOtherExamination; }
    public String getEtSpecificExamination() { return etSpecificExamination; }
    public void setEtSpecificExamination(String etSpecificExamination) { this.etSpecificExamination = etSpecificExamination; }
}
