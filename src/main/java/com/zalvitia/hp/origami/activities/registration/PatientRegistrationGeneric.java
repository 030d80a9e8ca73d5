package com.zalvitia.hp.origami.activities.registration;

import android.content.Intent;

import com.zalvitia.hp.origami.activities.history.PatientDetailActivity;
import com.zalvitia.hp.origami.activities.opd.PatientRegistrationGenericOPD;

/**
 * Registers a patient (sub module 46) as the OPD registration does; after the save, Yes opens the
 * patient's medical history.
 */
public class PatientRegistrationGeneric extends PatientRegistrationGenericOPD {
    @Override
    protected String proceedQuestion() {
        return "Do you want to proceed to enter the Patient Medical History ?";
    }

    @Override
    protected Intent proceedIntent() {
        return new Intent(this, PatientDetailActivity.class).putExtra("screen_tag", "AddHistory");
    }
}
