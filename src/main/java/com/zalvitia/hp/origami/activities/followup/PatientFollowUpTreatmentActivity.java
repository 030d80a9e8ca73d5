/*
 * Configures SectionActivity for the follow-up treatment screen and adds nothing else.
 */
package com.zalvitia.hp.origami.activities.followup;

import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.Modals.patient_followUp.FollowUpTreatmentPojo;
import com.zalvitia.hp.origami.activities.history.SectionActivity;

/** The treatment section of a follow-up. */
public class PatientFollowUpTreatmentActivity extends SectionActivity {
    /**
     * Three pairs of input id and field name follow the layout, key and FollowUpTreatmentPojo. Ids
     * and names alternate, so they are added or removed together.
     */
    public PatientFollowUpTreatmentActivity() {
        super(R.layout.activity_patient_followup_treatment, "patient_history_follow_up_treatment", FollowUpTreatmentPojo.class,
                R.id.etnoteworthyInvestigationResults, "noteworthyInvestigationResults",
                R.id.etTratment, "treatment",
                R.id.etRemarks, "remarks");
    }
}
