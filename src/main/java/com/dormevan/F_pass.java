/*
 * Lets a user set a new password after a reset. onCreate derives a token from the hash code of the
 * app's signing-certificate RSA modulus, reads the mobile number from Forg.mobi() and binds the
 * two password fields. The conti click handler checks that both fields are filled and equal, then
 * runs Passwordedit, which posts mobile, the confirmed password and that token to
 * URLS.forgotpassword on a background thread. Passwordedit123 sends the same three fields as a
 * URL-encoded body over HttpURLConnection, using getPostDataString. The tasks read their inputs
 * from fields written on the UI thread before they start.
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
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class F_pass extends AppCompatActivity
{
    static String PASSWORD="1090_FP";
    static String MOBILE="1089_FP";

    String forgotpassword,pk;
    /**
     * tk is set in onCreate from the signing key and sent as the form's token, and it stays null
     * if the certificate step throws. ftk receives the Firebase instance ID token in onCreate.
     */
    String tk,ftk;
    String money;
    String claimsJws;
    String keyHash = "";
    String Key_Tk;
    String ATKN;
    String response1;
    /**
     * Inputs read by the background tasks. onCreate writes mobile, and conti writes confpass and
     * newpass just before a task is started.
     */
    static String mobile;
    static String oldpass;
    static String confpass;
    static String newpass;
    static EditText cp, np;
    /**
     * Both task classes use this one dialog field. Each onPreExecute replaces it with a new
     * dialog, and onPostExecute dismisses whichever one is current.
     */
    private static ProgressDialog pDialog;
    static String response;
    static String uid;
    static String error;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_pass);
        try
        {
            // A failure anywhere in this block is caught below and leaves tk null. That includes a
            // missing package, a bad certificate, or a non-RSA key that makes the cast throw
            // ClassCastException.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.dormevan",
                    PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is used
            Signature signature = info.signatures[0];
            CertificateFactory cf = CertificateFactory
                    .getInstance("X.509");
            InputStream in = new ByteArrayInputStream(
                    signature.toByteArray());
            Certificate cert = cf.generateCertificate(in);
            PublicKey publicKey = cert.getPublicKey();
            RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;
            // The token is the decimal text of BigInteger.hashCode() of the modulus. It is a
            // 32-bit int hash, so it can be negative and looks like "-123456789", not the modulus
            // itself.
            tk = String.valueOf((rsaPublicKey).getModulus()
                    .hashCode());
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
        // This runs after the try/catch, so the Firebase token is read even when the signature
        // step failed.
        ftk = FirebaseInstanceId.getInstance().getToken();
        mobile=Forg.mobi();
        cp=(EditText)findViewById(R.id.cp);
        np=(EditText)findViewById(R.id.np);
    }

    /**
     * Checks cp first, then np, so at most one field shows "required" at a time. A new
     * Passwordedit starts only when both fields are non-empty and exactly equal; "abc" and "abc "
     * do not match.
     */
    public void conti(View view){
        // The values are stored before validation, so they hold the last typed text even when
        // validation fails.
        confpass =cp.getText().toString();
        newpass =np.getText().toString();
        if(cp.getText().toString().length() == 0)
            cp.setError( "required" );
        else  if(np.getText().toString().length() == 0)
            np.setError( "required" );
        else {
            if(np.getText().toString().equals(cp.getText().toString()))
            {
                Passwordedit passedit = new Passwordedit();
                // An AsyncTask instance can run only once, so each valid click creates a fresh
                // one.
                passedit.execute();
            }
            else
            {
                Toast.makeText(F_pass.this,"Password doesn't match",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the new password with OkHttp. It returns the response body as text, or null if
     * building, sending or reading the request throws.
     */
    public class Passwordedit extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(F_pass.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg) {
            OkHttpClient client = new OkHttpClient();
            try {
                // FormBody.Builder.add throws on a null value, and the catch turns that into a
                // null result. A null tk or mobile therefore ends in "something went wrong".
                FormBody formBody = new FormBody.Builder()
                        .add("mobile",mobile)
                        .add("password",confpass)
                        .add("token",tk)

                        .build();
                Request.Builder builder = new Request.Builder();
                builder = builder.url(URLS.forgotpassword);
                builder.post(formBody);
                Request request = builder.build();
                // execute() blocks this background thread. Any status code that has a body is
                // returned as text; only an exception leads to null.
                return client.newCall(request).execute().body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {


            if (pDialog.isShowing())
                pDialog.dismiss();
            // Only null counts as failure; any other string, whatever it contains, is treated as a
            // successful update.
            if (s == null) {
                Toast.makeText(F_pass.this,"something went wrong",Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(F_pass.this,"Password updated succssfully",Toast.LENGTH_SHORT).show();

            Intent l=new Intent(F_pass.this,LoginActivity.class);
            // Opens the login screen without finishing this Activity.
            startActivity(l);
        }
    }

    /**
     * Builds a form body: each key and value.toString() is URL-encoded as UTF-8, and pairs are
     * joined with "&". For example, {mobile: "98 1"} becomes "mobile=98+1". Pair order follows
     * JSONObject.keys(), and an empty object gives an empty string.
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            // first suppresses the separator before the first pair only.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }

    /**
     * Sends the same request as Passwordedit through HttpURLConnection. It returns the first line
     * of a 200 response, or a string starting with "false : " or "Exception: ", which
     * onPostExecute treats as failure.
     */
    public class Passwordedit123 extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(F_pass.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg) {
            try
            {
                URL url = new URL(URLS.forgotpassword);

                JSONObject postDataParams = new JSONObject();


                postDataParams.put("mobile", mobile);
                postDataParams.put("password", confpass);
                postDataParams.put("token", tk);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both connecting and reading give up after 20 seconds. The timeout surfaces as an
                // exception, which becomes an "Exception: " result.
                conn.setReadTimeout(20000 /* milliseconds */);
                conn.setConnectTimeout(20000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The body must be written and closed before getResponseCode, which sends the
                // request and switches the connection to reading.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                // Only HTTP 200 is read. Any other code, for example 500, returns "false : 500".
                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in=new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line="";

                    // Only the first line of the response is read
                    while((line = in.readLine()) != null) {

                        sb.append(line);
                        break;
                    }

                    in.close();
                    return sb.toString();

                }
                else {
                    return new String("false : "+responseCode);
                }
            }
            catch(Exception e){
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String s) {


            if (pDialog.isShowing())
                pDialog.dismiss();
            // s is not null here, because doInBackground returns a string on every path. A server
            // body that itself starts with one of these prefixes is also treated as failure.
            if (s.startsWith("false : ") || s.startsWith("Exception: ")) {
                Toast.makeText(F_pass.this,"something went wrong",Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(F_pass.this,"Password updated succssfully",Toast.LENGTH_SHORT).show();

            Intent l=new Intent(F_pass.this,LoginActivity.class);
            startActivity(l);
        }
    }
}
