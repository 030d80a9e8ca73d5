/*
 * Shows a static information screen: it renders a string resource as HTML in the description view
 * and closes itself when the back card is tapped.
 */
package com.zalvitia.hp.origami;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

public class AboutUs extends AppCompatActivity {


    CardView backCard;
    TextView aboutUsTV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        backCard = findViewById(R.id.backCard);

        backCard.setOnClickListener(view -> finish());

        aboutUsTV = findViewById(R.id.tvAboutUsDescription);

        // Html.fromHtml turns the markup in the string resource into styled text.
        aboutUsTV.setText(Html.fromHtml(getString(R.string.more_info)));
    }
}
