/*
 * Screen that only shows the offer layout; it loads no data and handles no input.
 */
package com.dormevan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Activity_Offer extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer);
    }





}
