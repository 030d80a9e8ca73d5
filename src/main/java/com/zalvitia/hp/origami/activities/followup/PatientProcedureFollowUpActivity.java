/*
 * Configures SectionActivity for the follow-up procedure screen, including caption fields for two
 * images.
 */
package com.zalvitia.hp.origami.activities.followup;

import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.Modals.patient_followUp.FollowUpProcedurePojo;
import com.zalvitia.hp.origami.activities.history.SectionActivity;

/** The procedure section of a follow-up, with up to two images. */
public class PatientProcedureFollowUpActivity extends SectionActivity {
    /**
     * Five pairs of id and field name follow. Here the date field is named date, while the
     * follow-up history section names it followUpDate.
     */
    public PatientProcedureFollowUpActivity() {
        super(R.layout.activity_patient_procedure_followup, "patient_procedure_followup", FollowUpProcedurePojo.class,
                R.id.etDate, "date",
                R.id.etProcedureName, "name",
                R.id.etProcedureNotes, "notes",
                R.id.etImageCaptionOne, "imageOneFileCaption",
                R.id.etImageCaptionTwo, "imageTwoFileCaption");
    }
}
