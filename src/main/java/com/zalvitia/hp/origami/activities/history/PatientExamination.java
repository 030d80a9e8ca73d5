package com.zalvitia.hp.origami.activities.history; public class PatientExamination extends androidx.appcompat.app.AppCompatActivity {}
