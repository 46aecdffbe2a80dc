/*
 * Registers a new user in three network steps. onCreate reads the Firebase token, derives certHash
 * from the signing certificate and starts DownloadJSON to fill the country-code spinner. reg
 * checks the required fields, makes a six-digit OTP and runs SendSms. When the server answers
 * status "1", popsms asks for the code, and a match runs generateref and then RegAsynck, which
 * posts the whole form and opens LoginActivity on success. The steps pass values to each other
 * through fields such as mob, otp, codeget and randomRef, so each step depends on the earlier ones
 * having set them.
 */
package com.dormevan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Random;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Registration extends AppCompatActivity {
    EditText mobile, name, email, password,reff;
    ProgressDialog pDialog;

    ArrayList<WorldPopulation> world;
    String fcmToken;
    Button submit;
    ArrayList<String>  worldlist;
    JSONObject jsonobject;
    JSONArray jsonarray;
    /**
     * codeget starts as "+91" and is sent in both SendSms and RegAsynck until a spinner selection
     * replaces it with that country's code.
     */
    String codeget="+91",code;
   String appid,code1,mob,fullName,emailid,pass,ref,randomRef,error,smsCode,deviceInfo;
    /**
     * These are the form field names for the SendSms request. The "msg" field carries the OTP.
     */
    public static String num="number",mg="msg",emaill="email";
    String otp;
    /**
     * Holds the character drawn last by generateref's loop, which is then appended once more.
     */
    char refget;
ProgressDialog mProgressDialog;
    String  certHash;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

// Read once at creation and sent later as "ftoken" in the registration request. It may be null.
fcmToken=FirebaseInstanceId.getInstance().getToken();
        submit = (Button) findViewById(R.id.submit);
        mobile = (EditText) findViewById(R.id.mobile);
        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        reff = (EditText) findViewById(R.id.reff);

        String packageName="com.dormevan";
        try {
            PackageInfo packageInfo= this.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures=packageInfo.signatures;
            byte[] cert= signatures[0].toByteArray();
            InputStream input= new ByteArrayInputStream(cert);
            CertificateFactory cf= null;
            cf = CertificateFactory.getInstance("X.509");
            X509Certificate c= null;
            c = (X509Certificate) cf.generateCertificate(input);
            RSAPublicKey publicKey=(RSAPublicKey) c.getPublicKey();


            // Uses the same derivation as the referral screen: the hash code of the signing key's
            // RSA modulus, or null on any failure.
            certHash = String.valueOf(publicKey.getModulus().hashCode());
        }catch (Exception a)
        {
            a.printStackTrace();
        }

        // Starts the country list download at creation so the spinner is filled before the user
        // submits.
        new Registration.DownloadJSON().execute();
    }


    public void reg(View v) {
        // Builds text from the manufacturer, model and release, plus the name of the
        // Build.VERSION_CODES field at index SDK_INT in getFields().
        deviceInfo = Build.MANUFACTURER
                + " " + Build.MODEL + " " + Build.VERSION.RELEASE
                + " " + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName();


        // The ANDROID_ID secure setting, sent to the server as "appid".
        appid = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mob = mobile.getText().toString();
        fullName = name.getText().toString();
        emailid = email.getText().toString();

        pass = password.getText().toString();

        ref = reff.getText().toString();

        // Fields are checked in order, and only the first empty one gets an error per tap. The
        // referral field is not checked, so it may be sent empty.
        if (mob.length() == 0) {
            mobile.setError("required");
        }

        else if (fullName.length() == 0) {
            name.setError("required");
        }
        else if (emailid.length() == 0) {
            email.setError("required");
        }
        else if (pass.length() == 0) {
            password.setError("required");
        }
        else {
            SecureRandom ran = new SecureRandom();
            // nextInt(900000) gives 0 to 899999, and adding 100000 moves that to 100000 to 999999,
            // so the code always has six digits. For example, a draw of 42 gives "100042".
            otp = String.valueOf(ran.nextInt(900000) + 100000);
            // The code dialog opens only after SendSms gets status "1", so a failed send never
            // asks for a code.
            new SendSms().execute();
        }
    }

    public void popsms()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(Registration.this);
        View vi = getLayoutInflater().inflate(R.layout.otp_popup_sms, null);
        builder.setView(vi);
        // Both branches of the click handler close the dialog, and setCancelable(false) stops the
        // back key from doing so. After a wrong code, the user must tap register again, which
        // draws a new OTP.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        final Button btnSubmit = (Button) vi.findViewById(R.id.btnSubmit);
        final   EditText ed=(EditText)vi.findViewById(R.id.amt);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsCode= ed.getText().toString();
                // An exact string comparison, so a code with an extra space does not match.
                if (smsCode.equals(otp))
                {
                    // generateref must run first because RegAsynck reads randomRef in
                    // doInBackground.
                    generateref();
                    new RegAsynck().execute();
                    alertDialog.cancel();
                }
                else
                {
                    Toast.makeText(Registration.this,"OTP Doesn't Match",Toast.LENGTH_SHORT).show();
                    alertDialog.cancel();
                }
            }
        });
        alertDialog.setCancelable(false);
    }
    public void generateref()
    {
        //code to generate random id; the last character is appended twice
        char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 5; i++) {
            refget = chars[random.nextInt(chars.length)];
            sb.append(refget);
        }
        // The result is always six characters. For example, picks A, B, C, D, 7 give "ABCD77".
        randomRef= String.valueOf(sb.append(refget));
    }
    private class DownloadJSON extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Registration.this);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();

            world = new ArrayList<WorldPopulation>();
            worldlist = new ArrayList<String>();
            try {


                // Posts a form with a single "mobile" field to the country-code endpoint under
                // URLS.BASE.
                RequestBody body = new   FormBody.Builder()

                        .add("mobile", "55")
                        .build();


                Request.Builder request_builder = new Request.Builder();
                request_builder.url(URLS.BASE + "/recharge/App_json/getCounryCode");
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
            super.onPostExecute(result);

            if (pDialog.isShowing())
                pDialog.dismiss();
            try {

                // The expected reply is {"Name":[{"country_name":...,"country_code":...}]}. A
                // missing or malformed response fails inside the try, so the spinner gets no
                // adapter and codeget keeps "+91".
                JSONObject json = new JSONObject(result);

                jsonarray = json.getJSONArray("Name");
                for (int i = 0; i < jsonarray.length(); i++) {

                    jsonobject = jsonarray.getJSONObject(i);
                    WorldPopulation wp = new WorldPopulation();
                    wp.setCountryName(jsonobject.optString("country_name"));
                    wp.setCountryCode(jsonobject.optString("country_code"));



                    world.add(wp);
                    // world and worldlist are filled in step, so spinner position i shows an entry
                    // built from world.get(i), for example "India-+91" when the server sends those
                    // two strings.
                    worldlist.add(jsonobject.optString("country_name") + "-" + jsonobject.optString("country_code"));
                }

                Spinner spinner = (Spinner) findViewById(R.id.code);
                spinner.setAdapter(new ArrayAdapter<String>(Registration.this, android.R.layout.simple_spinner_dropdown_item,
                        worldlist));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

                        // Maps the selected position back to its WorldPopulation to get the bare
                        // code.
                        codeget = world.get(position).getCountryCode();


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }

                });
            }catch (Exception e)
            {e.printStackTrace();}

        }

    }
    /**
     * Loads the same country list through JSONfunctions.getJSONfromURL, with both the fetch and
     * the parsing done in doInBackground. Only onPostExecute touches the spinner, because views
     * must be changed on the main thread.
     */
    private class DownloadJSON1 extends AsyncTask<Void, Void, Void> {



        @Override
        protected Void doInBackground(Void... params) {
            // Create an array
            world = new ArrayList<WorldPopulation>();
            worldlist = new ArrayList<String>();
            // Retrieve JSON Objects from the given URL address
            jsonobject = JSONfunctions
                    .getJSONfromURL(URLS.BASE + "/recharge/App_json/getCounryCode");

            try {
                jsonarray = jsonobject.getJSONArray("Name");
                for (int i = 0; i < jsonarray.length(); i++) {
                    // The jsonobject field is overwritten by each row, so after the loop it holds
                    // the last row rather than the whole response.
                    jsonobject = jsonarray.getJSONObject(i);
                    WorldPopulation wp = new WorldPopulation();
                    wp.setCountryName(jsonobject.optString("country_name"));
                    wp.setCountryCode(jsonobject.optString("country_code"));



                    world.add(wp);
                    worldlist.add(jsonobject.optString("country_name") + "-" + jsonobject.optString("country_code"));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {



            Spinner spinner = (Spinner) findViewById(R.id.code);
            spinner.setAdapter(new ArrayAdapter<String>(Registration.this, android.R.layout.simple_spinner_dropdown_item,
                    worldlist));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

                    codeget = world.get(position).getCountryCode();


                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });




        }
    }

    /**
     * Sends the full registration once the OTP has matched.
     */
    public class RegAsynck extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Registration.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            try {

                // ref may be empty because it is optional, and country_code is the spinner choice
                // or the "+91" default.
                RequestBody body = new FormBody.Builder()
                        .add("mobile", mob)
                        .add("name", fullName)
                        .add("email", emailid)
                        .add("pass", pass)
                        .add("ref", ref)
                        .add("random_ref", randomRef)
                        .add("appid", appid)
                        .add("deviceinfo", deviceInfo)
                        .add("country_code", codeget)
                        .add("ftoken", fcmToken)
                        .add("token", certHash)
                        .build();


                Request.Builder request_builder = new Request.Builder();
                request_builder.url(URLS.registration);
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
                    Toast.makeText(Registration.this, "something went wrong", Toast.LENGTH_SHORT).show();

                } else {
                    JSONObject json = new JSONObject(result);
                    JSONArray jArray = json.optJSONArray("result");
                    // A reply without a "result" array makes jArray null. The call then throws,
                    // the outer catch handles it, and nothing is shown.
                    JSONObject jsonObject1 = jArray.getJSONObject(0);
                    error = jsonObject1.optString("status");
                    // Status "0" means the number is already registered, "1" means success and
                    // moves to LoginActivity, and "3" means an invalid reference id. Any other
                    // status shows nothing.
                    if (error.equals("0")) {
                        Toast.makeText(Registration.this, "Mobile number already registered", Toast.LENGTH_SHORT).show();
                    }
                    if (error.equals("1")) {
                        Toast.makeText(Registration.this, "registration successfully", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(Registration.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                    if (error.equals("3"))
                    {
                        Toast.makeText(Registration.this, "Reference id is invalid", Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends the generated OTP for delivery, keyed by mobile number, email and country code.
     */
    public class SendSms extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Registration.this);
            pDialog.setMessage("Please wait...");

            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {


            OkHttpClient client = new OkHttpClient();

            try {


                RequestBody body = new   FormBody.Builder()

                        .add(num,mob)

                        .add(mg,otp)
                        .add(emaill,emailid)
                        .add("ccode",codeget)
                        .add("token", certHash)
                        .build();

                Request.Builder request_builder = new Request.Builder();
                request_builder.url(URLS.sendsms);
                request_builder.post(body);
                Request request = request_builder.build();
                Call call = client.newCall(request);
                final Response response = call.execute();
                String res = response.body().string();
                return res;

            }
            catch (Exception e)
            {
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
                    Toast.makeText(Registration.this, "something went wrong", Toast.LENGTH_SHORT).show();

                } else {
                    JSONObject json = new JSONObject(result);
                    JSONArray jArray = json.optJSONArray("result");
                    JSONObject jsonObject1 = jArray.getJSONObject(0);
                    // Only status "1" opens the code dialog. "0" reports a registered number, and
                    // any other status is silent.
                    error = jsonObject1.optString("status");
                    if (error.equals("0")) {
                        Toast.makeText(Registration.this, "Mobile number already registered", Toast.LENGTH_SHORT).show();
                    }
                    if (error.equals("1"))
                    {
                        popsms();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
