/*
 * Shows the signed-in user's referral history as a list. onCreate builds a token from the app's
 * signing certificate, reads the Firebase instance token and the session's "eid" user id, then
 * starts DownloadJSON. If the Firebase token is empty, it opens the splash screen and stops
 * instead. DownloadJSON shows a blocking progress dialog and posts user_id, ftoken and token to
 * URLS.ref_his on a background thread. On the main thread it parses the reply into Ref_His_Modal
 * rows for the RecyclerView. The activity fields carry state from onCreate into the task, so they
 * must be set before execute is called.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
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

public class Reference_History extends AppCompatActivity {
    RecyclerView recycle;
    ProgressDialog pDialog;
    ArrayList<Ref_His_Modal> refList;
    Ref_his_Adap adapter;
    String fcmToken;
    String auth;
    String accessToken;
    String userId;
    /**
     * Decimal string of the hash code of the signing key's RSA modulus; it stays null if any step
     * of its derivation throws.
     */
    String certHash;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reference__history);
        recycle=(RecyclerView)findViewById(R.id.recycle);
        String packageName = "com.dormevan";
        try {
            // Takes the first signature of this package and parses it as an X.509 certificate. If
            // the key is not RSA, the cast throws, the catch below handles it, and certHash stays
            // null.
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            byte[] cert = signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = null;
            cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = null;
            c = (X509Certificate) cf.generateCertificate(input);
            RSAPublicKey publicKey = (RSAPublicKey) c.getPublicKey();


            // BigInteger.hashCode returns an int, so the token is a plain decimal integer that may
            // be negative.
            certHash = String.valueOf(publicKey.getModulus().hashCode());
        } catch (Exception a) {
            a.printStackTrace();
        }
        // A null or empty token sends the user to MainSplashScreen. The return keeps the rest of
        // onCreate from running after finish(), so no download starts.
        try {
           fcmToken = FirebaseInstanceId.getInstance().getToken();
            if (TextUtils.isEmpty(fcmToken)) {
              Intent  i=new Intent(this, MainSplashScreen.class);
                startActivity(i);
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        accessToken = FirebaseInstanceId.getInstance().getToken();
        HashMap<String, String> userDetails1 = new SessionManager(this).getUserDetails();
        // userId comes from the "eid" entry of the session map and is read by doInBackground.
        userId = userDetails1.get("eid");
        new DownloadJSON().execute();
    }
    private class DownloadJSON extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pDialog is a field so that onPostExecute can dismiss the same dialog.
            pDialog = new ProgressDialog(Reference_History.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            // The list is recreated on every run, and rows are added to it later on the main
            // thread.
            refList =new ArrayList<>();
            try {
                RequestBody body = new FormBody.Builder()

                        .add("user_id", userId)
                        .add("ftoken", fcmToken)
                        .add("token", certHash)
                        .build();


                Request.Builder request_builder = new Request.Builder();
                request_builder.url(URLS.ref_his);
                request_builder.post(body);
                Request request = request_builder.build();
                Call call = client.newCall(request);
                // A blocking call, which is allowed here because doInBackground runs off the main
                // thread. Any exception, including a network failure, returns null.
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
                // A null or empty result, for example after a failed request, shows nothing and
                // leaves the list empty.
                if (TextUtils.isEmpty(result)) {

                } else {
                    JSONObject json = new JSONObject(result);
                    // The expected reply looks like {"result":[{"status":1,"data":[...]}]}, and
                    // only the first element of "result" is read. optInt yields 0 when "status" is
                    // missing or not numeric, so that case shows "Data not found". An empty
                    // "result" array makes getJSONObject(0) throw a JSONException, which is caught
                    // below.
                    JSONArray jArray = json.optJSONArray("result");
                    if (jArray != null) {
                        JSONObject jsonObject1 = jArray.getJSONObject(0);
                        String status = String.valueOf(jsonObject1.optInt("status"));
                        if (status.equals("1")) {
                            JSONArray jArray1 = jsonObject1.optJSONArray("data");
                            if (jArray1 != null) {
                                for (int i = 0; i < jArray1.length(); i++) {
                                    JSONObject json_data = jArray1.getJSONObject(i);
                                    Ref_His_Modal m=new Ref_His_Modal();
                                    String ref_id=json_data.optString("referal_id");
                                    String un=json_data.optString("user_name");
                                    String usermob=json_data.optString("user_mobile");
                                    String amount=json_data.optString("amount");
                                    String date=json_data.optString("referred_on");
                                    String remarks=json_data.optString("remark_on");

                                    m.setRemark(remarks);
                                    m.setRef(ref_id);
                                    m.setName(un);
                                    m.setMob(usermob);
                                    m.setAmt(amount);
                                    m.setTime(date);
                                    refList.add(m);

                                    // These lines run once per row. Each new adapter wraps refList
                                    // itself, so the one set on the last pass shows every row.
                                    // With three rows, three adapters are created and the third
                                    // remains.
                                    recycle.setLayoutManager(new LinearLayoutManager(Reference_History.this));

                                    adapter = new Ref_his_Adap(refList, Reference_History.this);
                                    recycle.setAdapter(adapter);
                                }
                            }
                        } else if (status.equals("0")) {

                            Toast.makeText(Reference_History.this, "Data not found", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
