package com.zalvitia.hp.origami.activities.biomedical.activity; public class DailyWasteGeneratedActivity extends androidx.appcompat.app.AppCompatActivity {}
