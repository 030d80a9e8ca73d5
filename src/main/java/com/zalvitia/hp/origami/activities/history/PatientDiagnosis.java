package com.zalvitia.hp.origami.activities.history; public class PatientDiagnosis extends androidx.appcompat.app.AppCompatActivity {}
