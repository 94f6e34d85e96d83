package com.jalmelio.SamajSetu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Event screen opened by SearchActivity's Event button. Like every screen it takes the
 * globalClientName and globalClientId extras and shows the organisation's name and logo.
 * UpdateEvent and WishesNMessages show the same header.
 */
public class AddEvent extends AppCompatActivity {

    private ImageView imageView;
    public TextView orgName;
    public String gcn, gci, url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_header);
        Bundle extras = getIntent().getExtras();
        gcn = extras.get("globalClientName").toString();
        gci = extras.get("globalClientId").toString();
        imageView = findViewById(R.id.imageView1);
        url = "https://appmaker.example/wp-content/uploads/2019/03/"+gci+".png";
        new AsyncTaskLoadImage(imageView).execute(url);
        orgName = findViewById(R.id.headingText);
        orgName.setText(gcn);
    }
}
