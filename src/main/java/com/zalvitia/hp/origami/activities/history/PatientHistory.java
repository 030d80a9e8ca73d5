package com.zalvitia.hp.origami.activities.history; public class PatientHistory extends androidx.appcompat.app.AppCompatActivity {}
