/*
 * Shows the user's wallet history in a web page whose address comes from the server. SEND posts
 * the session uid in the background and takes the response body as a URL. On the main thread it
 * loads that URL into the WebView with JavaScript enabled, or shows a toast if nothing came back.
 */
package com.dormevan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class Web_View_Wallet_History extends AppCompatActivity {

    WebView webView;



    ProgressDialog pDialog;


String webview1;


    String uid;
    String type;
    String Key_Tk;
    String ATKN;
    String claimsJws;
    String did;
    String response;
    String keyHash;

    String webview_url;

    SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_wallet_history);




        webView = (WebView)findViewById(R.id.webgetbussiness);



        sessionManager = new SessionManager(Web_View_Wallet_History.this);

        HashMap<String, String> user = sessionManager.getUserDetails();

        // The session uid is the only parameter sent to the history endpoint.
        uid = user.get("eid");


        SEND send = new SEND();
        send.execute();
    }




    private class SEND extends AsyncTask<Object, Object, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog=new ProgressDialog(Web_View_Wallet_History.this);
            pDialog.setMessage("Please wait...");
            // Unlike the dialogs elsewhere, this one is cancelable; cancelling only hides it and
            // does not stop the request.
            pDialog.setCancelable(true);

            pDialog.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            OkHttpClient client = new OkHttpClient();

            try {

                RequestBody formBody = new FormBody.Builder()

                        .add("uid", uid)





                        .build();
                Request.Builder builder = new Request.Builder();

                builder.url(URLS.BASE + "/recharge/App_json/wallet_history");

                builder.post(formBody);
                Request request = builder.build();

                okhttp3.Response response = client.newCall(request).execute();
                // Any non-2xx status yields null, which onPostExecute turns into the toast.
                if (!response.isSuccessful()) return null;
                // the response body holds the URL to show in the web view
                webview_url = response.body().string();

                return webview_url;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            if (pDialog.isShowing()){pDialog.dismiss();}


            webView.getSettings().setJavaScriptEnabled(true);
            // When s is non-null it equals webview_url, so loading either is the same. JavaScript
            // is enabled before the load so the page's scripts run.
            if (s == null) Toast.makeText(Web_View_Wallet_History.this, "something went wrong", Toast.LENGTH_SHORT).show();
            else webView.loadUrl(webview_url);



            pDialog.dismiss();
        }



    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, MainActivity is started, so back leads there rather
        // than to whatever screen lay below.
        startActivity(new Intent(Web_View_Wallet_History.this,MainActivity.class));
        finish();
    }
}
