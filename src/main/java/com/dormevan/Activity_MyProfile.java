/*
 * Profile screen that fills name, mobile and email from the stored session, then fetches the
 * Aadhaar and PAN numbers from the server and lets the user send them back. onCreate computes two
 * tokens that go with every request: tk, derived from the signing certificate, and ftk, the
 * Firebase instance token. view_app_profile runs once at start, and UpdateProfile runs on each tap
 * of the update button. Both tasks share the single pDialog field and post the same kind of
 * form-encoded body over OkHttp. A successful update opens MainActivity_Desh and closes this
 * screen, while logout asks for confirmation before wiping stored preferences and returning to
 * login.
 */
package com.dormevan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_MyProfile extends AppCompatActivity {
	EditText name, mobile, emailid, adhar, pan;
	String nam, mob, eid, uid, pan_no, aadhar_no, getadhar, getpan, ftk, tk, getresult, message;
	Button update;
	ProgressDialog pDialog;

	public void logout(View v) {
		dlg();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myprofile);
		name = (EditText) findViewById(R.id.txtSignUp_name);
		mobile = (EditText) findViewById(R.id.txtSignUp_mobile);
		emailid = (EditText) findViewById(R.id.txtSignUp_email);
		adhar = (EditText) findViewById(R.id.adhar);
		pan = (EditText) findViewById(R.id.pan);
		update = (Button) findViewById(R.id.update);

		// uid comes from the session key eid and is sent as user_id to both endpoints.
		SessionManager S = new SessionManager(this);
		HashMap<String, String> H1 = S.getUserDetails();
		nam = H1.get("emp_name");
		mob = H1.get("mob");
		eid = H1.get("email");
		uid = H1.get("eid");

		// The token is the hash of the modulus of the app's first signing key
		try {
			// If any step here fails, such as a key that is not RSA making the cast throw, tk
			// stays null and the exception is only logged.
			PackageInfo info = getPackageManager().getPackageInfo("com.dormevan", PackageManager.GET_SIGNATURES);
			Signature signature = info.signatures[0];
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new
					ByteArrayInputStream(signature.toByteArray()));
			// BigInteger.hashCode yields a 32-bit int, so tk is a short decimal string that may be
			// negative, such as "-1234567".
			tk = String.valueOf(((RSAPublicKey) cert.getPublicKey()).getModulus().hashCode());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// getToken returns null while Firebase has not yet issued a token, so ftk can be null
		// here.
		ftk = FirebaseInstanceId.getInstance().getToken();
		// The fetch must start after uid, tk and ftk are set above, because the task reads those
		// fields, not the views.
		new view_app_profile().execute();

		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The field values are copied on the UI thread so that doInBackground never has to
				// touch the views.
				getadhar = adhar.getText().toString();
				getpan = pan.getText().toString();
				new UpdateProfile().execute();
			}
		});
		name.setText(nam);
		mobile.setText(mob);
		emailid.setText(eid);
	}

	public class view_app_profile extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Activity_MyProfile.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			OkHttpClient client = new OkHttpClient();
			try {
				RequestBody requestBody = new FormBody.Builder()
						.add("user_id", uid)
						.add("ftoken", ftk)
						.add("token", tk)
						.build();
				Request.Builder builder = new Request.Builder();
				builder.url(URLS.view_app_profile);
				builder.post(requestBody);
				Request request = builder.build();
				Response response = client.newCall(request).execute();
				// The body is returned whatever the HTTP status; any exception returns null
				// instead, which onPostExecute treats as failure.
				return response.body().string();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String jsonContent) {
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			try {
				// A null or empty body shows the generic toast; a body without a "result" object
				// throws JSONException, which is only logged, so the fields stay blank.
				if (!TextUtils.isEmpty(jsonContent)) {
					JSONObject J1 = new JSONObject(jsonContent);
					JSONObject J2 = J1.getJSONObject("result");
					// optString returns "" for a missing key, so an absent number clears the field
					// rather than showing "null".
					pan_no = J2.optString("pan_no");
					aadhar_no = J2.optString("adhar_no");
					adhar.setText(aadhar_no);
					pan.setText(pan_no);
				} else {
					Toast.makeText(Activity_MyProfile.this, "something went wrong", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public class UpdateProfile extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Activity_MyProfile.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			adhar.setText(getadhar);
			pan.setText(getpan);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			OkHttpClient client = new OkHttpClient();
			try {
				// Name, mobile and email are the session values loaded in onCreate, not whatever
				// is typed into those boxes; only Aadhaar and PAN come from the form.
				RequestBody requestBody = new FormBody.Builder()
						.add("user_id", uid)
						.add("name", nam)
						.add("mobile_no", mob)
						.add("email_id", eid)
						.add("adhar_no", getadhar)
						.add("pan_no", getpan)
						.add("ftoken", ftk)
						.add("token", tk)
						.build();
				Request.Builder builder = new Request.Builder();
				builder.url(URLS.update_app_profile);
				builder.post(requestBody);
				Request request = builder.build();
				Response response = client.newCall(request).execute();
				return response.body().string();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String jsonContent) {
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			try {
				if (!TextUtils.isEmpty(jsonContent)) {
					JSONObject J1 = new JSONObject(jsonContent);
					JSONObject J2 = J1.getJSONObject("result");
					getresult = J2.optString("Result");
					message = J2.optString("Message");
					// Only an exact lowercase "success" counts; any other Result, including an
					// empty one, shows the not-updated toast and keeps the user here.
					if (getresult.equals("success")) {
						Toast.makeText(Activity_MyProfile.this, message, Toast.LENGTH_SHORT).show();
						startActivity(new Intent(Activity_MyProfile.this, MainActivity_Desh.class));
						finish();
					} else {
						Toast.makeText(Activity_MyProfile.this, "Your Profile is not updated", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(Activity_MyProfile.this, "Your Profile is not updated", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void dlg() {
		AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(Activity_MyProfile.this);
		alertDialogBuilder1.setTitle("Alert!!");
		alertDialogBuilder1
				.setMessage("Are you sure you want to logout? ").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Every key in the "MainData" preference file is removed, and commit writes
				// synchronously before navigation starts.
				SharedPreferences preferences = getSharedPreferences("MainData", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.clear();
				editor.commit();
				Intent i = new Intent(getApplicationContext(), LoginActivity.class);
				i.addCategory(Intent.CATEGORY_HOME);
				// NEW_TASK together with CLEAR_TASK discards every activity in the task, so back
				// cannot return to signed-in screens.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
			}

		});

		alertDialogBuilder1.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder1.create();
		alertDialog.show();
		// Cancelable is false on both the builder and the dialog, so only the two buttons close
		// it.
		alertDialog.setCancelable(false);
	}
}
