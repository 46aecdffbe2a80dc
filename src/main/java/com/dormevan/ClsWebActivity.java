/*
 * Runs a wallet top-up through a payment gateway page, then records the result with the app's
 * server. onCreate collects the amount from the launching intent, the user's mobile and id from
 * SessionManager, a signing-certificate token, the Firebase token and a random six-digit payment
 * id, then starts ClsCallWebApi. That task posts the payment form off the main thread and shows
 * the returned HTML in the WebView. Callback watches for the gateway's return URL, pulls RSPCODE
 * and TXNID from its query and starts SendAmt. SendAmt posts the collected fields to the wallet
 * endpoint and opens a success or failure dialog whose button leads to MyWallet_Activity.
 */
package com.dormevan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClsWebActivity extends AppCompatActivity {
    /**
     * Shared by both tasks: ClsCallWebApi creates and dismisses it, and SendAmt later replaces it
     * with a new dialog of its own.
     */
    private ProgressDialog pDialog;
    WebView webview;
    String response1;
    /**
     * Filled in stages: onCreate sets mobile, amt, myid, tk, ftk and OTPSEND, Callback sets scode
     * and tid from the return URL, and SendAmt's result sets status. SendAmt reads values from
     * both earlier stages, so it must start only after Callback has parsed the URL.
     */
    String scode,txnid,response123,mobile,amt,myid,tid,tk,ftk,status,OTPSEND;
    boolean flagBack=false;
    SessionManager sessionManager;
    /**
     * Endpoint that SendAmt posts the finished payment to, built from URLS.BASE when the activity
     * is constructed.
     */
    String URL_WALLET_MONEY = URLS.BASE + "/recharge/App_json/wallet_money";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webview=(WebView)findViewById(R.id.webview);
        flagBack=false;

        // token derived from the signing certificate's public key modulus
        try {
            // Reads the first signing certificate of this package. If any step fails, including
            // the cast when the key is not RSA, the catch below leaves tk null.
            PackageInfo info = getPackageManager().getPackageInfo("com.dormevan", PackageManager.GET_SIGNATURES);
            Signature signature = info.signatures[0];

            CertificateFactory cf = null;
            cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            PublicKey pk = c.getPublicKey();
            RSAPublicKey rsa = (RSAPublicKey) pk;
            // The token is the decimal text of the modulus BigInteger's hashCode, not the modulus
            // itself. It is therefore a signed int string such as "-1234567", at most eleven
            // characters long.
            String modulus = String.valueOf(rsa.getModulus().hashCode());

            tk=modulus;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Null if no Firebase token has been issued yet; the value is sent unchanged in SendAmt's
        // form.
        ftk= FirebaseInstanceId.getInstance().getToken();
        Bundle extras=getIntent().getExtras();
        // The amount arrives as a string extra and is posted unchanged to both the gateway and the
        // wallet endpoint.
        amt=extras.getString("amount");

        sessionManager=new SessionManager(ClsWebActivity.this);
        HashMap<String,String> user = sessionManager.getUserDetails();
        mobile=user.get("mob");
        myid=user.get("eid");


        Random _rdm = new Random();
        // nextInt(900000) yields 0..899999, so adding 100000 gives an id from 100000 to 999999,
        // always six digits. It is sent as PaymentID to the gateway and again as pid to the wallet
        // endpoint.
        int rand = _rdm.nextInt(900000) + 100000;
        OTPSEND= String.valueOf(rand);


        // Everything above must be set first, because doInBackground reads mobile, amt and
        // OTPSEND.
        new ClsCallWebApi().execute();

    }

    /**
     * Shown when the wallet endpoint answers with result "1". The dialog cannot be cancelled, so
     * its OK button is the only way on; that button restarts MyWallet_Activity as the only
     * activity in a fresh task and finishes this screen.
     */
    public void transaction_successful() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ClsWebActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.custome_dialog_addmoney_successful, null);
        builder.setView(dialogLayout);
        Button btnok = dialogLayout.findViewById(R.id.btnok);
        final AlertDialog b=builder.create();
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ClsWebActivity.this, MyWallet_Activity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                ClsWebActivity.this.finish();

            }
        });
        b.show();
        b.setCancelable(false);
    }
    /**
     * Same flow as transaction_successful with the failure layout. It is reached when the gateway
     * request yields no content, or when the wallet result is anything other than "1".
     */
    public void transaction_failed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ClsWebActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.custome_dialog_addmoney_failed, null);
        builder.setView(dialogLayout);
        Button btnok = dialogLayout.findViewById(R.id.btnok);
        final AlertDialog b=builder.create();
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ClsWebActivity.this, MyWallet_Activity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                ClsWebActivity.this.finish();

            }
        });
        b.show();
        b.setCancelable(false);
    }

    public class ClsCallWebApi extends AsyncTask<Void,Void,Void> {
        /**
         * Also the base URL for the returned HTML, so relative links and form actions in the page
         * resolve against the gateway.
         */
        String URL_STRING = URLS.GATEWAY;
        /**
         * Stays null if any step of the request throws, and onPostExecute treats that as a failed
         * transaction.
         */
        String content;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(ClsWebActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                HttpClient client = new DefaultHttpClient();
                HttpPost postURL = new HttpPost(URL_STRING);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("TID","YOUR_TERMINAL_ID"));
                params.add(new BasicNameValuePair("MID","YOUR_MERCHANT_ID"));
                // The gateway sends the page here after payment. Callback matches this same string
                // to detect completion, so the two must stay identical.
                params.add(new BasicNameValuePair("ReturnUrl","https://pg.myongo.co.in/OngoMerchant/frmMerchantPaymentLink.aspx"));
                params.add(new BasicNameValuePair("MobileNumber",mobile));
                params.add(new BasicNameValuePair("Amount",amt));
                params.add(new BasicNameValuePair("PaymentDesc",mobile));
                params.add(new BasicNameValuePair("PaymentID",OTPSEND));
                params.add(new BasicNameValuePair("PF1","Payment"));

                UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params);
                postURL.setEntity(ent);
                HttpResponse result = client.execute(postURL);
                StringBuilder sb=new StringBuilder();
                BufferedReader rd = new BufferedReader(new InputStreamReader(result.getEntity().getContent()));

                String line = "";
                // readLine drops line breaks, so the page is stored as one joined string.
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();
                client.getConnectionManager().shutdown();
                // An empty but successful response gives an empty string, not null, so it still
                // goes to the WebView rather than the failure dialog.
                content=sb.toString();
            }
            catch (Exception e)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            try{
                if (pDialog.isShowing())
                    pDialog.dismiss();
                flagBack=true;
                if (content == null) {
                    transaction_failed();
                    return;
                }
                webview.getSettings().setBuiltInZoomControls(true);
                webview.clearCache(true);
                webview.clearHistory();
                webview.getSettings().setJavaScriptEnabled(true);
                webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                // Callback is installed before the load so that every later page, including the
                // return URL, passes through onPageFinished.
                webview.setWebViewClient(new Callback());
                webview.loadDataWithBaseURL(URL_STRING,content, "text/html", "UTF-8", null);
            }catch (Exception e)
            {

            }
        }
    }
    private class Callback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e("PageStart","");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Log.e("Receive Error","");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("PageEnd","");
            try {
                // Only the return URL is parsed; other pages of the gateway flow pass through
                // untouched.
                if (url.contains("https://pg.myongo.co.in/OngoMerchant/frmMerchantPaymentLink.aspx")) {

                    String[] response=url.split("\\?"); // split domain from parameters
                    // Example: a query "RSPCODE=00&TXNID=987" gives the pieces "RSPCODE=00" and
                    // "TXNID=987". A matching URL without "?" makes response[1] throw, and the
                    // catch below logs it.
                    response=response[1].split("\\&"); // split parameters

                    for(int i=0; i<response.length; i++)
                    {
                        // contains matches anywhere in a piece, so a piece that merely includes
                        // RSPCODE in its text is also taken. A piece like "RSPCODE=" has nothing
                        // after the split, so k[1] throws and ends the loop.
                        if (response[i].contains("RSPCODE")) {
                            String k[] = response[i].split("\\=");
                            scode= String.valueOf(k[1]);

                        }
                        if (response[i].contains("TXNID")) {
                            String k[] = response[i].split("\\=");
                            tid= String.valueOf(k[1]);
                            // SendAmt starts once for each piece containing TXNID and reads scode
                            // when building its form. scode is only certain to be set when RSPCODE
                            // comes before TXNID in the query.
                            new SendAmt().execute();
                        }
                    }

                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    private class SendAmt extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ClsWebActivity.this);
            pDialog.setMessage("Please Wait... ");
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // Stays null, and null is returned, when the request throws; onPostExecute then shows
            // a toast.
            String jsonResponse = null;
            OkHttpClient client = new OkHttpClient();

            try {
                RequestBody formBody = new FormBody.Builder()
                        .add("uid", myid)
                        .add("amt", amt)
                        .add("status", "add")
                        .add("paymentid", tid)
                        .add("scode", scode)
                        .add("mobile", mobile)
                        .add("ftoken",ftk)
                        .add("token",tk)
                        .add("pid",OTPSEND)
                        .build();


                okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                builder.url(URL_WALLET_MONEY);
                builder.post(formBody);

                okhttp3.Request request = builder.build();

                okhttp3.Response response = client.newCall(request).execute();
                // The body is read whatever the HTTP status, so an error page reaches
                // onPostExecute and is parsed as JSON there.
                jsonResponse = response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String unused) {
            try{
                pDialog.dismiss();
			// Null and empty responses both skip parsing and show the toast instead of a dialog.
			if (!TextUtils.isEmpty(unused)) {
				try{


				JSONObject json = new JSONObject(unused);
				// Expected shape is {"result":[{"result":"1"}]}, and only the first element is
				// read. A missing array or element throws, and the catch below logs it without
				// showing either dialog.
				JSONArray array = json.optJSONArray("result");
                                JSONObject jsonObject = array.getJSONObject(0);
               status = jsonObject.optString("result").toString();
                                // Only "1" counts as success. "0" and any other value, including
                                // the empty string from a missing field, open the failure dialog.
                                if (status.equals("1")) {
                                   transaction_successful();
                                } else if (status.equals("0")) {
                                    transaction_failed();
                                } else {
                                    transaction_failed();
                                }
                       }catch (Exception e)
                       {
                           e.printStackTrace();
                       }

                		}
			else {
				Toast.makeText(ClsWebActivity.this, "something went wrong", Toast.LENGTH_SHORT).show();
			}

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
