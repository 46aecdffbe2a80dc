/*
 * Screen for the need-cash layout; its submit click handler opens Vendor_Details without reading
 * any form input or passing extras.
 */
package com.dormevan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class Activity_Need_Cash extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_cash);

    }

    public void submit(View v){
        Intent i = new Intent(Activity_Need_Cash.this, Vendor_Details.class);
        startActivity(i);
    }
}
