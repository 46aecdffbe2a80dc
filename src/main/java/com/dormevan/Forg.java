/*
 * Verifies a phone number with a six-digit one-time code and then opens the F_pass screen. On
 * creation it reads the Firebase instance token, turns the app's signing certificate into the tk
 * string, and starts loading a country list from the server into a spinner whose selection sets
 * the dialling code. reg checks the typed number, draws the code and starts SendSms, which posts
 * the number, code, country code and tk. A status of "1" opens popsms, where the typed code is
 * compared with the drawn one. Fields such as phoneNo, OTPSEND, codeget and tk carry state between
 * these steps, so each must be set before the step that reads it.
 */
package com.dormevan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Forg extends AppCompatActivity{


    EditText mobile, phone ,email, name;
    /**
     * tk stays null if the certificate steps throw; phoneNo and OTPSEND are written by reg and
     * read later by SendSms and popsms.
     */
    String phoneNo, tk, dinfo, appid, ftk, emailid, code, nam, mob;
    Button submit;
    JSONObject jsonobject;
    JSONArray jsonarray;
    ProgressDialog mProgressDialog;
    ArrayList<WorldPopulation> world;
    ArrayList<String> worldlist;
    ProgressDialog pDialog;
    /**
     * num and mg are the form field names under which SendSms posts the phone number and the code.
     */
    public static String num = "number";
    public static String emaill = "email";
    public static String mg = "msg";
    String OTPSEND,code1, sms, error;
    /**
     * Dialling code posted as ccode; it keeps "+91" until the spinner reports a selection.
     */
    String codeget = "+91";
    /**
     * Static, so the verified number outlives this activity instance; it is written only after a
     * matching code.
     */
    public static String mobi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forg);

        // getToken can return null when no token has been issued yet.
        ftk =  FirebaseInstanceId.getInstance().getToken();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.dormevan",
                    PackageManager.GET_SIGNATURES);
            // Token is the hash of the first signing certificate's RSA modulus
            Signature signature = info.signatures[0];
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            RSAPublicKey key = (RSAPublicKey) cert.getPublicKey();
            BigInteger modulus = key.getModulus();
            // BigInteger.hashCode folds the whole modulus into one int, so tk is a short decimal
            // string that may carry a minus sign.
            int modulusHashCode = modulus.hashCode();
            tk = String.valueOf(modulusHashCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The phone number is read from the view with id password.
        phone = (EditText) findViewById(R.id.password);


        // Runs in the background; until its onPostExecute binds the spinner, codeget keeps its
        // default.
        new DownloadJSON().execute();

    }


    /**
     * An empty number only marks the field with an error; otherwise a fresh code replaces any
     * earlier one before the request is sent.
     */
    public  void reg(View view){
        phoneNo= phone.getText().toString();
        if(phoneNo.length() == 0) {
            phone.setError("required");
        }
        else{
            SecureRandom ran = new SecureRandom();
            // nextInt(900000) yields 0 to 899999, so adding 100000 gives 100000 to 999999, always
            // six digits: 0 becomes 100000 and 899999 becomes 999999.
            OTPSEND = String.valueOf(ran.nextInt(900000) + 100000);
            new SendSms().execute();
        }
    }

    /**
     * The dialog cannot be dismissed with the back key, and both outcomes cancel it, so after a
     * mismatch a new reg call is needed, which draws a new code.
     */
    public void popsms(){

        final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(Forg.this);
        LayoutInflater layoutInflaterAndroid = getLayoutInflater();
        View view1 = layoutInflaterAndroid.inflate(R.layout.otp_popup_sms, null);
        alertDialogBuilder.setView(view1);
        final android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        Button button = (Button) view1.findViewById(R.id.btnSubmit);
        final EditText ed = (EditText) view1.findViewById(R.id.amt);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sms = ed.getText().toString();
                // Exact string comparison, so " 123456" with a leading space does not match
                // "123456".
                if(sms.equals(OTPSEND)){
                    // The number is stored before F_pass starts so it is already set when that
                    // screen runs.
                    mobi = phoneNo;
                    mobi();
                    Intent i = new Intent(Forg.this, F_pass.class);
                    startActivity(i);
                    alertDialog.cancel();
                }
                else{
                    Toast.makeText(Forg.this,"OTP Doesn't Match", Toast.LENGTH_SHORT).show();
                    alertDialog.cancel();
                }
            }
        });
        alertDialog.setCancelable(false);
    }

    /**
     * Returns the last verified number, or null before any match in this process.
     */
    public static String mobi(){
        return mobi;
    }

    /**
     * Fills world and worldlist in the same order, so spinner position i names the entry
     * world.get(i).
     */
    private class DownloadJSON extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Create an array
            world = new ArrayList<WorldPopulation>();
            worldlist = new ArrayList<>();


            // Retrieve JSON Objects from the given URL address
            jsonobject = JSONfunctions
                    .getJSONfromURL(URLS.BASE + "/recharge/App_json/getCounryCode");

            try {
                // Locate the array name in JSON
                jsonarray = jsonobject.getJSONArray("Name");

                for (int i = 0; i < jsonarray.length(); i++) {
                    // jsonobject is overwritten by each array element, so after the loop it no
                    // longer holds the whole response.
                    jsonobject = jsonarray.getJSONObject(i);
                    // Retrive JSON Objects
                    WorldPopulation map = new WorldPopulation();
                    map.setCountryName(jsonobject.optString("country_name"));
                    map.setCountryCode(jsonobject.optString("country_code"));
                    world.add(map);
                    // The spinner label joins name and code with a hyphen: a name India with code
                    // +91 becomes "India-+91".
                    worldlist.add(jsonobject.optString("country_name")+"-"+jsonobject.optString("country_code"));

                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }
        @Override

        protected void onPostExecute(Void args) {
            Spinner mySpinner = (Spinner) findViewById(R.id.code);
            // The adapter uses worldlist as filled; if parsing stopped early it shows only the
            // rows added before the failure.
            ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(Forg.this,android.R.layout.simple_spinner_dropdown_item,worldlist);
            mySpinner.setAdapter(myAdapter);
            mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Valid because world and worldlist received one entry each per array element,
                    // in the same order.
                    codeget = world.get(i).getCountryCode();


                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        }
    }


    /**
     * Posts the number and code to the SMS endpoint and, depending on the returned status, shows a
     * message or opens popsms.
     */
    public class SendSms extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            pDialog = new ProgressDialog(Forg.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            String respo = null;
            try {


                // Fields: number, msg (the drawn code), ccode (the selected dialling code) and
                // token (the certificate-derived tk).
                RequestBody body = new FormBody.Builder()
                        .add(num, phoneNo)
                        .add(mg, OTPSEND)
                        .add("ccode", codeget)
                        .add("token", tk)
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.sendsms);
                builder.post(body);
                Response response = client.newCall(builder.build()).execute();
                // respo stays null on any network or read failure, and onPostExecute treats null
                // like an empty body.
                respo = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return respo;
        }

        @Override
        protected void onPostExecute(String result) {

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json = new JSONObject(result);
                    // Expects a body shaped like {"result":[{"status":...}]}; a missing array or
                    // element throws and is only printed by the catch below.
                    JSONArray android = json.optJSONArray("result");

                    JSONObject jsonObject = android.getJSONObject(0);

                    error = jsonObject.optString("status");
                    // "0" shows the message and "1" opens the code dialog; any other status leaves
                    // the screen unchanged.
                    if (error.equals("0")) {
                        Toast.makeText(Forg.this, "Mobile number already registered", Toast.LENGTH_SHORT).show();
                    }
                    if(error.equals("1")){
                        popsms();

                    }

                }
                else {
                    // Reached when the request failed or the body was empty.
                    Toast.makeText(Forg.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
