package com.zalvitia.hp.origami.activities.registration; public class PatientRegistrationGeneric extends androidx.appcompat.app.AppCompatActivity {}
