/*
 * Configures SectionActivity for the examination part of a medical record, covering general
 * findings and vital readings.
 */
package com.zalvitia.hp.origami.activities.history;

import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientExaminationPojo;

/** The examination section of a medical record. */
public class PatientExamination extends SectionActivity {
    /**
     * Ten pairs of id and field name follow. Vital readings use names ending in Value, such as
     * pulseValue, while etSpecificExamination uses the same text for its view id and its field
     * name.
     */
    public PatientExamination() {
        super(R.layout.activity_patient_examination, "patient_examination", PatientExaminationPojo.class,
                R.id.etGeneralExamination, "generalExamination",
                R.id.etHeight, "heightValue",
                R.id.etWeight, "weightValue",
                R.id.etBpSystolic, "bpSystolicValue",
                R.id.etBpDiastolic, "bpDiastolicValue",
                R.id.etPulse, "pulseValue",
                R.id.etTemperature, "temperatureValue",
                R.id.etRespiratoryRate, "respiratoryRateValue",
                R.id.etAnyOtherExamination, "anyOtherExamination",
                R.id.etSpecificExamination, "etSpecificExamination");
    }
}
