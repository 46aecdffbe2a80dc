/*
 * Runs a wallet transfer to a vendor, guarded by a one-time code. onCreate reads the vendor's
 * name, mobile, address and requested amount from the intent and derives a signing-certificate
 * token and a Firebase token. It then starts Amt, which fetches the user's balance and calls chk.
 * If the balance covers the amount, chk creates a six-digit code and starts SendSms to post it to
 * the vendor's number. When the user types the code, otpsub compares it with the stored one and
 * starts SENDMONEY, which posts the transfer and returns to the main screen.
 */
package com.dormevan;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vendor_Details_OTP extends AppCompatActivity {


/**
 * Vendor name, mobile, address and requested amount from the launching intent; chk parses amt
 * again, so it must hold a number.
 */
String nam,mob,adr,amt;
    TextView amtt,mobile,name,address,otp,cash;
    /**
     * OTPSEND stays null until chk passes the balance check; tk and ftk are sent as tokens with
     * the server requests; uid is the session user's id.
     */
    String sms,OTPSEND,tk,ftk,uid,response1,status;
    /**
     * walletamount is the balance set by Amt and is 0.0 until a fetch succeeds; temp1 is the
     * requested amount parsed in chk and posted by SENDMONEY.
     */
    double walletamount,temp1,cashamount;
    EditText edamt;
    /**
     * All three tasks reuse this field, and each onPreExecute replaces it, so a dismiss acts on
     * the most recently shown dialog.
     */
    ProgressDialog pDialog;
    Context context = this;
    public static String sendamt;
    String error;



    SessionManager_Vendor_OTP sharedPref;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vendor_details_otp);

        // If the intent has no extras, the catch below skips this save and the four strings stay
        // null.
        sharedPref = new SessionManager_Vendor_OTP(this);

        try {
            // Takes this app's first signing certificate and reduces its RSA modulus to
            // BigInteger.hashCode as a decimal string. If the key is not RSA or the lookup fails,
            // the exception is caught and tk stays null.
            PackageInfo info = getPackageManager().getPackageInfo("com.dormevan",
                    PackageManager.GET_SIGNATURES);
            Signature signature = info.signatures[0];
            CertificateFactory cf = CertificateFactory
                    .getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf
                    .generateCertificate(new ByteArrayInputStream(signature
                            .toByteArray()));
            RSAPublicKey rsa = (RSAPublicKey) cert.getPublicKey();
            BigInteger modulus = rsa.getModulus();
            tk = String.valueOf(modulus.hashCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Firebase instance ID token for this device, posted as ftoken with the transfer; it can
        // be null if none has been issued yet.
        ftk = FirebaseInstanceId.getInstance().getToken();

        SessionManager session = new SessionManager(Vendor_Details_OTP.this);

        HashMap<String, String> user = session.getUserDetails();

        uid = user.get("eid");



        // Declared as a TextView but holds the EditText where the user types the code; otpsub
        // reads its text.
        otp = (EditText)findViewById(R.id.otp);
        amtt=(TextView)findViewById(R.id.amtt);
        name=(TextView)findViewById(R.id.name);
        mobile=(TextView)findViewById(R.id.mobile);
        address = (TextView)findViewById(R.id.address);

        try{


            Bundle bundle = getIntent().getExtras();

            nam = bundle.getString("name");
            mob = bundle.getString("mobile");
            adr = bundle.getString("address");
            amt =  bundle.getString("amt");


            sharedPref.createLoginSession(nam,mob,adr,amt);
        }catch (Exception e){e.printStackTrace();}



        name.setText(nam);
        mobile.setText(mob);
        address.setText(adr);
        amtt.setText("Request Amount ₹"+amt);


        new Amt().execute();
    }

    /**
     * Dials the vendor directly; without CALL_PHONE already granted it returns silently and does
     * not ask for the permission.
     */
    public void call(View view){
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+mob));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        context.startActivity(intent);
    }



    /**
     * The match is exact, so stray spaces fail it. If no code was generated, OTPSEND is null,
     * equals throws, and the catch ignores the tap.
     */
    public void otpsub(View view){

        try {

            sms = otp.getText().toString();
            if(OTPSEND.equals(sms)){



               new SENDMONEY().execute();

            }
            else{

                Toast.makeText(context, "OTP Doesn't Match", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){e.printStackTrace();}
    }








    /**
     * Fetches the balance behind a non-cancelable dialog, then hands control to chk on the main
     * thread.
     */
    private class Amt extends AsyncTask<String, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pDialog=new ProgressDialog(Vendor_Details_OTP.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... arg0)
        {
            List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
            nameValuePairs1.add(new BasicNameValuePair("uid",uid));
            ServiceHandler sh = new ServiceHandler();
            String url = URLS.BASE + "/recharge//adminpanel/App_json/wallet_balance";
            response1 = sh.makeServiceCall(url, 2, nameValuePairs1);

            try
            {

                // Expects result[0].amt. Any parse failure leaves walletamount unchanged, so on a
                // first run chk compares against 0.0.
                JSONObject jobj2= new JSONObject(response1);
                JSONArray jarr2 =jobj2.optJSONArray("result");
                JSONObject c=jarr2.getJSONObject(0);

                // This local amt is the balance string; it shadows the field amt, which still
                // holds the requested amount.
                String amt =c.optString("amt").toString();


                walletamount = Double.parseDouble(amt);



            }catch (Exception e){e.printStackTrace();}

            return  null;
        }
        @Override
        protected void onPostExecute(Void result)

        {
            super.onPostExecute(result);
            if (pDialog.isShowing()){pDialog.dismiss();}

            chk();


        }

    }
    /**
     * Only sends a code when the balance covers the request: with balance 500.0, a request of
     * "250" passes and "750" shows the insufficient balance toast. A null amt becomes "null"
     * through String.valueOf, and parseDouble then throws, which is caught with no message.
     */
    public void chk(){

        try {

            temp1=Double.parseDouble(String.valueOf(amt));
            if (walletamount >= temp1)
            {


                SecureRandom rnd = new SecureRandom();

                // nextInt(900000) returns 0 to 899999, so the code spans 100000 to 999999 and
                // always has six digits; for example, 42 gives 100042.
                OTPSEND = String.valueOf(100000 + rnd.nextInt(900000));



                // The code is kept only in OTPSEND and is sent to the vendor, so the user must get
                // it from the vendor.
                new SendSms().execute();

            }
            else{Toast.makeText(context,"You have Insufficient Balance",Toast.LENGTH_SHORT).show();}

        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Posts the vendor's number, the code and tk; it returns the raw body, or null on any
     * exception.
     */
    public class SendSms extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog=new ProgressDialog(Vendor_Details_OTP.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            OkHttpClient client = new OkHttpClient();


            try {
                RequestBody formBody = new FormBody.Builder()

                        .add("number", mob)


                        .add("msg", OTPSEND)
                        .add("token", tk)

                        .build();

                Request.Builder builder = new Request.Builder();

                builder.url(URLS.sendsms);
                builder.post(formBody);
                okhttp3.Request request = builder.build();

                okhttp3.Response response = client.newCall(request).execute();

                return response.body().string();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;

            }
        }

        @Override
        protected void onPostExecute(String result) {

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            try {

                // Reads result[0].status; only "0" and "1" have branches, and any other value
                // shows nothing.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject=new JSONObject(result);
                    JSONArray jsonArray = jsonObject.optJSONArray("result");
                    JSONObject object = jsonArray.getJSONObject(0);
                    error = object.optString("status");

                    if (error.equals("0")) {
                        Toast.makeText(Vendor_Details_OTP.this, "Mobile number already registered", Toast.LENGTH_SHORT).show();
                    }
                    if (error.equals("1")) {
                        popsms();
                    }

                }
                else {
                    Toast.makeText(Vendor_Details_OTP.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }

            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * The dialog's button only closes it; the typed code is checked later by otpsub through
         * the activity's own otp field.
         */
        public void popsms() {

            AlertDialog.Builder builder = new AlertDialog.Builder(Vendor_Details_OTP.this);
            builder.setMessage("Get OTP from vendor by face to face only,do not get OTP from vendor on call or message for security purpose.\nplease do call to vendor and confirm how you meet to each other.");

            LayoutInflater li = getLayoutInflater();
            //Inflating the Layout
            View dialogView = li.inflate(R.layout.otp_popup_sms_demo, null);
            builder.setView(dialogView);

            final AlertDialog alertDialog = builder.create();
            alertDialog.setTitle("Authorization");
            alertDialog.show();






            // Get the custom alert dialog view widgets reference

            Button btnSubmit = (Button) dialogView.findViewById(R.id.btnSubmit);

            final EditText otp = (EditText) dialogView.findViewById(R.id.amt);

            // Set click listener for alert dialog buttons
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });




            alertDialog.setCancelable(true);
        }
    }










    /**
     * Posts the transfer and routes back to the main screen according to the returned status.
     */
    private   class SENDMONEY extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog=new ProgressDialog(Vendor_Details_OTP.this);
            pDialog.setMessage("Please Wait... ");
            pDialog.setIndeterminate(false);
            pDialog.show();


        }
        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();


            try {
                // String.valueOf(temp1) formats a double, so a request of "250" goes out as
                // "250.0".
                RequestBody formBody = new FormBody.Builder()

                        .add("uid", uid)


                         .add("mobile", mob)
                        .add("amt", String.valueOf(temp1))

                        .add("ftoken", ftk)
                        .add("token", tk)

                        .build();

                Request.Builder builder = new Request.Builder();

                builder.url(URLS.BASE + "/recharge/App_json/wallet_transfer");
                builder.post(formBody);
                okhttp3.Request request = builder.build();

                okhttp3.Response response = client.newCall(request).execute();

                return response.body().string();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;

            }


        }

        @Override
        protected void onPostExecute(String msg) {


            try {
                pDialog.dismiss();

                if (!TextUtils.isEmpty(msg)) {

                    try {
                        JSONObject jsonObject=new JSONObject(msg);
                        JSONArray jsonArray = jsonObject.optJSONArray("result");
                        JSONObject object = jsonArray.getJSONObject(0);
                        status = object.optString("status").toString();
                        // Status "1" clears the task so the main screen becomes its root; any
                        // other status opens it without flags, leaving this screen on the back
                        // stack.
                        if (status.equals("1")) {
                            Toast.makeText(context, "amount has been successfully sent", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(Vendor_Details_OTP.this, MainActivity_Desh.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(context, "something went wrong", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(Vendor_Details_OTP.this, MainActivity_Desh.class);
                            startActivity(intent);
                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                else {
                    Toast.makeText(context, "something went wrong", Toast.LENGTH_SHORT).show();
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Clears every entry in the private "OTP" preferences, then restarts the main screen as the
     * root of a new cleared task.
     */
    public void send1(View view)
    {


        Toast.makeText(context,"Request Has Been Cancelled",Toast.LENGTH_SHORT).show();

        SharedPreferences sharedPreferences = getSharedPreferences("OTP", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        Intent intent = new Intent(Vendor_Details_OTP.this, MainActivity_Desh.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Does the same clearing as send1 without a toast, but opens Activity_Need_Cash as the new
     * task root.
     */
    public void send2(View view)
    {


        SharedPreferences sharedPreferences = getSharedPreferences("OTP", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        Intent intent = new Intent(Vendor_Details_OTP.this, Activity_Need_Cash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }











}
