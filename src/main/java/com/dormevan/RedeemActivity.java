/*
 * Submits a coin redemption for the signed-in user, then refreshes the user's coin total and opens
 * the wallet screen. onCreate reads the user id, email and mobile from SessionManager, derives a
 * token from the app's signing certificate, and fetches the Firebase instance token. Pressing
 * submit reads the rate and money from MainActivity_Desh and the typed amount, then starts Amt1,
 * which posts to URLS.UpdateCoinBalance. On any status other than "Fail", Amt1 starts
 * total_biocoin, which posts to URLS.total_biocoin, stores the returned total in the static
 * total_biocoins1 exposed by coins(), and starts MyWalllet. Both tasks share the pDialog field,
 * and each replaces it in onPreExecute.
 */
package com.dormevan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemActivity extends AppCompatActivity {
    EditText mobile,amount,email;
    Button submit;
    ProgressDialog pDialog;
    /**
     * Request inputs and parsed reply fields; the inputs must be set on the main thread before a
     * task starts, because doInBackground reads them directly.
     */
    String uid,getemail,getmob,error,message,getrate,getamt,tk,ftk,total_biocoins,getmoney;
    /**
     * Static, so the last fetched total stays readable through coins() for as long as the process
     * lives; it stays null until a total_biocoin reply has been parsed.
     */
    public static String total_biocoins1;
    int rate1,new_amount;
    String money,response1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        mobile=(EditText) findViewById(R.id.mobile);
        amount=(EditText) findViewById(R.id.amount);
        email=(EditText) findViewById(R.id.email);
        submit=(Button) findViewById(R.id.submit);

        SessionManager sessionManager=new SessionManager(RedeemActivity.this);
        // The values under "eid", "email" and "mob" become user_id, email_id and mobile_no in the
        // redeem request.
        HashMap<String,String> user = sessionManager.getUserDetails();
        uid=user.get("eid");
        getemail=user.get("email");
        getmob=user.get("mob");

        try {
            // Reads the signing certificates of the package "com.dormevan" so a value derived from
            // the signing key can be sent with each request.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.dormevan",
                    PackageManager.GET_SIGNATURES);


            Signature[] signatures = info.signatures;

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream stream = new ByteArrayInputStream(signatures[0].toByteArray());
            X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
            RSAPublicKey rsa = (RSAPublicKey) cert.getPublicKey();
            BigInteger modulus = rsa.getModulus();
            // The token is the decimal text of the RSA modulus's BigInteger.hashCode(), so it
            // stays the same for a given signing key; if any step throws, including the
            // RSAPublicKey cast, tk stays null.
            tk =String.valueOf(modulus.hashCode());


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // getToken() can return null when no token has been issued yet, and that null becomes the
        // ftoken value.
        ftk = FirebaseInstanceId.getInstance().getToken();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rate is read at click time rather than in onCreate, so each submission uses
                // the value MainActivity_Desh holds at that moment.
                getrate=MainActivity_Desh.rate();
                getmoney=MainActivity_Desh.money();
                getamt=amount.getText().toString();
                // Each click starts a new Amt1; the non-cancelable dialog it shows covers the
                // screen until the task ends.
                new Amt1().execute();
            }
        });

    }
    /**
     * Returns the total from the last parsed total_biocoin reply, or null before any.
     */
    public static String coins()
    {
        return total_biocoins1;
    }
    public class Amt1 extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(RedeemActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client=new OkHttpClient();
            try
            {
                FormBody formBody=new FormBody.Builder()
                        .add("user_id",uid)
                        .add("mobile_no",getmob)
                        .add("email_id",getemail)
                        .add("coin_rate",getrate)
                        .add("amount",getamt)
                        .add("ftoken",ftk)
                        .add("token",tk)
                        .build();
                Request.Builder builder1 = new Request.Builder();
                builder1.url(URLS.UpdateCoinBalance);
                builder1.post(formBody);
                Request request=builder1.build();
                Response response= client.newCall(request).execute();
                String jsonData = response.body().string();
                return  jsonData;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is checked before dismissal because this runs after the network call and
            // its state is not assumed.
            if (pDialog.isShowing())
            {
                pDialog.dismiss();
            }
            try
            {
                if (!TextUtils.isEmpty(s))
                {
                    JSONObject mainJObject= new JSONObject(s);
                    // The reply must contain a "result" array whose first object carries status
                    // and message; if the array is missing or empty, an exception is thrown,
                    // caught and printed, and nothing is shown.
                    JSONArray jsonArray=mainJObject.optJSONArray("result");
                    JSONObject jsonObject=jsonArray.getJSONObject(0);
                    error=jsonObject.optString("status").toString();
                    message=jsonObject.optString("message").toString();

                    // Only the exact status "Fail" counts as failure; any other value, including
                    // the "" that optString gives when status is missing, triggers the balance
                    // refresh.
                    if (error.equals("Fail"))
                    {
                        Toast.makeText(RedeemActivity.this,message, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // The refresh starts after this task's dialog is closed and shows its own
                        // dialog.
                        new total_biocoin().execute();
                        Toast.makeText(RedeemActivity.this,message, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // Reached when the request failed (null) or the body was empty.
                    Toast.makeText(RedeemActivity.this,"something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public class total_biocoin extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(RedeemActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client=new OkHttpClient();
            try
            {
                // Only user_id, ftoken and token are sent; the server works out the total from
                // these.
                FormBody formBody=new FormBody.Builder().add("user_id",uid)
                        .add("ftoken",ftk)
                        .add("token",tk)
                        .build();
                Request.Builder builder1 = new Request.Builder();
                builder1.url(URLS.total_biocoin);
                builder1.post(formBody);
                Request request=builder1.build();
                Response response= client.newCall(request).execute();
                String jsonData = response.body().string();
                return  jsonData;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (pDialog.isShowing())
            {
                pDialog.dismiss();
            }
            try
            {
                if (!TextUtils.isEmpty(s))
                {
                    JSONObject mainJObject= new JSONObject(s);
                    JSONArray jsonArray=mainJObject.optJSONArray("result");
                    JSONObject jsonObject=jsonArray.getJSONObject(0);
                    // optString gives "" when total_biocoins is missing, so both fields can end up
                    // empty rather than null.
                    total_biocoins=jsonObject.optString("total_biocoins").toString();
                    total_biocoins1=jsonObject.optString("total_biocoins").toString();
                    coins();


                    // MyWalllet opens after each successfully parsed reply; this activity does not
                    // finish, so it stays on the back stack.
                    Intent intent=new Intent(RedeemActivity.this,MyWalllet.class);
                    startActivity(intent);

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
