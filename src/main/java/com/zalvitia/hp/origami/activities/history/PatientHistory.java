/*
 * Configures SectionActivity for the history part of a medical record.
 */
package com.zalvitia.hp.origami.activities.history;

import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientHistoryPojo;

/** The history section of a medical record. */
public class PatientHistory extends SectionActivity {
    /**
     * Five pairs of id and field name follow the layout, key and PatientHistoryPojo.
     * etOtherDetails maps to noteWorthyDetails, so a view id and its field name need not match.
     */
    public PatientHistory() {
        super(R.layout.activity_patient_history, "patient_history", PatientHistoryPojo.class,
                R.id.etDate, "date",
                R.id.etChiefComplaint, "chiefComplaint",
                R.id.etHistoryPresentIllness, "historyPresentIllness",
                R.id.etPastMedicalHistory, "pastMedicalHistory",
                R.id.etOtherDetails, "noteWorthyDetails");
    }
}
