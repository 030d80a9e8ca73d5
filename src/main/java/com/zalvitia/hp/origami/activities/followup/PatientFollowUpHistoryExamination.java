package com.zalvitia.hp.origami.activities.followup; public class PatientFollowUpHistoryExamination extends androidx.appcompat.app.AppCompatActivity {}
