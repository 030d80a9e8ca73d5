package com.zalvitia.hp.origami.activities.history; public class PatientPRocedure extends androidx.appcompat.app.AppCompatActivity {}
