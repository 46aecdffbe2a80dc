package com.dormevan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyCoins extends AppCompatActivity {
    EditText amount;
    String uid, getamt, getrate;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_coins);
        amount = (EditText) findViewById(R.id.amount);
        uid = new SessionManager(this).getUserDetails().get("eid");
    }

    public void buy(View v) {
        getamt = amount.getText().toString();
        getrate = MainActivity_Desh.rate();
        if (getamt.length() == 0) {
            amount.setError("required");
        } else {
            new Buy().execute();
        }
    }

    private class Buy extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(BuyCoins.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            try {
                RequestBody body = new FormBody.Builder()
                        .add("user_id", uid)
                        .add("amount", getamt)
                        .add("coin_rate", getrate)
                        .build();
                Request request = new Request.Builder().url(URLS.buy_coins).post(body).build();
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (pDialog.isShowing())
                pDialog.dismiss();
            try {
                if (!TextUtils.isEmpty(s)) {
                    JSONObject c = new JSONObject(s).optJSONArray("result").getJSONObject(0);
                    Toast.makeText(BuyCoins.this, c.optString("message"), Toast.LENGTH_SHORT).show();
                    if (!c.optString("status").equals("Fail")) {
                        startActivity(new Intent(BuyCoins.this, MyWalllet.class));
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
