/*
 * Defines the follow-up history and examination screen purely through the configuration it hands
 * to SectionActivity, with no behaviour of its own.
 */
package com.zalvitia.hp.origami.activities.followup;

import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.Modals.patient_followUp.FollowUpHistoryExamination;
import com.zalvitia.hp.origami.activities.history.SectionActivity;

/** The history and examination section of a follow-up. */
public class PatientFollowUpHistoryExamination extends SectionActivity {
    /**
     * After the layout, the key and the model class come pairs of input id and field name, so
     * adding a field means adding one id and one String side by side.
     */
    public PatientFollowUpHistoryExamination() {
        super(R.layout.activity_patient_history_examination_followup, "patient_history_follow_up", FollowUpHistoryExamination.class,
                R.id.etDate, "followUpDate",
                R.id.etComplaintsSymptoms, "interinComplaints_Symptoms",
                R.id.etNoteworthyExaminationFinding, "noteworthyExaminationFindings",
                R.id.etadverseEventsAftertt, "adverseEventsAftertt");
    }
}
