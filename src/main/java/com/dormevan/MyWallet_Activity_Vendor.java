/*
 * Shows the vendor's wallet balance and fetches it again on request, while the send-to-bank button
 * only shows a "coming soon" toast. The session's "eid" is used as uid, and Amt posts it to
 * URL_VENDOR_WALLET, stores the first "data" element's "amt" in money and shows it after a rupee
 * sign. Each run of Amt, whether from onCreate or refresh, opens its own non-cancelable progress
 * dialog and dismisses it when done.
 */
package com.dormevan;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWallet_Activity_Vendor extends AppCompatActivity {
    String path;
    EditText amount;
    private static final int REQUEST_CODE_PICK_CONTACTS = 1;
    private Uri uriContact;
    private String contactID;
    SessionManager sessionManager;
    final Context context = this;
    EditText send_amt,send_mobile,send_password;
    String gh,gh2,response,error,error2,response_mob,response_pass;
    String uid,money,response1,amt,sendamt;
    int main_amt,main_send_amt;
    private ProgressDialog pDialog;
    String sendmobile,sendpassword;
    /**
     * Built from URLS.BASE when the activity instance is created.
     */
    String URL_VENDOR_WALLET=URLS.BASE + "/adminpanel/App_json/get_wallet_by_uid";
    String contactNumber = null;
    TextView mny;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mywallet_vendor);
        mny=(TextView)findViewById(R.id.amt);
        sessionManager=new SessionManager(this);
        uid=sessionManager.getUserDetails().get("eid");
        new Amt().execute();
    }

    /**
     * Repeats the balance fetch; since money is never cleared, a failed refresh leaves the
     * previous balance on screen with no error toast.
     */
    public void refresh(View view) {
        new Amt().execute();
    }

    public void sendtobank(View view) {

        Toast.makeText(context, "coming soon", Toast.LENGTH_SHORT).show();

    }
    private class Amt extends AsyncTask<String, Void,Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MyWallet_Activity_Vendor.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }


        protected Void doInBackground(String... arg0) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("uid", uid));
            ServiceHandler sh = new ServiceHandler();
            response1 = sh.makeServiceCall(URL_VENDOR_WALLET, 2, nameValuePairs);
            try {
                JSONObject json = new JSONObject(response1);
                // The balance is read from a "data" array here, not "result"; a missing array
                // throws on the next line and leaves money as it was.
                JSONArray result = json.optJSONArray("data");
                JSONObject jsonobj = result.getJSONObject(0);
                money = jsonobj.optString("amt").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }


        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing())
                pDialog.dismiss();
            // money is null only when no fetch has yet succeeded; a missing "amt" key gives an
            // empty string, shown as the rupee sign alone.
            if (money == null) Toast.makeText(context, "something went wrong", Toast.LENGTH_SHORT).show();
            else mny.setText("\u20B9" + "" + money);


        }

    }
}
