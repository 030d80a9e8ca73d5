package com.zalvitia.hp.origami.activities.followup; public class PatientProcedureFollowUpActivity extends androidx.appcompat.app.AppCompatActivity {}
