/*
 * Configures SectionActivity for the diagnosis part of a medical record, adding nothing else.
 */
package com.zalvitia.hp.origami.activities.history;

import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientDiagnosisPojo;

/** The diagnosis section of a medical record, with up to two images. */
public class PatientDiagnosis extends SectionActivity {
    /**
     * Five pairs of id and field name follow. etInvestigationResults maps to
     * noteworthyInvestigationResults, the same name the follow-up treatment section uses.
     */
    public PatientDiagnosis() {
        super(R.layout.activity_patient_diagnosis, "patient_diagnosis", PatientDiagnosisPojo.class,
                R.id.etDiagnosis, "diagnosis",
                R.id.etTreatment, "treatment",
                R.id.etInvestigationResults, "noteworthyInvestigationResults",
                R.id.etImageCaptionOne, "imageOneFileCaption",
                R.id.etImageCaptionTwo, "imageTwoFileCaption");
    }
}
