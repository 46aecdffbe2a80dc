/*
 * Dashboard that wires twelve buttons to the screens at the same index in the screens array. On
 * creation it loads the user's wallet balance and coin rate. The Balance task makes two POSTs with
 * the session user id and stores the answers in static fields, which other screens read through
 * rate() and money(). The balance is then shown as "Wallet ₹" followed by the amount.
 */
package com.dormevan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MainActivity_Desh extends AppCompatActivity {
    /**
     * These are static, so they outlive this activity and hold the values from the latest load;
     * BuyCoins reads the rate from here.
     */
    static String rate, money;
    String uid;
    TextView wal_amt;
    ProgressDialog pDialog;
    /**
     * Paired by index with screens, so both arrays must keep the same length and order.
     */
    int[] buttons = {R.id.open_recharge, R.id.open_wallet, R.id.open_coin_wallet, R.id.open_refer,
            R.id.open_ref_history, R.id.open_profile, R.id.open_ask, R.id.open_offers,
            R.id.open_need_cash, R.id.open_vendor, R.id.open_vendor_wallet, R.id.open_bus_list};
    Class[] screens = {MainActivity.class, MyWallet_Activity.class, MyWalllet.class, ActivityRefer.class,
            Reference_History.class, Activity_MyProfile.class, Activity_Ask.class, Activity_Offer.class,
            Activity_Need_Cash.class, Registration_Vendor.class, MyWallet_Activity_Vendor.class,
            VideoChapterFragment_performance.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_desh);
        wal_amt = (TextView) findViewById(R.id.wal_amt);
        uid = new SessionManager(this).getUserDetails().get("eid");
        for (int i = 0; i < buttons.length; i++) {
            final Class screen = screens[i];
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity_Desh.this, screen));
                }
            });
        }
        new Balance().execute();
    }

    public static String rate() {
        return rate;
    }

    public static String money() {
        return money;
    }

    /**
     * Posts the user id under the given parameter name and returns the first object of the reply's
     * "result" array. It throws if the reply is missing, is not JSON, or lacks that array, and the
     * caller catches this.
     */
    JSONObject result(String url, String key) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(key, uid));
        return new JSONObject(new ServiceHandler().makeServiceCall(url, 2, params)).optJSONArray("result").getJSONObject(0);
    }

    private class Balance extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MainActivity_Desh.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // Both calls share one try block, so if the balance call throws, the rate call is
                // skipped and rate keeps its previous value.
                money = result(URLS.BASE + "/recharge/App_json/wallet_balance", "uid").optString("amt");
                rate = result(URLS.total_biocoin, "user_id").optString("coin_rate");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pDialog.isShowing())
                pDialog.dismiss();
            wal_amt.setText("Wallet ₹" + money);
        }
    }
}
