/*
 * Shows the wallet balance and starts the add-money flow. onCreate takes the user id from the
 * session key eid and runs Amt, which posts it through ServiceHandler and reads amt from the first
 * element of the result array. addmny opens a popup for an amount and hands it to ClsWebActivity,
 * then closes this screen.
 */
package com.dormevan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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

public class Biocoin_Wallet extends AppCompatActivity {
	String uid, money;
	String URL_BIOCOIN_WALLET = URLS.BASE + "/recharge/App_json/biocoin_wallet";
	String response1, path, sendmobile, sendpassword, sendamt, response, response_mob, response_pass, gh, gh2;
	String error;
	String error2;
	int main_amt, main_send_amt;
	TextView mny;
	EditText amount;
	private ProgressDialog pDialog;
	SessionManager sessionManager;
	final Context context = this;
	private static final int REQUEST_CODE_PICK_CONTACTS = 1;
	private Uri uriContact;
	private String contactID;     // contacts unique ID
	EditText send_amt, send_mobile, send_password;
	String amt;
	String contactNumber = null;

	public void addmny(View v) {
		// The otp_popup layout supplies both the amt field and btnSubmit; they are looked up after
		// show() because the dialog creates its views then.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(R.layout.otp_popup).show();
		final EditText ed = (EditText) alertDialog.findViewById(R.id.amt);
		alertDialog.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				amt = ed.getText().toString();
				// Only empty text is rejected; any other input is forwarded unchanged as the
				// "amount" extra.
				if (amt.length() == 0) {
					Toast.makeText(Biocoin_Wallet.this, "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
				} else {
					startActivity(new Intent(Biocoin_Wallet.this, ClsWebActivity.class).putExtra("amount", amt));
					alertDialog.cancel();
					// finish removes this screen, so pressing back in ClsWebActivity does not
					// return here.
					finish();
				}
			}
		});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywallet_biocoin);
		mny = (TextView) findViewById(R.id.amt);

		sessionManager = new SessionManager(this);
		uid = sessionManager.getUserDetails().get("eid");

		new Amt().execute();

	}

	private class Amt extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Biocoin_Wallet.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(String... arg0) {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", uid));
			ServiceHandler sh1 = new ServiceHandler();
			// 2 selects a POST request
			response1 = sh1.makeServiceCall(URL_BIOCOIN_WALLET, 2, nameValuePairs);
			try {

				// A missing or empty result array throws here; the catch below leaves money null,
				// which triggers the error toast.
				JSONArray jsonArray = new JSONObject(response1).
						optJSONArray("result");
				JSONObject j1 = jsonArray.getJSONObject(0);
				// optString gives "" when amt is absent, which shows as blank text rather than the
				// error toast.
				money = j1.optString("amt").toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pDialog.isShowing())
				pDialog.dismiss();

			if (money == null) Toast.makeText(Biocoin_Wallet.this, "something went wrong", Toast.LENGTH_SHORT).show();
			else mny.setText(money);

		}
	}
}
