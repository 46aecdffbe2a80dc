/*
 * Runs a wallet payment through the gateway page and hands the outcome back to the activity that
 * started it, without contacting the wallet server. onCreate reads the amount and the user's
 * mobile and id, then ClsCallWebApi posts the payment form off the main thread and loads the
 * returned HTML into the WebView. Callback waits for the gateway's return URL, reads RSPCODE from
 * its query and finishes with a RESULT_WALLET extra. The result code is RESULT_OK in each of these
 * paths, so callers must read the extra to tell success from failure.
 */
package com.dormevan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ClsWebActivity_runtime extends AppCompatActivity {
    private ProgressDialog pDialog;
    WebView webview;
    String response1;
    String scode,txnid,response123,mobile,amt,myid;
    /**
     * Intent extra key for the outcome. Its value is "true" after a response code of 00, and
     * "problem" on any other code or when the gateway request fails.
     */
    public static String RESULT_WALLET = "RESULT_WALLET";
    boolean flagBack=false;
    SessionManager sessionManager;
    String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webview=(WebView)findViewById(R.id.webview);
        flagBack=false;

        Bundle extras=getIntent().getExtras();
        // Sent unchanged as Amount in the gateway form.
        amt=extras.getString("amount");

        sessionManager=new SessionManager(ClsWebActivity_runtime.this);
        HashMap<String,String> user = sessionManager.getUserDetails();
        mobile=user.get("mob");
        myid=user.get("eid");
        new ClsCallWebApi().execute();

    }
    public class ClsCallWebApi extends AsyncTask<Void,Void,Void>
    {
        String URL_STRING = URLS.GATEWAY;
        String content;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(ClsWebActivity_runtime.this);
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
                // Return address that Callback matches to detect completion; both strings must
                // stay identical.
                params.add(new BasicNameValuePair("ReturnUrl","https://pg.myongo.co.in/OngoMerchant/frmMerchantPaymentLink.aspx"));
                params.add(new BasicNameValuePair("MobileNumber",mobile));
                params.add(new BasicNameValuePair("Amount",amt));
                params.add(new BasicNameValuePair("PaymentDesc",mobile));
                // The payment id here is the fixed value "123456" for every request.
                params.add(new BasicNameValuePair("PaymentID","123456"));
                params.add(new BasicNameValuePair("PF1","Payment"));

                UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params);
                postURL.setEntity(ent);
                HttpResponse result = client.execute(postURL);
                StringBuilder sb=new StringBuilder();
                BufferedReader rd = new BufferedReader(new InputStreamReader(result.getEntity().getContent()));

                String line = "";
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();
                client.getConnectionManager().shutdown();
                // Stays null if anything above throws, and onPostExecute then returns "problem" to
                // the caller.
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
                    Intent intent=new Intent();
                    intent.putExtra(RESULT_WALLET, "problem");
                    setResult(RESULT_OK, intent);
                    ClsWebActivity_runtime.this.finish();
                    return;
                }
                webview.getSettings().setBuiltInZoomControls(true);
                webview.clearCache(true);
                webview.clearHistory();
                webview.getSettings().setJavaScriptEnabled(true);
                webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webview.setWebViewClient(new Callback());
                // The gateway URL is the base so relative links in the page resolve against it.
                // Callback is installed first so the return URL reaches onPageFinished.
                webview.loadDataWithBaseURL(URL_STRING,content, "text/html", "UTF-8", null);
            }catch (Exception e)
            {

            }
        }
    }
    private class Callback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // False keeps each redirect inside this WebView, so the return URL is seen by
            // onPageFinished.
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
                if (url.contains("https://pg.myongo.co.in/OngoMerchant/frmMerchantPaymentLink.aspx")) {

                    String[] response=url.split("\\?"); // split domain from parameters
                    response=response[1].split("\\&"); // split parameters

                    for(int i=0; i<response.length; i++)
                    {
                        if (response[i].contains("RSPCODE")) {
                            String k[] = response[i].split("\\=");
                            // scode becomes the text of a boolean, not the code itself:
                            // "RSPCODE=00" gives "true", and "RSPCODE=05" gives "false".
                            scode= String.valueOf(k[1].equals("00"));
                            // Since scode is "true" or "false" at this point, the case-insensitive
                            // test decides the branch, and "true" is passed back as the extra.
                            if ((scode.equals("00"))||(scode.equalsIgnoreCase("true")))
                            {
                                Intent intent=new Intent();
                                intent.putExtra(RESULT_WALLET, scode);
                                setResult(RESULT_OK, intent);
                                ClsWebActivity_runtime.this.finish();

                            }
                            else
                            {
                                // Any other code is reported as "problem", the same value used
                                // when the gateway request itself fails.
                                scode= "problem";
                                Intent intent=new Intent();
                                intent.putExtra(RESULT_WALLET, scode);
                                setResult(RESULT_OK, intent);
                                ClsWebActivity_runtime.this.finish();
                            }

                        }
                    }

                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
