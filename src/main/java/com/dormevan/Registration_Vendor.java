/*
 * Collects a vendor's address, city, pan and adhar values and registers them for the signed-in
 * user. onCreate shows the user's name and mobile from SessionManager, and those same values are
 * sent with the form. reg checks that all four inputs are filled and starts RegAsynck. RegAsynck
 * posts everything to URLS.registrationV on a background thread. When the reply status is "0" or
 * "1", it stores that status with SessionManager_Vendor.createLoginSession and opens
 * MainActivity_Desh.
 */
package com.dormevan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Registration_Vendor extends AppCompatActivity {
    EditText address,city,pancard,adharcard;
    TextView name,mobile;
    String addr,cityName,panNo,adharNo,vendorName,error,mob,uid;
    ProgressDialog pDialog;
    /**
     * The vendor session store, written only when the server returns status "0" or "1".
     */
    SessionManager_Vendor sharedPref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_vendor);
        sharedPref = new SessionManager_Vendor(this);
        address=(EditText)findViewById(R.id.adr);
        city=(EditText)findViewById(R.id.city);
        pancard=(EditText)findViewById(R.id.pancard);
        adharcard=(EditText)findViewById(R.id.adharcard);
        name=(TextView)findViewById(R.id.name);
        mobile=(TextView)findViewById(R.id.mob);
        // Name, mobile and user id come from the session's "emp_name", "mob" and "eid" entries.
        // Name and mobile are shown read-only and are sent unchanged in the request.
        HashMap<String, String> userDetails = new SessionManager(this).getUserDetails();
        vendorName = userDetails.get("emp_name");
        mob = userDetails.get("mob");
        uid = userDetails.get("eid");
        name.setText(vendorName);
        mobile.setText(mob);
    }

    public void reg(View v)
    {
        addr = address.getText().toString();
        cityName = city.getText().toString();

        panNo = pancard.getText().toString();

        adharNo = adharcard.getText().toString();

        // Only the first empty field is flagged on each tap. The request starts only when all four
        // are filled.
        if (addr.length() == 0) {
            address.setError("required");
        }

        else if (cityName.length() == 0) {
            city.setError("required");
        }
        else if (panNo.length() == 0) {
            pancard.setError("required");
        }
        else if (adharNo.length() == 0) {
            adharcard.setError("required");
        }
        else {
             new Registration_Vendor.RegAsynck().execute();
        }
    }

    public class RegAsynck extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Registration_Vendor.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            try {

                // Combines the session values (mobile, uid, name) with the four typed inputs.
                RequestBody body = new FormBody.Builder()
                        .add("mobile", mob)
                        .add("uid", uid)
                        .add("name", vendorName)
                        .add("city", cityName)
                        .add("address", addr)
                        .add("pan", panNo)
                        .add("adhar", adharNo)

                        .build();


                Request.Builder request_builder = new Request.Builder();
                request_builder.url(URLS.registrationV);
                request_builder.post(body);
                Request request = request_builder.build();
                Call call = client.newCall(request);
                final Response response = call.execute();
                String res = response.body().string();
                return res;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            if (pDialog.isShowing())
                pDialog.dismiss();
            try {
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(Registration_Vendor.this, "something went wrong", Toast.LENGTH_LONG).show();

                } else {
                    JSONObject json = new JSONObject(result);
                    JSONArray jArray = json.optJSONArray("result");
                    JSONObject jsonObject1 = jArray.getJSONObject(0);
                    // Statuses "0" and "1" both save the status string and move to the dashboard,
                    // and differ only in the toast. Any other status leaves the user on this
                    // screen without a message.
                    error = jsonObject1.optString("status");
                    if (error.equals("0")) {
                        Toast.makeText(Registration_Vendor.this, "You are already Registered", Toast.LENGTH_LONG).show();
                        sharedPref.createLoginSession(error);
                        Intent i = new Intent(Registration_Vendor.this, MainActivity_Desh.class);
                        startActivity(i);
                        finish();
                    }
                    if (error.equals("1")) {


                        sharedPref.createLoginSession(error);
                        Toast.makeText(Registration_Vendor.this, "Registration Successfully", Toast.LENGTH_LONG).show();
                        Intent i = new Intent(Registration_Vendor.this, MainActivity_Desh.class);
                        startActivity(i);
                        finish();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure here, including a reply without a "result" array, shows the same
                // message as an empty reply.
                Toast.makeText(Registration_Vendor.this, "something went wrong", Toast.LENGTH_LONG).show();
            }
        }

    }
}
