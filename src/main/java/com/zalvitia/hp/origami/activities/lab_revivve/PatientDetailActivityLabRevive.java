package com.zalvitia.hp.origami.activities.lab_revivve; public class PatientDetailActivityLabRevive extends androidx.appcompat.app.AppCompatActivity {}
