/*
 * Screen where a signed-in user enters an amount and sends it to the coin-purchase endpoint,
 * together with the user id and the current coin rate. buy() checks the field, copies the inputs
 * into fields, and starts the Buy task. The task posts them off the main thread. On any status
 * other than "Fail" it opens the MyWalllet screen and closes this one. The rate is the static
 * value that MainActivity_Desh stores after its balance load.
 */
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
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
        // The user id is read once, from the stored session details under the "eid" key.
        uid = new SessionManager(this).getUserDetails().get("eid");
    }

    public void buy(View v) {
        getamt = amount.getText().toString();
        // Whatever rate MainActivity_Desh's Balance task last stored in its static field is sent
        // as is.
        getrate = MainActivity_Desh.rate();
        // An empty entry only marks the field with an error, and no request is sent. The digits
        // themselves are not checked here.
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
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_id", uid));
            params.add(new BasicNameValuePair("amount", getamt));
            params.add(new BasicNameValuePair("coin_rate", getrate));
            // Method code 2 makes ServiceHandler send a form-encoded POST. The result is the raw
            // response body, or null if the call threw.
            return new ServiceHandler().makeServiceCall(URLS.buy_coins, 2, params);
        }

        @Override
        protected void onPostExecute(String s) {
            if (pDialog.isShowing())
                pDialog.dismiss();
            try {
                if (!TextUtils.isEmpty(s)) {
                    // Only the first object of the "result" array is read.
                    JSONObject c = new JSONObject(s).optJSONArray("result").getJSONObject(0);
                    Toast.makeText(BuyCoins.this, c.optString("message"), Toast.LENGTH_SHORT).show();
                    // Any status other than exactly "Fail" counts as success, including a missing
                    // status, which optString turns into "".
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
