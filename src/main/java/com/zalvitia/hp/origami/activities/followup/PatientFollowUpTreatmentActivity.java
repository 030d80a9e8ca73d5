package com.zalvitia.hp.origami.activities.followup; public class PatientFollowUpTreatmentActivity extends androidx.appcompat.app.AppCompatActivity {}
