/*
 * Collects a name, phone, email and message, checks them, and posts the combined text to a server
 * endpoint in the background, then shows a blocking success dialog or a short error toast.
 * onCreate derives a token from the app's signing certificate and binds the input fields; submit
 * validates and starts SendSms, whose doInBackground reads the fields finalmsg and modulusHash set
 * earlier. The progress dialog lives in the shared pDialog field so onPreExecute can show it and
 * onPostExecute can dismiss it.
 */
package com.dormevan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Ask extends AppCompatActivity {
    int nocount;
    EditText name,message,email,phone;
    String nameValue,emailValue,phoneValue,msg,finalmsg,error;
    /**
     * Form field names for the phone number and message parameters in the request built by
     * SendSms.
     */
    public static String num="number";
    public static String mg="msg";
    ProgressDialog pDialog;
    String modulusHash;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask);
        // Takes the first signing certificate of the package, parses it as X.509 and keeps the
        // decimal string of the RSA modulus's hash code; any failure, such as a non-RSA key making
        // the cast throw, is only logged and leaves modulusHash null.
        try {
            // Hash of the signing key's modulus, sent as request token
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.dormevan",
                    PackageManager.GET_SIGNATURES);
            byte[] signatureBytes = info.signatures[0].toByteArray();
            CertificateFactory certFactory= CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(signatureBytes));

            RSAPublicKey k = (RSAPublicKey) certificate.getPublicKey();
            modulusHash = String.valueOf(k.getModulus().hashCode());
        } catch (Exception e) {
            e.printStackTrace();

        }
        name=(EditText)findViewById(R.id.nam);
        email=(EditText)findViewById(R.id.eid);
        phone=(EditText)findViewById(R.id.phn);
        message=(EditText)findViewById(R.id.msg);

    }

    public void submit(View view)
    {
        try {
            nameValue=name.getText().toString();
            emailValue=email.getText().toString();
            phoneValue=phone.getText().toString();
            msg=message.getText().toString();
            // Checks run in this order and stop at the first failure, so only one field is flagged
            // per tap: empty phone, name, email, message, then a phone shorter than 10 characters.
            if(phoneValue.length()==0)
            {
                phone.setError("required");

            }

            else if(nameValue.length()==0)
            {
                name.setError("required");

            }
            else if(emailValue.length()==0)
            {
                email.setError("required");

            }
            else if(msg.length()==0)
            {
                message.setError("required");

            }
            else if(phoneValue.length()<10)
            {
                phone.setError("Invalid Number");
            }
            else {
                // Joined as name-phone-email, a line break, then the message; for example name A,
                // phone 0123456789 and email a@b give "A-0123456789-a@b" followed by the message
                // on the next line.
                finalmsg  =nameValue + "-" + phoneValue + "-" + emailValue + "\n" + msg;
                new SendSms().execute();

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Shown only when the server reports status "1"; the dialog is made non-cancelable so its OK
     * button is the way out, which opens MainActivity_Desh and finishes this screen.
     */
    public void transaction_successful() {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.custome_dialog_ask, null);
        mBuilder.setView(mView);
        Button btok = (Button) mView.findViewById(R.id.btnok);
        final AlertDialog dialog = mBuilder.create();
        btok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent call = new Intent(Activity_Ask.this, MainActivity_Desh.class);
                startActivity(call);
                finish();

            }
        });
        dialog.show();
        dialog.setCancelable(false);

    }

    public class SendSms extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Activity_Ask.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }
        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();

            try {
                RequestBody formBuilder = new FormBody.Builder()
                        .add(num, "5550100100")
                        .add(mg, finalmsg)
                        .add("token",modulusHash)
                        .build();

                Request.Builder builder = new Request.Builder();

                builder.url(URLS.sendsms);
                builder.post(formBuilder);
                Request request = builder.build();
                Response response = client.newCall(request).execute();
                // Returns the raw body text; any network or I/O exception is logged and the method
                // returns null, which onPostExecute treats like an empty reply.
                return response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String response) {
            if (pDialog.isShowing())
                pDialog.dismiss();
            try {
                if (!TextUtils.isEmpty(response)) {
                    // Expects a JSON object whose "result" array holds at least one object; its
                    // "status" string decides the outcome, "0" giving an error toast and "1" the
                    // success dialog, while any other value does nothing. A malformed body throws
                    // and is only logged.
                    JSONObject jobj = new JSONObject(response).optJSONArray("result").getJSONObject(0);
                    error = jobj.optString("status");

                    if(error.equals("0"))
                    {
                        Toast.makeText(Activity_Ask.this,"something went wrong",Toast.LENGTH_SHORT).show();

                    }
                    if(error.equals("1"))
                    {
                        transaction_successful();
                    }


                }
                else {
                    Toast.makeText(Activity_Ask.this,"something went wrong",Toast.LENGTH_SHORT).show();
                }
            }

            catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
