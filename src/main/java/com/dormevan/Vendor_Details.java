/*
 * Validates an amount typed on the vendor screen. An empty entry marks the field "required"; any
 * other text is kept in the static sendamt and Activity_VendorList is opened, where sendamt()
 * hands the amount back.
 */
package com.dormevan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

public class Vendor_Details extends AppCompatActivity {
    EditText amount;
    public static String sendamt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_details);
        amount = (EditText) findViewById(R.id.amount);
    }

    public void submit(View v) {
        // The text is stored before the emptiness check, so sendamt holds even an empty entry
        // after a refused submit.
        sendamt = amount.getText().toString();
        if (sendamt.length() == 0) {
            amount.setError("required");
        } else {
            startActivity(new Intent(Vendor_Details.this, Activity_VendorList.class));
        }
    }

    public static String sendamt() {
        return sendamt;
    }
}
