package com.zalvitia.hp.origami.activities.abha.activity; public class AadhaarAuthentication extends androidx.appcompat.app.AppCompatActivity {}
