/*
 * Shows the signed-in user's referral code, read from the session's "ref" entry, and lets the user
 * send it as plain text through whichever app they pick in the system chooser.
 */
package com.dormevan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

public class ActivityRefer extends AppCompatActivity {
             String ref;
             Button share;
             TextView code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer);
        share=(Button)findViewById(R.id.share);
        code=(TextView)findViewById(R.id.code);
        SessionManager session=new SessionManager(ActivityRefer.this);
        HashMap<String, String> Cust = session.getUserDetails();
        // The code is kept in a field so the click listener below shares the same value that is
        // displayed; if the session has no "ref" entry it is null and the shared text ends with
        // the word "null".
        ref=Cust.get("ref");
         code.setText(ref);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application.\n\n"+"https://play.google.com/store/apps/details?id=com.dormevan \n\n" + " Your referral code for CoinWallet is : "+ref);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
            }
        });
    }
}
